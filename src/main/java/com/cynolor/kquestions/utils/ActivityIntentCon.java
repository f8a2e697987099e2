/*
 * Screen name strings, each value lower case and starting with "school.qw."; some values differ
 * from their constant names, as noted below.
 */
package com.cynolor.kquestions.utils;

public class ActivityIntentCon {
    public static final String LOGIN = "school.qw.login";
    public static final String REGISTER = "school.qw.register";
    public static final String FINDPWDACTIVITY = "school.qw.findpwdactivity";
    public static final String SETTINGPWDACTIVITY = "school.qw.settingpwdactivity";
    public static final String POLYVDOWNLOADLISTACTIVITY = "school.qw.polyvdownloadlistactivity";
    public static final String PROJECTSLISTACTIVITY = "school.qw.projectslistactivity";
    public static final String PROJECTDETAILACTIVITY = "school.qw.projectdetailactivity";
    public static final String ABOUTACTIVITY = "school.qw.aboutactivity";
    public static final String SETTINGACTIVITY = "school.qw.settingactivity";
    public static final String MEMBERSACTIVITY = "school.qw.membersactivity";
    /**
     * The value says message, not talk.
     */
    public static final String TALKACTIVITY = "school.qw.messageactivity";
    public static final String PROJECTSSERACHACTIVITY = "school.qw.projectsserachactivity";
    /**
     * The value names public lessons detail, not course detail.
     */
    public static final String COURSEDETAILACTIVITY = "school.qw.publiclessonsdetailactivity";
    public static final String NEWCOMMENTACTIVITY = "school.qw.newcommentactivity";
    public static final String WELCOMEACTIVITY = "school.qw.welcomeactivity";
    public static final String MAINACTIVITY = "school.qw.mainactivity";
    public static final String WEBVIEWHTMLFACTORYACTIVITY = "school.qw.webviewhtmlfactoryactivity";
    public static final String CHOSEROLEACTIVITY = "school.qw.choseroleactivity";
    public static final String BINDPHONEACTIVITY = "school.qw.bindphoneactivity";
    /**
     * The value has no activity suffix, and neither does BGHANDLEACTIVITY's.
     */
    public static final String PLAYLESSONSVIDEOACTIVITY = "school.qw.playlessonsvideo";
    public static final String SCANACTIVITY = "school.qw.scanactivity";
    public static final String ORDERLISTACTIVITY = "school.qw.orderlistactivity";
    public static final String COLLECTIONACTIVITY = "school.qw.collectionactivity";
    public static final String BGHANDLEACTIVITY = "school.qw.bghandle";
    public static final String ARMAINACTIVITY = "school.qw.armainactivity";
    /**
     * The only value with an extra "ar." segment after the prefix.
     */
    public static final String UNITYPLAYERNATIVEACTIVITY = "school.qw.ar.unityplayernativeactivity";
}
