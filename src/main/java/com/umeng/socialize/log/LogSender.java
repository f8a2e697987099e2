/*
 * Builds a log request for the given app key, secret and media, sends it through the dispatcher's
 * shared executor on whichever thread runs it, and records the outcome in the debug log.
 */
package com.umeng.socialize.log;

import android.content.Context;

import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.utils.Log;

final class LogSender implements Runnable {

	final String appKey;
	final String appSecret;
	final Context context;
	final UMediaObject media;

	LogSender(Context context, String appKey, String appSecret, UMediaObject media) {
		this.context = context;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.media = media;
	}

	/**
	 * 发送日志请求
	 */
	@Override
	public void run() {
		final LogRequest logRequest = new LogRequest(context, appKey,appSecret);
		logRequest.setMedia(media);

		// The result is cast to LogResponse; a null response is reported as a failure, the same as
		// one whose isOk() is false.
		final LogResponse logResponse = (LogResponse) RequestDispatcher.executor
				.execute(logRequest);
		
		if (logResponse == null || !logResponse.isOk()) {
			Log.d(" fail to send log");
		} else {
			Log.d(" send log succeed");
		}
	}
}
