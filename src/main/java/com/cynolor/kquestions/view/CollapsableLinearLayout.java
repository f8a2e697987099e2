/*
 * Shows and hides a LinearLayout by animating its layout height with a single ValueAnimator; the
 * public expanded flag holds the open state. toggle chooses a direction from the flag. Both
 * directions set the flag and the arrow rotation at once, then animateHeight runs the change. At
 * the end, finish restores wrap_content, sets VISIBLE or GONE and calls the listener.
 */
package com.cynolor.kquestions.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynolor.kquestions.utils.ViewUtil;

/**
 * A group's child list that opens and closes with a height animation. The toggle view (the
 * arrow) points down while closed and is turned over while open.
 */
public class CollapsableLinearLayout extends LinearLayout {
    public static int EXPAND_TIME = 300;
    public static int COLLAPSE_TIME = 300;
    /**
     * Flipped when a toggle starts, not when it ends, so a quick second toggle reverses direction.
     */
    public boolean expanded = false;
    private View toggleView;
    private ValueAnimator animator;

    public CollapsableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggleView(View toggleView) {
        this.toggleView = toggleView;
    }

    public void expand() {
        expand(null);
    }

    public void toggle(ToggleLinstener linstener) {
        if (expanded) {
            collapse(linstener);
        } else {
            expand(linstener);
        }
    }

    private void expand(final ToggleLinstener linstener) {
        expanded = true;
        if (toggleView != null) {
            toggleView.setRotation(180);
        }
        // A visible view, possibly mid-collapse, animates from its current height; a hidden one
        // starts at 0.
        int from = getVisibility() == VISIBLE ? getHeight() : 0;
        setVisibility(VISIBLE);
        View parent = (View) getParent();
        // Falls back to the parent's width when this view has not been laid out, for example while
        // GONE.
        int width = getWidth() > 0 ? getWidth() : (parent != null ? parent.getWidth() : 0);
        if (width == 0) {
            // Not laid out yet: just show at full height.
            animateHeight(-1, -1, 0, linstener);
            return;
        }
        animateHeight(from, ViewUtil.measure(this, width), EXPAND_TIME, linstener);
    }

    private void collapse(final ToggleLinstener linstener) {
        expanded = false;
        if (toggleView != null) {
            toggleView.setRotation(0);
        }
        // The view stays VISIBLE while shrinking; only finish sets GONE.
        animateHeight(getHeight(), 0, COLLAPSE_TIME, linstener);
    }

    /**
     * Animates the height from one value to another, then leaves it at wrap_content (hidden when
     * closed) and reports the end. from < 0 means no animation.
     */
    private void animateHeight(int from, int to, int duration, final ToggleLinstener linstener) {
        if (animator != null) {
            // Cancelling sets the old listener's flag before its end callback, so the old finish
            // cannot override the new direction.
            animator.cancel();
        }
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (from < 0 || lp == null) {
            finish(lp, linstener);
            return;
        }
        animator = ValueAnimator.ofInt(from, to).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // Each frame writes into the shared LayoutParams and reapplies them to request a
                // new layout.
                lp.height = (Integer) a.getAnimatedValue();
                setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!cancelled) {
                    finish(lp, linstener);
                }
            }
        });
        animator.start();
    }

    private void finish(ViewGroup.LayoutParams lp, ToggleLinstener linstener) {
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(lp);
        }
        setVisibility(expanded ? VISIBLE : GONE);
        if (linstener != null) {
            linstener.onFinish();
        }
    }

    public interface ToggleLinstener {
        void onFinish();
    }
}
