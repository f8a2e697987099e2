/*
 * Serializable pair of Strings, res_name and uptoken, stored and returned unchanged by plain
 * accessors. toString prints both in quotes, so a fresh instance gives UPToken{res_name='null',
 * uptoken='null'}.
 */
package com.cynolor.kquestions.entity;

import java.io.Serializable;

public class UPToken implements Serializable{

    private String res_name;
    private String uptoken;

    @Override
    public String toString() {
        return "UPToken{" +
                "res_name='" + res_name + '\'' +
                ", uptoken='" + uptoken + '\'' +
                '}';
    }

    public String getRes_name() {
        return res_name;
    }

    public void setRes_name(String res_name) {
        this.res_name = res_name;
    }

    public String getUptoken() {
        return uptoken;
    }

    public void setUptoken(String uptoken) {
        this.uptoken = uptoken;
    }
}
