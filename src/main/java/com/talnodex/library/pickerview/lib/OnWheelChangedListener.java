/*
 * Callback for a WheelView whose selected value changes, given the old and new values.
 */
package com.talnodex.library.pickerview.lib;

public interface OnWheelChangedListener {

    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
