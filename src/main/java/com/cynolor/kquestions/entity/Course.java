package com.cynolor.kquestions.entity;

import java.util.List;

/**
 * Reply of get/courses and get/projects: a version string and the records. Each record is also
 * parsed on its own from the cached records array.
 */
public class Course {

    /**
     * Field names are the JSON keys of the reply; renaming one stops it from being filled.
     */
    private String ver;
    private List<Records> records;

    public String getVer() {
        return ver;
    }

    public List<Records> getRecords() {
        return records;
    }

    /**
     * RecordsBean extends this with sections, so fields added here appear in project records as
     * well.
     */
    public static class Records {

        private int id;
        private String name;
        private String desc;
        private String banner;
        private Video video;
        private List<Chapters> chapters;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getBanner() {
            return banner;
        }

        public Video getVideo() {
            return video;
        }

        public List<Chapters> getChapters() {
            return chapters;
        }
    }

    public static class Chapters {

        private String name;
        private List<PublicLessons> public_lessons;

        public String getName() {
            return name;
        }

        public List<PublicLessons> getPublic_lessons() {
            return public_lessons;
        }
    }

    /**
     * CourseSerachBean.RecordsBean extends this, so search results share these fields.
     */
    public static class PublicLessons {

        private int id;
        private String name;
        private Price price;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Price getPrice() {
            return price;
        }
    }

    /**
     * Price in fen; a non-empty iap_product_id marks a lesson that needs a membership.
     */
    public static class Price {

        /**
         * In fen: 1990 is 19.90 yuan.
         */
        private int price;
        /**
         * Null or empty means no membership is needed.
         */
        private String iap_product_id;

        public int getPrice() {
            return price;
        }

        public String getIap_product_id() {
            return iap_product_id;
        }
    }

    /**
     * url holds the Polyv video id.
     */
    public static class Video {

        /**
         * The id that the Polyv player and the offline download records use.
         */
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
