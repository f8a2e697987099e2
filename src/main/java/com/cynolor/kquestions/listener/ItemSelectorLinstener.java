package com.cynolor.kquestions.listener;

/**
 * Gets the position of the item picked in a chooser dialog.
 */
public interface ItemSelectorLinstener {

    void selectCallBack(int index);
}
