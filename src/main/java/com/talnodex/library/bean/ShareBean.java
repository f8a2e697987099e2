package com.talnodex.library.bean;

/**
 * What SharePopupWindow shares: text, title, image (URL, or a drawable id when the URL is empty)
 * and the link.
 */
public class ShareBean {
    private String title;
    private String content;
    private String shareImgUrl;
    /**
     * No setters exist, so this is filled only by reflection. When it is never set it reads 0.
     */
    private int drawerId;
    private String targetUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public int getDrawerId() {
        return drawerId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
