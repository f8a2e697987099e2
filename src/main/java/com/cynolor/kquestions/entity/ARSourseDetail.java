/*
 * Serializable container for two lists of records, with each record type defined here as a static
 * nested class that has its own fields, accessors and toString. With no explicit constructor, a
 * new instance has both lists null. Each nested bean starts with null Strings and zero ints until
 * its setters fill them. Printing the outer object prints each list through List.toString, which
 * calls every element's toString, giving one nested piece of text.
 */
package com.cynolor.kquestions.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this class writes both lists with their elements, so writing a list that
 * holds a non-Serializable element throws NotSerializableException.
 */
public class ARSourseDetail implements Serializable{

    private List<ResourcesBean> resources;
    private List<ResourcesDetialBean> resourcesDetial;

    @Override
    public String toString() {
        // Starts with a bare brace rather than the class name. For example, one default
        // ResourcesBean and an empty detail list print {resources=[ResourcesBean{fileSize=0,
        // fileType='null', ...}], resourcesDetial=[]}, and an unset list prints as null.
        return "{"+
                "resources=" + resources +
                ", resourcesDetial=" + resourcesDetial +
                '}';
    }

    /**
     * Returns the stored list itself, so adding or removing elements through the result changes
     * this object.
     */
    public List<ResourcesBean> getResources() {
        return resources;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * here.
     */
    public void setResources(List<ResourcesBean> resources) {
        this.resources = resources;
    }

    public List<ResourcesDetialBean> getResourcesDetial() {
        return resourcesDetial;
    }

    public void setResourcesDetial(List<ResourcesDetialBean> resourcesDetial) {
        this.resourcesDetial = resourcesDetial;
    }

    /**
     * Static, so it can be created and serialized without an outer instance; groupId, id and
     * resourcesId are plain ints that stay 0 when never set.
     */
    public static class ResourcesDetialBean implements Serializable{

        private String databasename;
        private int groupId;
        private int id;
        private String imagetarget;
        private String modelname;
        private int resourcesId;
        private String types;

        @Override
        public String toString() {
            // Same quoting rule as the other beans: Strings in single quotes, ints bare, and null
            // Strings as 'null'.
            return "ResourcesDetialBean{" +
                    "databasename='" + databasename + '\'' +
                    ", groupId=" + groupId +
                    ", id=" + id +
                    ", imagetarget='" + imagetarget + '\'' +
                    ", modelname='" + modelname + '\'' +
                    ", resourcesId=" + resourcesId +
                    ", types='" + types + '\'' +
                    '}';
        }

        public String getDatabasename() {
            return databasename;
        }

        public void setDatabasename(String databasename) {
            this.databasename = databasename;
        }

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImagetarget() {
            return imagetarget;
        }

        public void setImagetarget(String imagetarget) {
            this.imagetarget = imagetarget;
        }

        public String getModelname() {
            return modelname;
        }

        public void setModelname(String modelname) {
            this.modelname = modelname;
        }

        public int getResourcesId() {
            return resourcesId;
        }

        public void setResourcesId(int resourcesId) {
            this.resourcesId = resourcesId;
        }

        public String getTypes() {
            return types;
        }

        public void setTypes(String types) {
            this.types = types;
        }
    }

    /**
     * Static nested record whose String fields default to null and whose int fields, fileSize and
     * vera among them, default to 0 until set.
     */
    public static class ResourcesBean implements Serializable {

        /**
         * An int, so sizes above Integer.MAX_VALUE cannot be held.
         */
        private int fileSize;
        private String fileType;
        private String filnamea;
        private String filnamei;
        private int groupId;
        private int id;
        private String msrfilecode;
        private int subId;
        private String types;
        private String variety;
        private int vera;

        @Override
        public String toString() {
            // Prints all eleven fields in declaration order; for example, a fresh bean gives
            // ResourcesBean{fileSize=0, fileType='null', ..., vera=0}.
            return "ResourcesBean{" +
                    "fileSize=" + fileSize +
                    ", fileType='" + fileType + '\'' +
                    ", filnamea='" + filnamea + '\'' +
                    ", filnamei='" + filnamei + '\'' +
                    ", groupId=" + groupId +
                    ", id=" + id +
                    ", msrfilecode='" + msrfilecode + '\'' +
                    ", subId=" + subId +
                    ", types='" + types + '\'' +
                    ", variety='" + variety + '\'' +
                    ", vera=" + vera +
                    '}';
        }

        public int getFileSize() {
            return fileSize;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getFilnamea() {
            return filnamea;
        }

        public void setFilnamea(String filnamea) {
            this.filnamea = filnamea;
        }

        public String getFilnamei() {
            return filnamei;
        }

        public void setFilnamei(String filnamei) {
            this.filnamei = filnamei;
        }

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMsrfilecode() {
            return msrfilecode;
        }

        public void setMsrfilecode(String msrfilecode) {
            this.msrfilecode = msrfilecode;
        }

        public int getSubId() {
            return subId;
        }

        public void setSubId(int subId) {
            this.subId = subId;
        }

        public String getTypes() {
            return types;
        }

        public void setTypes(String types) {
            this.types = types;
        }

        public String getVariety() {
            return variety;
        }

        public void setVariety(String variety) {
            this.variety = variety;
        }

        public int getVera() {
            return vera;
        }

        public void setVera(int vera) {
            this.vera = vera;
        }
    }
}
