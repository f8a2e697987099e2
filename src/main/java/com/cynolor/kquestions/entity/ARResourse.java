/*
 * Serializable data holder for one record of ten fields. The constructor fills all ten at once,
 * and afterwards each field is read or changed on its own through plain getters and setters. There
 * is no no-argument constructor, so every instance is built with all ten values given in order.
 * Setters check nothing: any int and any String, null included, is stored as given, and toString
 * reports the current values.
 */
package com.cynolor.kquestions.entity;

import java.io.Serializable;

public class ARResourse implements Serializable{
    private int groupId;
    private String state;
    private int subId;
    private String subName;
    private String subNode;
    private String subPictureCode;
    private String subPictureFilename;
    /**
     * Kept as an int, so the largest size it can hold is Integer.MAX_VALUE, about 2 GB.
     */
    private int subPictureFilesize;
    private String subPictureFiletype;
    private String subRemarks;


    /**
     * Parameters follow field order, and several neighbours share a type: groupId and subId are
     * both ints, and subName through subPictureFilename are four Strings in a row. Swapping two
     * such arguments still compiles and silently stores the values in the wrong fields.
     */
    public ARResourse(int groupId, String state, int subId, String subName, String subNode, String subPictureCode, String subPictureFilename, int subPictureFilesize, String subPictureFiletype, String subRemarks) {
        this.groupId = groupId;
        this.state = state;
        this.subId = subId;
        this.subName = subName;
        this.subNode = subNode;
        this.subPictureCode = subPictureCode;
        this.subPictureFilename = subPictureFilename;
        this.subPictureFilesize = subPictureFilesize;
        this.subPictureFiletype = subPictureFiletype;
        this.subRemarks = subRemarks;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and ints are not, and a null String prints as
        // 'null'. For example, a record with groupId 3 and a null state begins
        // ARResourse{groupId=3, state='null', ...
        return "ARResourse{" +
                "groupId=" + groupId +
                ", state='" + state + '\'' +
                ", subId=" + subId +
                ", subName='" + subName + '\'' +
                ", subNode='" + subNode + '\'' +
                ", subPictureCode='" + subPictureCode + '\'' +
                ", subPictureFilename='" + subPictureFilename + '\'' +
                ", subPictureFilesize=" + subPictureFilesize +
                ", subPictureFiletype='" + subPictureFiletype + '\'' +
                ", subRemarks='" + subRemarks + '\'' +
                '}';
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getSubNode() {
        return subNode;
    }

    public void setSubNode(String subNode) {
        this.subNode = subNode;
    }

    public String getSubPictureCode() {
        return subPictureCode;
    }

    public void setSubPictureCode(String subPictureCode) {
        this.subPictureCode = subPictureCode;
    }

    public String getSubPictureFilename() {
        return subPictureFilename;
    }

    public void setSubPictureFilename(String subPictureFilename) {
        this.subPictureFilename = subPictureFilename;
    }

    public int getSubPictureFilesize() {
        return subPictureFilesize;
    }

    public void setSubPictureFilesize(int subPictureFilesize) {
        this.subPictureFilesize = subPictureFilesize;
    }

    public String getSubPictureFiletype() {
        return subPictureFiletype;
    }

    public void setSubPictureFiletype(String subPictureFiletype) {
        this.subPictureFiletype = subPictureFiletype;
    }

    public String getSubRemarks() {
        return subRemarks;
    }

    public void setSubRemarks(String subRemarks) {
        this.subRemarks = subRemarks;
    }
}
