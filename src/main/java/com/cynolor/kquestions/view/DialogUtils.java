/*
 * Shows the app's confirm, tip and chooser dialogs from one shared instance. Each dialog is built
 * on the context stored by the latest getInstance call, so call getInstance right before use. A
 * second caller with another context replaces the first one's context too. Confirm and tip dialogs
 * share the library's single DialogFactory, so showTip clears any listeners a pending confirm left
 * behind before it shows. The course chooser uses a plain AlertDialog and reports only the
 * position tapped.
 */
package com.cynolor.kquestions.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.listener.CheckTokenCallBack;
import com.cynolor.kquestions.listener.ItemSelectorLinstener;
import com.talnodex.library.view.DialogFactory;

import java.util.List;
import java.util.Map;

/**
 * The app's dialogs, shown on the context passed to the latest getInstance call. Confirm and tip
 * dialogs go through the library's DialogFactory.
 */
public class DialogUtils {
    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static DialogUtils instance;
    private Context ctx;

    private DialogUtils() {
    }

    public static DialogUtils getInstance(Context ctx) {
        if (instance == null) {
            instance = new DialogUtils();
        }
        // Overwritten even when the instance already exists, so the next dialog appears on the
        // caller's screen and not on an earlier one.
        instance.ctx = ctx;
        return instance;
    }

    public int getDisplayWidth() {
        return KQApplication.getInstance().getWindowWidth();
    }

    /**
     * Confirm dialog: 确定 calls success, 取消 calls fiald. DialogFactory's listeners are shared,
     * so they are cleared once one of them has run.
     */
    public void showShureAction(String msg, final CheckTokenCallBack callBack) {
        final DialogFactory factory = DialogFactory.getInstance();
        // The title is "提示", and the cancel label is passed before the confirm label.
        factory.showDialog(ctx, "提示", msg, "取消", "确定");
        factory.setmOnSureBtnClickListener(new DialogFactory.OnSureBtnClickListener() {
            @Override
            public void onSure() {
                clearListeners(factory);
                callBack.success();
            }
        });
        factory.setmOnCancelBtnClickListener(new DialogFactory.OnCancelBtnClickListener() {
            @Override
            public void onCancel() {
                clearListeners(factory);
                callBack.fiald();
            }
        });
    }

    /**
     * Both are set to null so that a later dialog from the same factory cannot fire this confirm's
     * callback a second time.
     */
    private void clearListeners(DialogFactory factory) {
        factory.setmOnSureBtnClickListener(null);
        factory.setmOnCancelBtnClickListener(null);
    }

    private void showTip(String title, String msg) {
        DialogFactory factory = DialogFactory.getInstance();
        // Without this, a button on the tip could run a confirm callback still registered from
        // showShureAction.
        clearListeners(factory);
        factory.showTipDialog(ctx, title, msg, "确定");
    }

    public void showPaySuccessDialog() {
        showTip("提示", "支付成功");
    }

    public void showARUsing() {
        showTip("使用说明", "1. 在列表中点击“下载”，下载AR资源；\n2. 下载完成后点击“进入扫描”；\n3. 将摄像头对准配套的图片，即可看到AR效果。");
    }

    public void showNoPromessDialog() {
        showTip("提示", "您还不是VIP会员，暂无权限学习该课程");
    }

    /**
     * Lists the "name" of each entry; choosing one reports its index.
     */
    public void showChooseCourseDialog(List<Map<String, String>> data, final ItemSelectorLinstener linstener) {
        // The array length equals data.size(), so which in onClick is also an index into data.
        String[] names = new String[data.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = data.get(i).get("name");
        }
        new AlertDialog.Builder(ctx).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                linstener.selectCallBack(which);
            }
        }).show();
    }
}
