/*
 * Wraps ScrollView to pass its vertical scroll offset, and the start and end of each touch
 * gesture, to one optional listener. With no listener set, it behaves as a plain ScrollView.
 */
package com.cynolor.kquestions.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position and when a touch starts and ends.
 */
public class KQScrollView extends ScrollView {
    private OnScrollListener onScrollListener;

    public KQScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Only the new top offset t is passed on; the horizontal and old values are dropped.
            onScrollListener.onScrollchanged(t);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            // getActionMasked strips the pointer index, and a second finger arrives as
            // POINTER_DOWN, so it does not count as a new down.
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                onScrollListener.onTouchDown();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                onScrollListener.onTouchUp();
            }
        }
        // The listener runs before the ScrollView gets the event, and the ScrollView's own result
        // is returned.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollListener {
        void onScrollchanged(int scrollY);

        void onTouchUp();

        void onTouchDown();
    }
}
