package com.cynolor.kquestions.listener;

/**
 * Progress of an AR resource download.
 */
public interface ARDownloadListener {

    void onStart();

    void onSuccess();
}
