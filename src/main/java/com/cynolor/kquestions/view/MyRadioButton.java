package com.cynolor.kquestions.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Bottom tab button: its icon above the text is drawn at a fixed size, whatever the image's own
 * size.
 */
public class MyRadioButton extends RadioButton {
    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable[] ds = getCompoundDrawables();
        Drawable top = ds[1];
        if (top != null) {
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            top.setBounds(0, 0, size, size);
            setCompoundDrawables(ds[0], top, ds[2], ds[3]);
        }
    }
}
