/*
 * Supplies a wheel's items by index, the item count and the maximum item length.
 */
package com.talnodex.library.pickerview.lib;

public interface WheelAdapter {
    public int getItemsCount();

    public String getItem(int index);

    public int getMaximumLength();
}
