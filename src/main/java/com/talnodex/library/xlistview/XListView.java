/*
 * Turns vertical finger movement into a taller header at the top of the list or extra bottom
 * padding under the footer at the end, each growing by the drag divided by RESISTANCE.
 * onTouchEvent measures each move against the previous event. setHeaderHeight and setFooterPull
 * apply the new size and pick the label. On release the size is compared with triggerHeight to
 * start a refresh or a load. The refreshing and loading flags are the shared state: once set, they
 * stop further pulls of that end until stopRefresh or stopLoadMore clears them, and the listener
 * is called only as they are set.
 */
package com.talnodex.library.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down-to-refresh header and a load-more footer, both plain text rows built
 * in code. Pulling the list down from its top past the header's height and releasing calls
 * onRefresh; pulling up at the end past the same height, or tapping the footer, calls onLoadMore.
 * stopRefresh / stopLoadMore end them. Refresh is on and load-more off by default.
 */
public class XListView extends ListView {
    /**
     * Finger travel is divided by this before it changes the header height or footer padding, so
     * 180 px of drag moves them by 100 px.
     */
    private static final float RESISTANCE = 1.8f;
    /**
     * 50 dp in pixels, for example 100 px at density 2. Both the header height and the footer
     * padding must reach this on release to refresh or load, the header is held at this height
     * while refreshing, and the footer text row is this tall.
     */
    private final int triggerHeight;
    private final TextView headerText, footerText;
    private final LinearLayout footer;
    private IXListViewListener listener;
    private boolean enableRefresh = true, enableLoad = false;
    /**
     * Cleared only by stopRefresh or stopLoadMore, or by setPullLoadEnable for loading; while set,
     * touch moves no longer pull that end.
     */
    private boolean refreshing, loading;
    private String releaseText = "松开刷新数据";
    /**
     * -1 means no gesture is in progress; each move is measured from the previous event's raw Y,
     * not from the down point.
     */
    private float lastY = -1;
    private int headerHeight, footerPull;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        headerText = text(context);
        // The header text row starts at zero height, so the header takes no space until it is
        // pulled.
        headerText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        LinearLayout header = new LinearLayout(context);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.addView(headerText);
        // Added as not selectable and with no data, so it never counts as a selectable list item.
        addHeaderView(header, null, false);
        setHeaderDividersEnabled(false);
        footerText = text(context);
        footerText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, triggerHeight));
        // Hidden until setPullLoadEnable(true) shows it.
        footerText.setVisibility(GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer = new LinearLayout(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.addView(footerText);
        addFooterView(footer, null, false);
    }

    private static TextView text(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.GRAY);
        return v;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enableRefresh = enable;
        if (!enable) {
            // Collapses an open header at once; a refresh already running keeps its refreshing
            // flag.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enableLoad = enable;
        // Resets the load state outright, so a later stopLoadMore for a load already running finds
        // nothing to end.
        loading = false;
        footerText.setText("查看更多");
        footerText.setVisibility(enable ? VISIBLE : GONE);
        setFooterPull(0);
    }

    /** Text shown when a release would refresh (default "松开刷新数据"). */
    public void setGetHistoryData(String text) {
        releaseText = text;
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so calling it twice, or before any refresh,
        // leaves an open pull as it is.
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerText.setText("查看更多");
        }
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0. The label checks refreshing first, then the threshold: with
        // triggerHeight 100, a height of 99 gets the pull text and 100 gets releaseText.
        headerHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = headerText.getLayoutParams();
        lp.height = headerHeight;
        headerText.setLayoutParams(lp);
        headerText.setText(refreshing ? "正在加载..." : headerHeight >= triggerHeight ? releaseText : "下拉刷新");
    }

    private void setFooterPull(int pull) {
        footerPull = Math.max(0, pull);
        // The pull is shown as bottom padding on the footer container, growing empty space below
        // the footer row.
        footer.setPadding(0, 0, 0, footerPull);
        // The label follows the threshold only while loading is enabled and idle, so the loading
        // text stays in place during a load.
        if (!loading && enableLoad) {
            footerText.setText(footerPull >= triggerHeight ? "松开载入更多" : "查看更多");
        }
    }

    private void startLoadMore() {
        // One load at a time; a footer tap while loading is disabled or already running is
        // ignored.
        if (loading || !enableLoad) {
            return;
        }
        loading = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no preceding down gets dy 0 for this event and becomes the new
                // starting point.
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Refresh is checked first and only at the top of the list. Once the header is
                // open, moves in either direction resize it, so dragging up closes it before the
                // list scrolls. For example, dy 36 adds 20 px. setSelection(0) keeps the header in
                // view.
                if (enableRefresh && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
                    setHeaderHeight(headerHeight + (int) (dy / RESISTANCE));
                    setSelection(0);
                } else if (enableLoad && !loading && getLastVisiblePosition() == getCount() - 1 && (footerPull > 0 || dy < 0)) {
                    setFooterPull(footerPull - (int) (dy / RESISTANCE));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Cancel is handled like up. A header at or past triggerHeight starts the refresh
                // and snaps to exactly that height; a shorter one collapses.
                if (headerHeight > 0 && !refreshing) {
                    if (enableRefresh && headerHeight >= triggerHeight) {
                        refreshing = true;
                        setHeaderHeight(triggerHeight);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (footerPull > 0) {
                    // Read before setFooterPull(0), which zeroes footerPull.
                    boolean load = footerPull >= triggerHeight;
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    }
                }
                break;
        }
        // Every event still reaches ListView, so scrolling and item clicks keep working alongside
        // the pulls.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
