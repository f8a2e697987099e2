// Stand-in for the Polyv video SDK's storage lookup: finds the external storage through Environment.
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Environment;

public class PolyvDevMountInfo {
    private static final PolyvDevMountInfo INSTANCE = new PolyvDevMountInfo();
    private String sdCardPath;

    public interface OnLoadCallback {
        void callback();
    }

    public static PolyvDevMountInfo getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OnLoadCallback callback) {
        sdCardPath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
        callback.callback();
    }

    public boolean isSDCardAvaiable() {
        return sdCardPath != null;
    }

    public String getSDCardPath() {
        return sdCardPath;
    }
}
