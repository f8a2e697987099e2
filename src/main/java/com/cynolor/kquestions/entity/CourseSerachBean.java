package com.cynolor.kquestions.entity;

import java.util.List;

/**
 * Reply of search/lessons; each record has the lesson shape of a course chapter.
 */
public class CourseSerachBean {

    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    /**
     * Adds no fields; each result is read exactly like a chapter lesson.
     */
    public static class RecordsBean extends Course.PublicLessons {
    }
}
