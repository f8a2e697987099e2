package com.cynolor.kquestions.entity;

import java.io.Serializable;

/**
 * A comment on a course, lesson or content; created_at is in unix seconds. Passed between screens
 * as a Serializable extra.
 */
public class Comments implements Serializable {

    private int id;
    private String text;
    /**
     * Unix seconds kept as a String; parse it before formatting it as a time.
     */
    private String created_at;
    private Poster poster;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Poster getPoster() {
        return poster;
    }

    /**
     * Serializable too, because a Comments extra serializes its poster along with it.
     */
    public static class Poster implements Serializable {

        private String nick;
        private String avatar_url;

        public String getNick() {
            return nick;
        }

        public String getAvatar_url() {
            return avatar_url;
        }
    }
}
