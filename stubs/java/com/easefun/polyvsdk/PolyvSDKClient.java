// Stand-in for the Polyv video SDK's client: no Polyv video cloud can be had here; it keeps the download folder set on it.
package com.easefun.polyvsdk;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class PolyvSDKClient {
    private static final PolyvSDKClient INSTANCE = new PolyvSDKClient();
    private File downloadDir;

    public static PolyvSDKClient getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the config, which the Polyv SDK applies.
     */
    public void setConfig(String config, String aesKey, String iv, Context context) {
    }

    public void initDatabaseService(Context context) {
    }

    public void startService(Context context, Class<?> service) {
        context.startService(new Intent(context, service));
    }

    public void setDownloadDir(File dir) {
        downloadDir = dir;
    }

    public File getDownloadDir() {
        return downloadDir;
    }
}
