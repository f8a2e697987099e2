package com.cynolor.kquestions.entity;

/**
 * Reply of the login, register, SMS and user calls, and the body of every error reply. The token
 * fields (access_token, access_exp, refresh_token, refresh_exp) come from TokenBean.
 */
public class RequestResult extends TokenBean {

    /**
     * Filled from an error reply; msg carries the text to show.
     */
    private int code;
    private String msg;
    private int resultCode;
    /**
     * Null on replies that carry no user.
     */
    private User user;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public User getUser() {
        return user;
    }
}
