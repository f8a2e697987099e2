/*
 * A shared duration of three seconds, in milliseconds.
 */
package com.talnodex.library.utils;

public class LibConstants {
    //时长(ms)
    public static final int DURATION = 3 * 1000;
}
