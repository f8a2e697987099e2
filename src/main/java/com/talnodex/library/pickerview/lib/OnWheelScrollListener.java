/*
 * Callback told when a WheelView starts scrolling and when it stops.
 */
package com.talnodex.library.pickerview.lib;

public interface OnWheelScrollListener {

    public void onScrollingStarted(WheelView wheel);

    public void onScrollingFinished(WheelView wheel);
}
