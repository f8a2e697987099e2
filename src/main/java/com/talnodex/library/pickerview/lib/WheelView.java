package com.talnodex.library.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The picker wheel that OnWheelChangedListener and OnWheelScrollListener report on.
 */
public class WheelView extends View {
    /**
     * Made for XML inflation. It overrides no drawing or touch handling of View.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
