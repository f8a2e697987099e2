package com.talnodex.library.bean;

/**
 * An app update for UpdateAppUtil: type (UpdateAppUtil.TYPE_DEFAULT or TYPE_FORCE), message, APK
 * URL, download file name and the download notification's title and description.
 */
public class AppUpdateModel {
    /**
     * There are no setters or constructor arguments, so values reach these fields only by
     * reflection. An unset type reads 0.
     */
    private int type;
    private String msg;
    private String url;
    private String apkName;
    private String notificationTitle;
    private String notificationDescription;

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public String getApkName() {
        return apkName;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationDescription() {
        return notificationDescription;
    }
}
