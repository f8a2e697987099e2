package com.cynolor.kquestions.entity;

import java.util.List;

/**
 * Reply of search/contents: public contents with their publishing time in unix seconds (0 when
 * unknown).
 */
public class Projects {

    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public static class RecordsBean extends com.cynolor.kquestions.entity.RecordsBean.SectionsBean.PublicContentsBean {

        /**
         * 0 means unknown. Check for it before formatting, since 0 would show as the start of the
         * epoch.
         */
        private long published_at;

        public long getPublished_at() {
            return published_at;
        }
    }
}
