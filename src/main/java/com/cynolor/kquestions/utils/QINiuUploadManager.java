package com.cynolor.kquestions.utils;

import com.qiniu.android.storage.UploadManager;

/**
 * One shared Qiniu UploadManager with the SDK's default configuration (automatic zone).
 */
public class QINiuUploadManager {
    private static UploadManager uploadManager;

    /**
     * Synchronized, so concurrent first calls create only one manager. Every later call returns
     * the same object.
     */
    public static synchronized UploadManager newInstance() {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        return uploadManager;
    }
}
