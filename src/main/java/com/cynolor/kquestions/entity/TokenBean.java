/*
 * Serializable holder for four Strings, access_token, access_exp, refresh_token and refresh_exp,
 * which are set and read through plain accessors with no checks.
 */
package com.cynolor.kquestions.entity;

import java.io.Serializable;

public class TokenBean implements Serializable{

    private String access_token;
    /**
     * access_exp and refresh_exp are kept as Strings, and nothing here parses or compares them, so
     * any format the caller supplies is stored unchanged.
     */
    private String access_exp;
    private String refresh_token;
    private String refresh_exp;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getAccess_exp() {
        return access_exp;
    }

    public void setAccess_exp(String access_exp) {
        this.access_exp = access_exp;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getRefresh_exp() {
        return refresh_exp;
    }

    public void setRefresh_exp(String refresh_exp) {
        this.refresh_exp = refresh_exp;
    }

    @Override
    public String toString() {
        // Prints every field, both token values included, each in single quotes, with null shown
        // as 'null'.
        return "TokenBean{" +
                "access_token='" + access_token + '\'' +
                ", access_exp='" + access_exp + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                ", refresh_exp='" + refresh_exp + '\'' +
                '}';
    }
}
