/*
 * Shows a loading indicator in one of two ways, chosen once at construction: inside a Dialog for
 * MODAL and MODALESS, or as a full-size view stacked on top of the Activity's content container
 * for NOT_NOMAL. The constructor inflates the shared view and prepares either the Dialog or the
 * root container. show() then opens the dialog or adds the view, and starts the frame animation.
 * dismiss() reverses that and stops the animation, and isShow() reports visibility using the same
 * per-mode rule.
 */
package com.talnodex.library.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnodex.library.R;

/**
 * 显示等待层(要求在View树上有一个FrameLayout)
 */
public class WaitLayer {
    private DialogType dialogType = DialogType.MODALESS;
    private View view;
    private ImageView spaceshipImage;
    private TextView tipTextView;
    private ImageView img_load;
    private Dialog loadingDialog;
    private ViewGroup rootView;
    private Animation hyperspaceJumpAnimation;
    /**
     * Taken from img_load's drawable on the first showFrame() and kept, so dismiss() can stop the
     * same instance that show() started.
     */
    AnimationDrawable animationDrawable;

    public enum DialogType {
        MODAL, MODALESS, NOT_NOMAL
    }

    public WaitLayer(Context context, DialogType dialogType) {
        this.dialogType = dialogType;
        creatDialog(context);
    }

    private void creatDialog(Context context) {
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.wait_layer, null);//得到加载view
        }

        hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        spaceshipImage = (ImageView)view.findViewById(R.id.progress);
        tipTextView = (TextView)view.findViewById(R.id.tipText);
        img_load = (ImageView) view.findViewById(R.id.img_load);
        if (dialogType == DialogType.NOT_NOMAL) {
            if (context instanceof Activity) {
                // The content container is the parent that show() adds the view to, so NOT_NOMAL
                // needs an Activity context.
                rootView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            } else {
                Log.e("waitLayer:", "params context is not Activity");
            }
        } else {
            if (dialogType == DialogType.MODAL) {
                // Unlike the MODALESS branch below, this dialog is left cancelable, and outside
                // touches pass through instead of being blocked.
                loadingDialog = new Dialog(context, R.style.loading_dialog_dim);
                Window window = loadingDialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.dimAmount = 0;  //背景不变暗
                wl.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;    //窗口外的触摸事件交给后面的窗口处理
                wl.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wl);
            } else {
                loadingDialog = new Dialog(context,R.style.loading_dialog);//创建自定义样式dialog
                loadingDialog.setCancelable(false); // 点击其他区域不能取消
            }
            // Both dialog modes host the same inflated view, sized to fill the dialog window.
            loadingDialog.addContentView(view,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void show() {
        show(null);
    }

    public void show(String msg) {
        if (dialogType == DialogType.NOT_NOMAL) {
            // Acts only when the view is not already the topmost child, so repeated show() calls
            // do not stack it twice. If it is attached lower down, only the animation restarts and
            // it is not moved. msg is ignored in this mode.
            if (rootView.getChildAt(rootView.getChildCount() - 1) != view) {
                showFrame();
                if (view.getParent() == null) {
                    rootView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
        } else {
            // Text is updated only while the window reports inactive. A null msg falls back to the
            // built-in loading text, and the animation starts only on the call that actually opens
            // the dialog.
            if (loadingDialog.getWindow()!=null && !loadingDialog.getWindow().isActive()) {
                if (msg != null) {
                    tipTextView.setText(msg);
                } else {
                    tipTextView.setText("正在加载...");
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                    showFrame();
                }
            }
        }
    }


    public void dismiss() {
        if(dialogType != DialogType.NOT_NOMAL) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }else {
            if(rootView!=null && view != null) {
                rootView.removeView(view);
            }
        }
        // Runs for both modes, so the animation stops even when nothing was showing.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    /**
     * In dialog modes this follows isShowing(). In NOT_NOMAL loadingDialog is null, so visibility
     * means the view is the last child of the root. An empty root gives false.
     */
    public boolean isShow() {
        boolean showing = false;
        if (loadingDialog != null) {
            showing = loadingDialog.isShowing();
        } else {
            int count = rootView.getChildCount();
            if (count == 0) {
                return  showing;
            }
            return  rootView.getChildAt(count - 1) == view;
        }
        return showing;
    }

    private void showFrame() {
        if (animationDrawable == null) {
            // img_load's drawable must be an AnimationDrawable or null; any other drawable type
            // fails this cast.
            animationDrawable =(AnimationDrawable) img_load.getDrawable();
        }
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }
}
