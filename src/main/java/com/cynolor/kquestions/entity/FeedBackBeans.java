package com.cynolor.kquestions.entity;

/**
 * One feedback message; is_response is true for a reply from support.
 */
public class FeedBackBeans {

    private int id;
    private String text;
    /**
     * False for the user's own message.
     */
    private boolean is_response;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isIs_response() {
        return is_response;
    }
}
