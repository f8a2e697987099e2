package com.cynolor.kquestions.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for camera and storage. Held already: goes on to the write-settings step, which ends in
 * success(). Otherwise the system request goes out with the caller's code, and the activity's
 * onPermissionsGranted calls requestPermissionWriteSettings.
 */
public class PermissionsRequestUtil {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Activity act;
    private RequestPremissionCallBack callBack;
    /**
     * Per instance, so repeated calls open the settings page at most once.
     */
    private boolean writeSettingsAsked;

    private PermissionsRequestUtil(Activity act, RequestPremissionCallBack callBack) {
        this.act = act;
        this.callBack = callBack;
    }

    public static PermissionsRequestUtil newInstants(Activity act, RequestPremissionCallBack callBack) {
        return new PermissionsRequestUtil(act, callBack);
    }

    public void requestPremissions(int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String p : PERMISSIONS) {
            // Only permissions not yet held are requested, so the system dialog lists just those.
            if (ContextCompat.checkSelfPermission(act, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            requestPermissionWriteSettings();
        } else {
            // The result goes to the activity's onRequestPermissionsResult with requestCode. This
            // class never sees it.
            ActivityCompat.requestPermissions(act, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    /**
     * Opens the system "modify system settings" page once per instance when the app may not write
     * settings (the player's brightness), then goes on with success().
     */
    public void requestPermissionWriteSettings() {
        // Before M the setting is granted at install, and canWrite exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(act) && !writeSettingsAsked) {
            writeSettingsAsked = true;
            act.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + act.getPackageName())));
        }
        // This is called right after opening the page, without waiting for the user. Callers
        // cannot assume write access.
        callBack.success();
    }

    public interface RequestPremissionCallBack {
        void success();

        void fiald();
    }
}
