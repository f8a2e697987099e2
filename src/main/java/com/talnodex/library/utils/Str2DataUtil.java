/*
 * Converts between Unix timestamps in seconds, held as strings, and formatted date text, using the
 * device's default time zone and locale. Empty or null input gives an empty string.
 */
package com.talnodex.library.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Str2DataUtil {

    /**
     * 时间戳(秒)转日期(yyyy-MM-dd)
     * @param str
     * @return
     */
    public static String str2Data(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Seconds become milliseconds for SimpleDateFormat, so "86400" formats as 1970-01-02 in a
        // UTC zone; non-numeric text throws NumberFormatException to the caller.
        Long time = new Long(Long.valueOf(str) * 1000);
        return dateFormat.format(time);
    }

    /**
     * 时间戳转时间
     * @param str
     * @param formate
     * @return
     */
    public static String str2Data(String str, String formate) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // The pattern comes from the caller; an invalid pattern throws IllegalArgumentException
        // here.
        SimpleDateFormat dateFormat = new SimpleDateFormat(formate);
        Long time = new Long(Long.valueOf(str) * 1000);
        return dateFormat.format(time);
    }

    /**
     * 时间转时间戳
     * @param str
     * @param formate
     * @return
     */
    public static String data2Str(String str, String formate) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(formate);
        try {
            Date date = dateFormat.parse(str);
            // Milliseconds are truncated to whole seconds, so "1970-01-01 00:00:01" with pattern
            // yyyy-MM-dd HH:mm:ss in UTC gives "1".
            return date.getTime() / 1000 + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
