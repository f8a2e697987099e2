package com.cynolor.kquestions.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * Holds the video; whenever the container is resized (portrait or full screen), the video view is
 * resized to fill it.
 */
public class VideoViewContainer extends RelativeLayout {
    private IjkVideoView videoView;

    public VideoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (videoView != null) {
            final ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            // Only a real size change is applied, which avoids a layout loop.
            if (lp != null && (lp.width != w || lp.height != h)) {
                lp.width = w;
                lp.height = h;
                // A layout request from inside layout is not honoured until the next pass, so it is posted.
                post(new Runnable() {
                    @Override
                    public void run() {
                        videoView.setLayoutParams(lp);
                    }
                });
            }
        }
    }
}
