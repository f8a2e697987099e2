/*
 * Holds the logged-in user as parsed from the server's JSON. It is Serializable so the whole
 * object, subscriptions included, can be cached or passed between screens. Only utype and
 * hasNewOrder can be changed after parsing.
 */
package com.cynolor.kquestions.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user, cached whole in ACache. grade_type and grade_year are -1 when unset;
 * hasNewOrder is kept on the client only.
 */
public class User implements Serializable {

    private int id;
    private String utype;
    private String nick;
    private String phone;
    private String email;
    private String city;
    private String avatar_url;
    private String open_id;
    /**
     * If the reply omits the key, the -1 from the initializer stays, because Gson builds this
     * class through its no-arg constructor.
     */
    private int grade_type = -1;
    private int grade_year = -1;
    /**
     * Subscription must be Serializable as well, or writing a User that holds subscriptions throws
     * NotSerializableException.
     */
    private List<Subscription> subscriptions;
    private boolean hasNewOrder;

    public int getId() {
        return id;
    }

    public String getUtype() {
        return utype;
    }

    public void setUtype(String utype) {
        this.utype = utype;
    }

    public String getNick() {
        return nick;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getOpen_id() {
        return open_id;
    }

    public int getGrade_type() {
        return grade_type;
    }

    public int getGrade_year() {
        return grade_year;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public boolean isHasNewOrder() {
        return hasNewOrder;
    }

    public void setHasNewOrder(boolean hasNewOrder) {
        this.hasNewOrder = hasNewOrder;
    }

    /**
     * A membership; period_end is its last day as yyyyMMdd.
     */
    public static class Subscription implements Serializable {

        /**
         * With the yyyyMMdd form, plain string order matches date order: 20240131 sorts before
         * 20240201.
         */
        private String period_end;

        public String getPeriod_end() {
            return period_end;
        }
    }
}
