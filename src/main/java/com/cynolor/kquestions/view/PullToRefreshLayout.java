/*
 * Turns vertical drags on the first child into pull-to-refresh and pull-to-load gestures by taking
 * them over in dispatchTouchEvent. A pull starts when the drag begins at an edge the child cannot
 * scroll past. The child and the matching hint are then moved through translation at half the
 * finger's travel. On release the content either springs back or, past hintHeight, parks at
 * hintHeight, sets busy and calls the listener. busy blocks new pulls until refreshFinish, which
 * shows the result text and animates the content back to 0.
 */
package com.cynolor.kquestions.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Pull-down-to-refresh / pull-up-to-load container around one scrolling child (the layout's
 * first child). Dragging the child past its top (or bottom) edge moves it and shows a hint
 * built in code; releasing past the hint's height calls onRefresh (or onLoadMore) and holds the
 * hint until refreshFinish.
 */
public class PullToRefreshLayout extends RelativeLayout {
    /**
     * Result codes for refreshFinish; any value other than SUCCEED counts as a failure.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    /**
     * The content moves 1/RESISTANCE of the finger's travel, so a 120 px drag moves it 60 px.
     */
    private static final float RESISTANCE = 2f;
    private OnRefreshListener listener;
    private View content;
    private TextView head, foot;
    /**
     * 60dp in pixels, used as both the hint height and the release threshold.
     */
    private final int hintHeight;
    private boolean canDown = true, canUp = true;
    /**
     * pulling means this layout owns the current gesture; busy means a refresh or load is running
     * until refreshFinish.
     */
    private boolean pulling, busy;
    /**
     * offset is the content's current displacement in pixels: positive when pulled down, negative
     * when pulled up.
     */
    private float lastY, offset;
    private ValueAnimator animator;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintHeight = (int) (60 * getResources().getDisplayMetrics().density);
        head = hint(ALIGN_PARENT_TOP);
        foot = hint(ALIGN_PARENT_BOTTOM);
    }

    private TextView hint(int rule) {
        TextView v = new TextView(getContext());
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.GRAY);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, hintHeight);
        lp.addRule(rule);
        v.setLayoutParams(lp);
        // Stays invisible until setOffset moves the content in this hint's direction.
        v.setVisibility(INVISIBLE);
        return v;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the hints are added, because adding them at index 0 pushes the content
        // away from index 0.
        content = getChildAt(0);
        // Index 0 puts the hints behind the content in drawing order.
        addView(head, 0);
        addView(foot, 0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Whether pulling up (load more) is allowed. */
    public void disableUp(boolean enable) {
        // Takes effect from the next drag; a load already running carries on.
        canUp = enable;
    }

    /** Whether pulling down (refresh) is allowed. */
    public void disableDown(boolean enable) {
        // Takes effect from the next drag; a refresh already running carries on.
        canDown = enable;
    }

    /** Ends a refresh or load: shows the result and moves the content back. */
    public void refreshFinish(int result) {
        // Only a running refresh or load gets a result text, and the sign of offset at this moment
        // chooses the hint to write to.
        if (busy) {
            busy = false;
            String text = result == SUCCEED ? (offset > 0 ? "刷新成功" : "加载成功") : (offset > 0 ? "刷新失败" : "加载失败");
            (offset > 0 ? head : foot).setText(text);
        }
        // During a drag the content stays where the finger holds it, and release decides where it
        // goes.
        if (!pulling) {
            scrollTo(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before inflation finishes there is no content, so touches pass through unchanged.
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // A pull can only start from rest, with no refresh pending and no offset left from
                // an animation.
                if (!pulling && !busy && offset == 0) {
                    // canScrollVertically(-1) is false when the child is at its top, so a downward
                    // move there starts a refresh pull.
                    boolean down = dy > 0 && canDown && !content.canScrollVertically(-1);
                    boolean up = dy < 0 && canUp && !content.canScrollVertically(1);
                    if (down || up) {
                        pulling = true;
                        if (animator != null) {
                            animator.cancel();
                        }
                        // Sends the children a CANCEL, so a list does not treat the drag as a tap
                        // or a scroll once this layout takes over.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (pulling) {
                    // For example, with offset 40 and the finger moving 30 px down, next = 40 + 15
                    // = 55.
                    float next = offset + dy / RESISTANCE;
                    // The drag cannot cross back over the resting position.
                    setOffset(offset > 0 || (offset == 0 && dy > 0) ? Math.max(0, next) : Math.min(0, next));
                    // Consumed, so the children see nothing more of this gesture.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void release() {
        // Needs a full hintHeight of pull and a listener; otherwise the content springs back.
        if (Math.abs(offset) >= hintHeight && listener != null) {
            busy = true;
            boolean refresh = offset > 0;
            // Parks at exactly hintHeight so the hint stays fully in view while the work runs.
            scrollTo(refresh ? hintHeight : -hintHeight);
            (refresh ? head : foot).setText(refresh ? "正在刷新..." : "正在加载...");
            if (refresh) {
                listener.onRefresh(this);
            } else {
                listener.onLoadMore(this);
            }
        } else {
            scrollTo(0);
        }
    }

    private void scrollTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // Animates from the current offset, so an interrupted animation carries on smoothly; it
        // lasts 200 ms.
        animator = ValueAnimator.ofFloat(offset, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Float) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        content.setTranslationY(offset);
        // The hints sit one hintHeight above and below the content, so each slides in right behind
        // the content's edge.
        head.setTranslationY(offset - hintHeight);
        foot.setTranslationY(offset + hintHeight);
        head.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        foot.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        // The prompt texts change only while the finger drives the offset, not during animations
        // or a running refresh.
        if (!busy && pulling) {
            boolean ready = Math.abs(offset) >= hintHeight;
            head.setText(ready ? "释放立即刷新" : "下拉刷新");
            foot.setText(ready ? "释放立即加载" : "上拉加载更多");
        }
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
