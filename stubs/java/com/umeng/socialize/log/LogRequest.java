// Stand-in for the Umeng share SDK's share-log request (used by LogSender): the share service can't be had, so it holds nothing to send.
package com.umeng.socialize.log;

import android.content.Context;

import com.umeng.socialize.media.UMediaObject;

final class LogRequest {
    LogRequest(Context context, String appKey, String appSecret) {
    }

    void setMedia(UMediaObject media) {
    }
}
