package com.cynolor.kquestions.entity;

/**
 * One lesson (get/lessons/{id}, and the lesson of a favourite). audience 0 is a course lesson with
 * evaluations, 1 a material with discussion; desc holds the handout.
 */
public class Lessons {

    private int id;
    private String name;
    private String banner;
    private String desc;
    /**
     * Decides which detail tabs apply: 0 evaluations, 1 discussion.
     */
    private int audience;
    /**
     * Shares Course.Video, so url is the Polyv video id.
     */
    private Course.Video video;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }

    public String getDesc() {
        return desc;
    }

    public int getAudience() {
        return audience;
    }

    public Course.Video getVideo() {
        return video;
    }
}
