/*
 * Bottom control bar for an IjkVideoView, built wholly in code and placed over the video by
 * setAnchorView. show and hide manage two handler tasks. One refreshes the button, seek bar and
 * time text every second while the bar is visible; the other hides the bar after SHOW_TIME. The
 * seek bar uses a 0–1000 scale that is mapped to milliseconds through the video's duration.
 * isFinish is set by setProgressMax at the end of playback; the next play then seeks to the start,
 * and progress updates pause until playback runs again or a drag ends.
 */
package com.cynolor.kquestions.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkBaseMediaController;
import com.easefun.polyvsdk.ijk.IjkVideoView;

import java.util.Locale;

/**
 * Control bar at the bottom of the video: play/pause, progress with position and duration, and
 * the full-screen switch. Shown for a few seconds on each toggleVisiblity, built in code.
 */
public class MediaController extends IjkBaseMediaController {
    /**
     * Milliseconds the bar stays up after show before hideRunnable hides it.
     */
    private static final int SHOW_TIME = 3000;
    /** Set once playback has reached the end; a play press then starts from the beginning. */
    public boolean isFinish = false;
    private IjkVideoView videoView;
    /**
     * True by default, so the video follows the drag; false seeks once, on release.
     */
    private boolean instantSeeking = true;
    /**
     * Set while the thumb is held, so updateProgress does not move it from under the finger.
     */
    private boolean dragging;
    private OnBoardChangeListener onBoardChangeListener;
    private OnUpdateStartNow onUpdateStartNow;
    private final ImageView playBtn;
    private final SeekBar seekBar;
    private final TextView timeText, fullBtn;
    /**
     * Created on the constructing thread, so both runnables run on that thread's looper.
     */
    private final Handler handler = new Handler();

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Re-posts itself every second only while the bar is visible; hide removes it, which ends the
     * loop.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Also ends the loop if the bar was made invisible by something other than hide.
            if (getVisibility() == VISIBLE) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /** isUsePreNext asks for previous/next buttons; the bar has none. */
    public MediaController(Context context, boolean isUsePreNext) {
        super(context);
        // Converts 8dp to pixels for the bar's padding and the full-screen button's left gap.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Semi-transparent black (alpha 0x99), so the video shows through the bar.
        bar.setBackgroundColor(0x99000000);
        bar.setPadding(pad, pad, pad, pad);
        playBtn = new ImageView(context);
        playBtn.setImageResource(android.R.drawable.ic_media_play);
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playOrPause();
            }
        });
        bar.addView(playBtn);
        seekBar = new SeekBar(context);
        // 1000 steps; updateProgress and the seek listener convert between steps and milliseconds
        // with the duration.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // Zero width with weight 1 gives the seek bar whatever width the button and the texts
        // leave.
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        bar.addView(timeText);
        fullBtn = new TextView(context);
        fullBtn.setTextColor(Color.WHITE);
        fullBtn.setPadding(pad, 0, 0, 0);
        fullBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBoardChangeListener == null) {
                    return;
                }
                // Landscape calls onLandscape and any other orientation calls onPortrait; the
                // listener decides what to do.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    onBoardChangeListener.onLandscape();
                } else {
                    onBoardChangeListener.onPortrait();
                }
            }
        });
        bar.addView(fullBtn);
        addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Starts hidden, and the first toggleVisiblity shows it.
        setVisibility(GONE);
    }

    public void setIjkVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    /** Puts the bar over the bottom of the anchor, inside the anchor's parent. */
    @Override
    public void setAnchorView(View view) {
        // The anchor must already sit in a ViewGroup, because the cast and the loop below rely on
        // it.
        ViewGroup parent = (ViewGroup) view.getParent();
        // A controller from an earlier inintVideo on the same player is dropped.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (parent.getChildAt(i) instanceof MediaController) {
                // The loop counts down, so removing a child does not shift the indexes still to be
                // visited.
                parent.removeViewAt(i);
            }
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lines up the bar's bottom edge with the anchor's, finding the anchor by its id.
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, view.getId());
        parent.addView(this, lp);
    }

    /** Whether seeking follows the drag, or happens only when the drag ends. */
    public void setInstantSeeking(boolean instantSeeking) {
        this.instantSeeking = instantSeeking;
    }

    public void showQuanPing(boolean show) {
        fullBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnBoardChangeListener(OnBoardChangeListener l) {
        onBoardChangeListener = l;
    }

    public void setOnUpdateStartNow(OnUpdateStartNow l) {
        onUpdateStartNow = l;
    }

    public void toggleVisiblity() {
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    private void show() {
        setVisibility(VISIBLE);
        // Draws the bar above its siblings, such as the video view.
        bringToFront();
        // The label is chosen from the current orientation each time the bar appears, because the
        // orientation may have changed while it was hidden.
        fullBtn.setText(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "退出全屏" : "全屏");
        // Removing before posting keeps a single progress loop running, however often show is
        // called.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        // Restarts the countdown, so each show or interaction gives another full SHOW_TIME.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, SHOW_TIME);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideRunnable);
    }

    /** Playback ended: the bar shows the full length and the play button. */
    public void setProgressMax() {
        isFinish = true;
        // Jumps straight to the maximum of 1000 instead of computing it from the position.
        seekBar.setProgress(seekBar.getMax());
        playBtn.setImageResource(android.R.drawable.ic_media_play);
        if (videoView != null) {
            // Both halves use the duration, so the text reads, for example, "05:30/05:30".
            timeText.setText(time(videoView.getDuration()) + "/" + time(videoView.getDuration()));
        }
    }

    /** Play or pause; the choice is reported, so the next prepare starts playing or waits likewise. */
    private void playOrPause() {
        if (videoView == null) {
            return;
        }
        // Decided from the player's current state, not from the button icon.
        boolean play = !videoView.isPlaying();
        if (play) {
            // On a replay after the end the video seeks to 0; the flag stays set until a seek-bar
            // drag ends.
            if (isFinish) {
                videoView.seekTo(0);
            }
            videoView.start();
        } else {
            videoView.pause();
        }
        if (onUpdateStartNow != null) {
            onUpdateStartNow.onUpdate(play);
        }
        // Re-shows the bar, which restarts the hide countdown and refreshes the icon at once.
        show();
    }

    private void updateProgress() {
        // While a drag is in progress, the seek listener owns the thumb and the time text.
        if (videoView == null || dragging) {
            return;
        }
        playBtn.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // After the end, keeps the full bar that setProgressMax set instead of the player's
        // reported position.
        if (isFinish && !videoView.isPlaying()) {
            return;
        }
        int pos = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        // Long arithmetic keeps 1000 * pos within range past about 35 minutes. For example, pos
        // 90000 of duration 360000 gives 250, and a zero duration shows 0.
        seekBar.setProgress(duration > 0 ? (int) (1000L * pos / duration) : 0);
        timeText.setText(time(pos) + "/" + time(duration));
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser && videoView != null) {
                // Maps the steps back to milliseconds: progress 250 of a 360000 ms video gives
                // 90000 ms (01:30).
                int target = (int) ((long) videoView.getDuration() * progress / 1000);
                // The time text follows the thumb even when the seek waits for release.
                timeText.setText(time(target) + "/" + time(videoView.getDuration()));
                if (instantSeeking) {
                    videoView.seekTo(target);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            dragging = true;
            // Keeps the bar up during the drag; show in onStopTrackingTouch starts the countdown
            // again.
            handler.removeCallbacks(hideRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            if (!instantSeeking && videoView != null) {
                // A deferred seek uses the thumb's final position.
                videoView.seekTo((int) ((long) videoView.getDuration() * bar.getProgress() / 1000));
            }
            // Ending any drag clears the finished state, so progress updates and play continue
            // from the new spot.
            isFinish = false;
            show();
        }
    };

    private static String time(int ms) {
        // Negative input is clamped to 0, and minutes are not split into hours: 3725000 ms gives
        // "62:05".
        int s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public interface OnBoardChangeListener {
        void onPortrait();

        void onLandscape();
    }

    public interface OnUpdateStartNow {
        void onUpdate(boolean isStartNow);
    }
}
