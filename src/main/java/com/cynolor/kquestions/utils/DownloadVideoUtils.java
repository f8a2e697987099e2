package com.cynolor.kquestions.utils;

import android.app.Activity;
import android.content.Context;

import com.cynolor.kquestions.entity.Lessons;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.polyv.PolyvDBservice;
import com.cynolor.kquestions.polyv.PolyvDownloadInfo;
import com.cynolor.kquestions.view.KQToast;
import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * Offline lesson downloads. The lesson's video url is the record's vid. An http(s) url is fetched
 * into the Polyv download folder; any other vid is only recorded.
 */
public class DownloadVideoUtils {
    /**
     * Running downloads keyed by url, so each url has at most one task. Entries are removed in
     * onFinished.
     */
    private static final Map<String, Callback.Cancelable> TASKS = new HashMap<>();
    private Activity act;
    private Context ctx;

    private DownloadVideoUtils(Activity act, Context ctx) {
        this.act = act;
        this.ctx = ctx;
    }

    /**
     * Every call makes a new instance, holding these references only for this request.
     */
    public static DownloadVideoUtils getInstance(Activity act, Context ctx) {
        return new DownloadVideoUtils(act, ctx);
    }

    /**
     * Loads the lesson, records it and starts its download; the listener hears once it is recorded.
     */
    public void downloadVideo(int lessonsId, final VideoDownloadStartLinstener linstener) {
        RequestUtils.getLessonsById(lessonsId, new RequestCallBack() {
            @Override
            public void requestSuccess(int requestCode, Object result) {
                Lessons lessons = (Lessons) result;
                PolyvDownloadInfo info = new PolyvDownloadInfo(lessons.getVideo().getUrl(), lessons.getName(), 0, 0);
                new PolyvDBservice(ctx).addDownloadFile(info);
                // The result of start is ignored. A non-http vid is recorded and the listener
                // still fires, but nothing downloads.
                start(ctx, info, null);
                linstener.startDownload();
            }

            @Override
            public void requestFiald(int requestCode, Object result) {
                KQToast.makeText(act, "视频下载失败").show();
            }
        }, 0);
    }

    public static boolean isDownloading(String vid) {
        return TASKS.containsKey(vid);
    }

    /**
     * Starts (or resumes) the download of a recorded url, updating the record and calling onChange
     * (may be null) as bytes arrive. Returns false for a Polyv vid, without a download folder (no
     * storage) or when already running.
     */
    public static boolean start(Context ctx, final PolyvDownloadInfo info, final Runnable onChange) {
        final String url = info.getVid();
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        // The running check stops two requests from writing the same file.
        if (!(url.startsWith("http://") || url.startsWith("https://")) || dir == null || TASKS.containsKey(url)) {
            return false;
        }
        // The application context keeps progress updates from holding the caller past its life.
        final PolyvDBservice db = new PolyvDBservice(ctx.getApplicationContext());
        TASKS.put(url, Xutils.getInstance().downLoadFile(url, null, new Xutils.XDownLoadCallBack() {
            @Override
            public boolean onResponse(String result) {
                return false;
            }

            @Override
            public void onResponse(File result) {
                // On success total and percent both become the file length, so the record reads
                // complete. percent holds bytes, not a percentage.
                info.setTotal(result.length());
                info.setPercent(result.length());
                db.updatePercent(info);
            }

            @Override
            public void onFinished() {
                // This runs after success, error or cancel, so isDownloading turns false and start
                // can run again.
                TASKS.remove(url);
                if (onChange != null) {
                    onChange.run();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                info.setTotal(total);
                info.setPercent(current);
                db.updatePercent(info);
                if (onChange != null) {
                    onChange.run();
                }
            }

            @Override
            public void onError(RequestResult resultJson) {
            }
        }, dir.getAbsolutePath() + "/"));
        return true;
    }

    /**
     * Cancelling leaves the partial file, and a later start resumes it. An unknown vid does
     * nothing.
     */
    public static void stop(String vid) {
        Callback.Cancelable task = TASKS.get(vid);
        if (task != null) {
            task.cancel();
        }
    }

    public interface VideoDownloadStartLinstener {
        void startDownload();
    }
}
