package com.cynolor.kquestions.entity;

import java.util.List;

/**
 * One cached project record read with its sections and their public contents.
 */
public class RecordsBean extends Course.Records {

    /**
     * The one field added to Course.Records. It stays null when the record was read as a plain
     * course.
     */
    private List<SectionsBean> sections;

    public List<SectionsBean> getSections() {
        return sections;
    }

    public static class SectionsBean {

        /**
         * Null when a section has none in the reply; check before looping.
         */
        private List<PublicContentsBean> public_contents;

        public List<PublicContentsBean> getPublic_contents() {
            return public_contents;
        }

        /**
         * A content: brief is its title, url the web page that shows it.
         */
        public static class PublicContentsBean {

            private int id;
            /**
             * The content's title.
             */
            private String brief;
            private String banner;
            /**
             * Opened as a web page, not played as a video.
             */
            private String url;

            public int getId() {
                return id;
            }

            public String getBrief() {
                return brief;
            }

            public String getBanner() {
                return banner;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
