package com.cynolor.kquestions.listener;

/**
 * Progress of an AR resource download.
 */
public interface ARDownloadListener {

    void onStart();

    void onSuccess();

    /** A file failed to download; the download stops there. */
    void onError();
}
