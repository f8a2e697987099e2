package com.cynolor.kquestions.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtil {

    /**
     * Sets the list's height to the sum of its rows (measured at the list's width) plus dividers,
     * and returns it.
     */
    public static int setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, without a convertView. Before layout the width is 0, so
            // rows are measured without a width limit.
            total += measure(adapter.getView(i, null, listView), listView.getWidth());
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers: 3 rows of 100 with divider 2 give 304. max keeps an empty list
        // at 0.
        params.height = total + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
        return params.height;
    }

    public static int getViewHeight(View view) {
        return measure(view, view.getWidth());
    }

    /**
     * Measured height at the given width, or with no width limit when the width is not known yet.
     */
    public static int measure(View view, int width) {
        // An unlimited height spec makes the view report its full content height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
