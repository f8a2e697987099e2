package com.cynolor.kquestions.entity;

/**
 * One favourite: its own id (used for reordering) and the lesson it points to.
 */
public class FavBean {

    /**
     * Identifies the favourite itself; playing uses the lesson's id instead.
     */
    private int id;
    private Lessons lesson;

    public int getId() {
        return id;
    }

    public Lessons getLesson() {
        return lesson;
    }
}
