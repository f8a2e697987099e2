/*
 * Downloads the file named by the "signatureurl" extra through the shared Xutils downloader into
 * the app's external Download directory. When it completes, the package installer opens it as a
 * content Uri; a failure only shows a toast, and progress and string responses are ignored.
 */
package com.cynolor.kquestions.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.utils.Xutils;
import com.cynolor.kquestions.view.KQToast;

import java.io.File;

/**
 * Downloads the new APK named by the "signatureurl" extra into the app's external Download folder
 * and opens the installer on it (through the FileProvider "<package>.fileprovider").
 */
public class DownloadSignatureService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = intent.getStringExtra("signatureurl");
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The trailing "/" passed below matters: downLoadFile appends the URL's last path segment
        // directly, so a URL ending in /app.apk is saved as <dir>/app.apk.
        Xutils.getInstance().downLoadFile(url, null, new Xutils.XDownLoadCallBack() {
            @Override
            public boolean onResponse(String result) {
                return false;
            }

            @Override
            public void onResponse(File result) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(FileProvider.getUriForFile(DownloadSignatureService.this,
                        getPackageName() + ".fileprovider", result), "application/vnd.android.package-archive");
                // A service context needs NEW_TASK to start an activity, and the read grant lets
                // the installer open the FileProvider Uri.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
            }

            @Override
            public void onFinished() {
                // Stopping by startId keeps the service running if a later start command arrived
                // during this download.
                stopSelf(startId);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onError(RequestResult resultJson) {
                KQToast.makeText(DownloadSignatureService.this, "新版本下载失败").show();
            }
        }, dir.getAbsolutePath() + "/");
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
