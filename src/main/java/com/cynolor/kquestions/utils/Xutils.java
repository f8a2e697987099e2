/*
 * Wraps xUtils' static x.http() and x.image() entry points behind one lazily created instance.
 * String requests build RequestParams in params(), add the map as query or body parameters, and
 * pass a StringCallback. That callback forwards the body to XCallBack.onResponse and turns
 * failures into a RequestResult with toResult. Downloads use a progress callback that forwards
 * success, progress, finish and errors to an XDownLoadCallBack. They return the Cancelable so
 * callers can stop them. Cancellations, and onFinished for plain requests, are swallowed.
 */
package com.cynolor.kquestions.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.RequestResult;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The app's one HTTP path, over xUtils. With auth set, the cached access token goes in the header
 * "Authorization: Bearer <token>". Errors reach onError as a RequestResult parsed from the error
 * body {"code","msg"}, with resultCode holding the HTTP status (0 when no response came).
 */
public class Xutils {
    private static Xutils instance;

    public static synchronized Xutils getInstance() {
        if (instance == null) {
            instance = new Xutils();
        }
        return instance;
    }

    /**
     * The token is read on every request, so a token refreshed in KQApplication applies to the
     * next call; an empty token sends no header at all.
     */
    private RequestParams params(boolean auth, String url) {
        RequestParams p = new RequestParams(url);
        p.setConnectTimeout(Consts.REQUESTTIMEOUT);
        if (auth) {
            String token = KQApplication.getInstance().getAccess_token();
            if (!TextUtils.isEmpty(token)) {
                p.addHeader("Authorization", "Bearer " + token);
            }
        }
        return p;
    }

    public void get(boolean auth, String url, Map<String, String> map, XCallBack cb) {
        RequestParams p = params(auth, url);
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                p.addQueryStringParameter(e.getKey(), e.getValue());
            }
        }
        x.http().get(p, new StringCallback(cb));
    }

    public void post(boolean auth, String url, Map<String, String> map, XCallBack cb) {
        RequestParams p = params(auth, url);
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                p.addBodyParameter(e.getKey(), e.getValue());
            }
        }
        x.http().post(p, new StringCallback(cb));
    }

    /**
     * The body is the list's one JSON object, sent as application/json; a null or empty list sends
     * no body.
     */
    public void postJSON(boolean auth, String url, List<JSONObject> body, XCallBack cb) {
        RequestParams p = params(auth, url);
        p.setAsJsonContent(true);
        if (body != null && body.size() > 0) {
            p.setBodyContent(body.get(0).toString());
        }
        x.http().post(p, new StringCallback(cb));
    }

    /**
     * Saves to saveDir + the last path segment of the URL, resuming a partial file.
     */
    public Callback.Cancelable downLoadFile(String url, Map<String, String> map, final XDownLoadCallBack cb, String saveDir) {
        // Unlike params(), this sets no auth header and no connect timeout.
        RequestParams p = new RequestParams(url);
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                p.addQueryStringParameter(e.getKey(), e.getValue());
            }
        }
        // The name is everything after the last '/', query string included; for ".../v2/app.apk"
        // it is "app.apk". A URL with no '/' gives lastIndexOf -1, so the whole URL becomes the
        // name.
        p.setSaveFilePath(saveDir + url.substring(url.lastIndexOf('/') + 1));
        // With no renaming, the same URL always maps to the same file, which is what lets
        // autoResume continue it.
        p.setAutoRename(false);
        p.setAutoResume(true);
        return x.http().get(p, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                cb.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                cb.onError(toResult(ex));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                cb.onFinished();
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                cb.onLoading(total, current, isDownloading);
            }
        });
    }

    public void bindCircularImage(ImageView iv, String url, boolean circular, int radius, int loadingResId, int failureResId) {
        x.image().bind(iv, url, new ImageOptions.Builder().setCircular(circular).setRadius(radius)
                .setLoadingDrawableId(loadingResId).setFailureDrawableId(failureResId).build());
    }

    /**
     * The error body's fields plus resultCode = HTTP status; without a usable body, code is the
     * status too.
     */
    static RequestResult toResult(Throwable ex) {
        // Status stays 0 for failures without an HTTP response, such as a timeout or no
        // connection.
        int status = 0;
        JsonObject obj = null;
        if (ex instanceof HttpException) {
            status = ((HttpException) ex).getCode();
            try {
                // A body that is not a JSON object throws here and is swallowed, leaving obj null
                // for the fallback below.
                obj = JsonParser.parseString(((HttpException) ex).getResult()).getAsJsonObject();
            } catch (Exception e) {
            }
        }
        // For example, a 500 with an HTML body gives code 500, msg set to the exception message,
        // and resultCode 500.
        if (obj == null) {
            obj = new JsonObject();
            obj.addProperty("code", status);
            obj.addProperty("msg", ex.getMessage());
        }
        // Added after parsing, so it overrides any resultCode field the server sent.
        obj.addProperty("resultCode", status);
        return new Gson().fromJson(obj, RequestResult.class);
    }

    private static class StringCallback implements Callback.CommonCallback<String> {
        private final XCallBack cb;

        StringCallback(XCallBack cb) {
            this.cb = cb;
        }

        @Override
        public void onSuccess(String result) {
            // The boolean the callback returns is not used.
            cb.onResponse(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            cb.onError(toResult(ex));
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    public interface XCallBack {
        boolean onResponse(String result);

        void onError(RequestResult resultJson);
    }

    public interface XDownLoadCallBack extends XCallBack {
        void onResponse(File result);

        void onFinished();

        void onLoading(long total, long current, boolean isDownloading);
    }
}
