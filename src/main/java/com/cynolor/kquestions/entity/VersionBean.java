package com.cynolor.kquestions.entity;

/**
 * Reply of the latest-version check; url is the APK to download.
 */
public class VersionBean {

    /**
     * Address of the APK; nothing here checks the version itself.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
