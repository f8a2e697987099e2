/*
 * Builds a cover for the player: a centre-cropped banner with a play button in the middle. It goes
 * into a caller-given container, which it empties on construction and then shows or hides. show
 * sizes the container to the anchor, loads the banner and brings the container forward. The start
 * button only forwards the tap to the callback; hiding the cover is left to hide.
 */
package com.cynolor.kquestions.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynolor.kquestions.application.KQApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Cover shown over the player before the first play: the lesson banner with a start button in
 * the middle. It lives in the given container, which it shows and hides.
 */
public class PolyvPlayerFirstStartView extends FrameLayout {
    /**
     * Owned by this view from construction: its earlier children are removed, and its visibility
     * is set by show and hide.
     */
    private final LinearLayout container;
    private final String bannerURL;
    private final ImageView banner;
    private Callback callback;

    public PolyvPlayerFirstStartView(Context context, LinearLayout container, String bannerURL) {
        super(context);
        this.container = container;
        this.bannerURL = bannerURL;
        banner = new ImageView(context);
        banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(banner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView start = new ImageView(context);
        start.setImageResource(android.R.drawable.ic_media_play);
        // Converts 56dp to pixels for the start button's square size.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(start, new LayoutParams(size, size, Gravity.CENTER));
        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setCallback are ignored.
                if (callback != null) {
                    callback.onClickStart();
                }
            }
        });
        // Empties the container so that this cover is its only child.
        container.removeAllViews();
        container.addView(this, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The container stays hidden until show is called.
        container.setVisibility(GONE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Covers the anchor (the video container) with the banner of video vid. */
    public void show(View anchor, String vid) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // Skipped when the anchor has not been laid out yet (width 0) or the container has no
        // layout params; the size is then left as it is.
        if (lp != null && anchor.getWidth() > 0) {
            lp.width = anchor.getWidth();
            lp.height = anchor.getHeight();
            container.setLayoutParams(lp);
        }
        if (!TextUtils.isEmpty(bannerURL)) {
            // KQApplication adjusts the URL for the anchor's width before loading. An empty banner
            // URL leaves the image blank.
            ImageLoader.getInstance().displayImage(KQApplication.getInstance().getWindowWidthByUrl(bannerURL, anchor.getWidth()), banner, KQApplication.getOptions());
        }
        container.setVisibility(VISIBLE);
        // Brings the container above its siblings, such as the video, within its parent.
        container.bringToFront();
    }

    public void hide() {
        container.setVisibility(GONE);
    }

    public interface Callback {
        void onClickStart();
    }
}
