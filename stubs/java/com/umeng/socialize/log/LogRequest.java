// Stand-in for the Umeng share SDK's share-log request (used by LogSender): a form body for the log server.
package com.umeng.socialize.log;

import android.content.Context;

import com.umeng.socialize.media.UMediaObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class LogRequest {
    static final String URL = "https://log.umsns.com/share/log/";
    private final String appKey, packageName;
    private UMediaObject media;

    LogRequest(Context context, String appKey, String appSecret) {
        this.appKey = appKey;
        packageName = context.getPackageName();
    }

    void setMedia(UMediaObject media) {
        this.media = media;
    }

    String body() throws UnsupportedEncodingException {
        return "ak=" + URLEncoder.encode(appKey, "UTF-8") + "&pkg=" + URLEncoder.encode(packageName, "UTF-8")
                + "&media=" + URLEncoder.encode(String.valueOf(media), "UTF-8");
    }
}
