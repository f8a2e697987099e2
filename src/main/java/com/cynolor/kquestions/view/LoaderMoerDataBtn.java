/*
 * Builds a grey, centred "加载更多" text row sized to be a list footer, with all of its styling set in
 * code.
 */
package com.cynolor.kquestions.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * "加载更多" footer row for a list; the list owner sets its click listener.
 */
public class LoaderMoerDataBtn extends TextView {
    public LoaderMoerDataBtn(Context context) {
        super(context);
        // Converts 12dp to pixels; on a density-2 screen that gives 24 px of padding per side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        // ListView rows take AbsListView.LayoutParams: full width, with the height taken from the
        // text.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setText("加载更多");
    }
}
