/*
 * Drives an app update from a model: it shows a prompt whose kind depends on the update type,
 * checks Wi-Fi once the user confirms, asks again before using mobile data, then hands the APK
 * download to the system DownloadManager and stores the download id in shared preferences. One
 * process-wide instance is reached through getInstance. getInstance must be called with the
 * current Context before update, because the dialogs, preferences and download service all use
 * that Context. Dialogs come from a shared DialogFactory, and each prompt sets a new sure-button
 * listener on it.
 */
package com.talnodex.library.utils;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.talnodex.library.bean.AppUpdateModel;
import com.talnodex.library.view.DialogFactory;

/**
 * App下载更新工具类
 */

public class UpdateAppUtil {

    /**
     * A model type other than these two makes update do nothing.
     */
    public static final int TYPE_DEFAULT = 50;//普通更新
    public static final int TYPE_FORCE = 60;//强制更新

    /**
     * Replaced on every getInstance call, and used for dialogs, preferences and the download
     * service.
     */
    private Context context = null;
    private ConnectivityManager connManager;
    private NetworkInfo mWifi;

    /**
     * Process-wide singleton; its dialogs go to the Context of the latest getInstance call.
     */
    private static UpdateAppUtil mInstance = null;

    /**
     * Only the Context from the first getInstance call supplies the ConnectivityManager kept for
     * later Wi-Fi checks.
     */
    private UpdateAppUtil(Context context) {
        this.context = context;
        connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi NetworkInfo read here is read again each time the user chooses to update.
        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    public static UpdateAppUtil getInstance(Context context) {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both saw null from each building one.
        if (null == mInstance) {
            synchronized (UpdateAppUtil.class) {
                if (null == mInstance) {
                    mInstance = new UpdateAppUtil(context);
                }
            }
        }
        mInstance.context = context;
        return mInstance;
    }

    /**
     * @param model（type(),msg(更新消息),url(下载地址),apkName()）
     */
    public void update(final AppUpdateModel model) {
        // A null model returns with no dialog shown.
        if (null == model) {
            return;
        }
        // A normal update shows a two-button prompt labelled cancel and update now.
        if (TYPE_DEFAULT == model.getType()) {
            try {
                DialogFactory dialogFactory = DialogFactory.getInstance();
                dialogFactory
                        .showDialog(context, "软件更新提醒", model.getMsg(), "取消", "立即更新")
                        .setCanceledOnTouchOutside(false);
                // Confirming checks Wi-Fi at that moment rather than when the prompt appeared: on
                // Wi-Fi the download starts, otherwise a second dialog asks before using mobile
                // data.
                dialogFactory.setmOnSureBtnClickListener(new DialogFactory.OnSureBtnClickListener() {
                    @Override
                    public void onSure() {
                        if (onWifi()) {
                            startDownload(model);
                        } else {
                            showChoseDownloadDialog(model);
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while building the prompt is logged, and this call then ends
                // without an update.
                e.printStackTrace();
            }
        } else if (TYPE_FORCE == model.getType()) {
            try {
                DialogFactory dialogFactory = DialogFactory.getInstance();
                dialogFactory
                        .showTipDialog(context, "软件更新提醒", model.getMsg(), "确认更新", false)
                        .setCanceledOnTouchOutside(false);
                dialogFactory.setmOnSureBtnClickListener(new DialogFactory.OnSureBtnClickListener() {
                    @Override
                    public void onSure() {
                        if (onWifi()) {
                            startDownload(model);
                        } else {
                            showChoseDownloadDialog(model);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /** Whether Wi-Fi is connected when the user answers; a device may have no Wi-Fi at all. */
    private boolean onWifi() {
        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected();
    }

    //弹出下载选择框
    private void showChoseDownloadDialog(final AppUpdateModel model) {
        // This prompt sets the factory's sure listener anew, so its confirm starts the download
        // directly with no further Wi-Fi check.
        DialogFactory dialogFactory = DialogFactory.getInstance();
        dialogFactory.showDialog(context, "当前非WiFi状态，是否开始下载？");
        dialogFactory.setmOnSureBtnClickListener(new DialogFactory.OnSureBtnClickListener() {
            @Override
            public void onSure() {
                startDownload(model);
            }
        });
    }


    private void startDownload(AppUpdateModel model) {
        Dialog downloading = null;
        try {
            // Only forced updates show a progress tip with no buttons while the download is
            // queued.
            if (TYPE_FORCE == model.getType()) {
                DialogFactory dialogFactory = DialogFactory.getInstance();
                downloading = dialogFactory.showTipDialogWithoutBtn(context, "提示", "新版本下载中", false);
                downloading.setCanceledOnTouchOutside(false);
            }
            // Any failure from here on, such as a bad URL or missing service, is caught and no id
            // is saved; a forced update then asks again instead of leaving its dialog up.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(model.getUrl()));
            //设置在什么网络情况下进行下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            //通知栏显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setTitle(model.getNotificationTitle());
            request.setDescription(model.getNotificationDescription());
            request.setAllowedOverRoaming(false);
            //设置文件存放目录(应用外部存储的Download目录)
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                    model.getApkName());
            //获取DownloadManager 服务并下载
            DownloadManager downManager = (DownloadManager) context.getSystemService(Context
                    .DOWNLOAD_SERVICE);
            // enqueue returns the id the system assigns to this download; the file goes to the
            // app's external Downloads directory under the model's APK name.
            long id = downManager.enqueue(request);
            //保存id
            saveEnqueueId(id);
        } catch (Exception e) {
            e.printStackTrace();
            // A normal update never sets downloading, so its failure ends with the log and no new
            // prompt.
            if (downloading != null) {
                downloading.dismiss();
                update(model);
            }
        }
    }


    /**
     * 保存任务唯一ID
     *
     * @param id
     */
    private void saveEnqueueId(long id) {
        // Uses the "area_version" preferences file; commit writes synchronously so getEnqueueId
        // sees the new id at once, and each save overwrites the last one.
        SharedPreferences sp = context.getSharedPreferences("area_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("enqueueId", id);
        editor.commit();
    }

    /**
     * 得到任务唯一ID
     *
     * @return
     */
    public long getEnqueueId() {
        // Returns -1 when no download id has been saved yet.
        SharedPreferences sp = context.getSharedPreferences("area_version", Context.MODE_PRIVATE);
        return sp.getLong("enqueueId", -1);
    }

}
