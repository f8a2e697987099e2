package com.cynolor.kquestions.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;

/**
 * The video SDK's local service: started with the app, bound by the download list while it is
 * shown. A start without a usable download folder is reported by the SDK's start-error broadcast,
 * which KQApplication logs.
 */
public class PolyvDemoService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        // This passes for an existing directory or one created here. A null folder or a failed
        // mkdirs is reported instead.
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            Intent error = new Intent("com.easefun.polyvsdk.server.SERVICE_START_ERROR_BROADCAST");
            error.addCategory(Intent.CATEGORY_DEFAULT);
            error.putExtra("msg", "没有可用的下载目录");
            LocalBroadcastManager.getInstance(this).sendBroadcast(error);
            // This stops only if no later start has arrived.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A plain Binder lets bindService connect. Clients get no methods through it.
        return new Binder();
    }
}
