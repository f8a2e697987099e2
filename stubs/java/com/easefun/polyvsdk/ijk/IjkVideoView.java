// Stand-in for the Polyv video SDK's IjkVideoView: no video renderer or Polyv cloud can be had here, so it plays
// nothing; it "prepares" a vid on the main looper as a clip of a fixed nominal length, plays it to its completion,
// tracks play state, position, brightness, volume and gestures.
package com.easefun.polyvsdk.ijk;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.easefun.polyvsdk.Video;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends View {
    public interface Click { void callback(boolean start, boolean end); }
    public interface LeftUp { void callback(boolean start, boolean end); }
    public interface LeftDown { void callback(boolean start, boolean end); }
    public interface RightUp { void callback(boolean start, boolean end); }
    public interface RightDown { void callback(boolean start, boolean end); }
    public interface SwipeLeft { void callback(boolean start, boolean end); }
    public interface SwipeRight { void callback(boolean start, boolean end); }

    public interface OnPlayPauseListener {
        void onPlay();
        void onPause();
        void onCompletion();
    }

    public interface OnVideoPlayErrorLisener {
        boolean onVideoPlayError(ErrorReason errorReason);
    }

    public static class ErrorReason {
        public enum ErrorType {
            M3U8_LINK_NUM_ERROR, MP4_LINK_NUM_ERROR, OUT_FLOW, TIMEOUT_FLOW, CHANGE_EQUAL_BITRATE,
            CAN_NOT_CHANGE_BITRATE, HLS_SPEED_TYPE_NULL, CAN_NOT_CHANGE_HLS_SPEED, CHANGE_EQUAL_HLS_SPEED,
            USER_TOKEN_ERROR, VID_ERROR, VIDEO_NULL, VIDEO_STATUS_ERROR, M3U8_15X_LINK_NUM_ERROR, NOT_LOCAL_VIDEO,
            LOCAL_VIEWO_ERROR, BITRATE_ERROR, QUESTION_JSON_ERROR, QUESTION_JSON_PARSE_ERROR, NOT_PERMISSION,
            HLS_15X_URL_ERROR, HLS_15X_ERROR, HLS_15X_INDEX_EMPTY, START_ERROR, LOADING_VIDEO_ERROR
        }

        private final ErrorType type;

        ErrorReason(ErrorType type) {
            this.type = type;
        }

        public ErrorType getType() {
            return type;
        }
    }

    private static final int DURATION = 5000; // the real length comes from the video cloud, which can't be had
    private static final Map<String, Integer> lastPositions = new HashMap<>();
    /**
     * In this stub, listeners are handed this empty IMediaPlayer, where the SDK's view hands them
     * its working player.
     */
    private final IMediaPlayer player = new IMediaPlayer() { };
    private String vid;
    private boolean prepared, playing, targetPlaying, needGesture, autoContinue;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int position, brightness = -1;
    private long playingSince;
    private View bufferingIndicator;
    private IjkBaseMediaController mediaController;
    private OnPreparedListener onPreparedListener;
    private OnPlayPauseListener onPlayPauseListener;
    private OnVideoPlayErrorLisener onVideoPlayErrorLisener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private Click click;
    private LeftUp leftUp;
    private LeftDown leftDown;
    private RightUp rightUp;
    private RightDown rightDown;
    private SwipeLeft swipeLeft;
    private SwipeRight swipeRight;
    private float lastX, lastY, downX, downY;
    private int gesture; // 0 none, 1 horizontal, 2 vertical
    private boolean gestureStart;

    private final Runnable prepare = new Runnable() {
        @Override
        public void run() {
            prepared = true;
            Integer last = lastPositions.get(vid);
            position = autoContinue && last != null ? last : 0;
            if (bufferingIndicator != null) bufferingIndicator.setVisibility(GONE);
            if (onPreparedListener != null) onPreparedListener.onPrepared(player);
            if (targetPlaying) start();
        }
    };

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            position = DURATION;
            playing = targetPlaying = false;
            if (onPlayPauseListener != null) onPlayPauseListener.onCompletion();
        }
    };

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setOpenTeaser(boolean open) { }

    public void setOpenAd(boolean open) { }

    public void setOpenSRT(boolean open) { }

    /**
     * Empty in this stub, which draws no video; the SDK's view resizes its picture to the chosen
     * layout.
     */
    public void setVideoLayout(int layout) { }

    public void setNeedGestureDetector(boolean need) {
        needGesture = need;
    }

    public void setAutoContinue(boolean autoContinue) {
        this.autoContinue = autoContinue;
    }

    /**
     * In this stub isMustFromLocal and speedType are ignored: any non-empty vid prepares the same
     * way whether or not a downloaded copy exists, unlike the SDK's view.
     */
    public void setVid(String vid, boolean isMustFromLocal, Video.HlsSpeedType speedType) {
        release();
        this.vid = vid;
        if (TextUtils.isEmpty(vid)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportError(ErrorReason.ErrorType.VID_ERROR);
                }
            });
            return;
        }
        targetPlaying = true;
        if (bufferingIndicator != null) bufferingIndicator.setVisibility(VISIBLE);
        handler.post(prepare);
    }

    private void reportError(ErrorReason.ErrorType type) {
        boolean handled = onVideoPlayErrorLisener != null && onVideoPlayErrorLisener.onVideoPlayError(new ErrorReason(type));
        if (!handled && onErrorListener != null) onErrorListener.onError(player, 1, 0);
    }

    public void start() {
        targetPlaying = true;
        if (!prepared || playing) return;
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(complete, DURATION - position);
        if (onPlayPauseListener != null) onPlayPauseListener.onPlay();
    }

    public void pause() {
        targetPlaying = false;
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(complete);
        if (onPlayPauseListener != null) onPlayPauseListener.onPause();
    }

    public void pause(boolean isFromUser) {
        pause();
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return playing ? Math.min(DURATION, position + (int) (SystemClock.uptimeMillis() - playingSince)) : position;
    }

    public int getDuration() {
        return prepared ? DURATION : 0;
    }

    public void seekTo(int msec) {
        position = Math.max(0, Math.min(DURATION, msec));
        playingSince = SystemClock.uptimeMillis();
        if (playing) {
            handler.removeCallbacks(complete);
            handler.postDelayed(complete, DURATION - position);
        }
    }

    private void release() {
        handler.removeCallbacksAndMessages(null);
        if (prepared && vid != null) lastPositions.put(vid, getCurrentPosition() < DURATION ? getCurrentPosition() : 0);
        prepared = playing = targetPlaying = false;
        position = 0;
    }

    public void stopPlayback() {
        release();
        if (mediaController != null) mediaController.hide();
    }

    public void destroy() {
        release();
        onPreparedListener = null;
        onPlayPauseListener = null;
        onVideoPlayErrorLisener = null;
        onErrorListener = null;
    }

    public void setMediaController(IjkBaseMediaController controller) {
        mediaController = controller;
    }

    public int getBrightness() {
        if (brightness < 0) {
            brightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255;
        }
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        if (getContext() instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
            lp.screenBrightness = brightness / 100f;
            ((Activity) getContext()).getWindow().setAttributes(lp);
        }
    }

    private AudioManager audio() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getVolume() {
        AudioManager am = audio();
        return am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / Math.max(1, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    public void setVolume(int volume) {
        AudioManager am = audio();
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!needGesture) return super.onTouchEvent(e);
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                gesture = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (gesture == 0 && Math.hypot(x - downX, y - downY) > slop) {
                    gesture = Math.abs(x - downX) > Math.abs(y - downY) ? 1 : 2;
                    gestureStart = true;
                }
                if (gesture != 0 && (x != lastX || y != lastY)) {
                    fire(x - lastX, y - lastY, gestureStart, false);
                    gestureStart = false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (gesture == 0) {
                    if (click != null) click.callback(true, true);
                } else {
                    fire(x - downX, y - downY, false, true);
                }
                gesture = 0;
                return true;
        }
        return true;
    }

    private void fire(float dx, float dy, boolean start, boolean end) {
        if (gesture == 1) {
            if (dx < 0 && swipeLeft != null) swipeLeft.callback(start, end);
            if (dx > 0 && swipeRight != null) swipeRight.callback(start, end);
        } else if (downX < getWidth() / 2f) {
            if (dy < 0 && leftUp != null) leftUp.callback(start, end);
            if (dy > 0 && leftDown != null) leftDown.callback(start, end);
        } else {
            if (dy < 0 && rightUp != null) rightUp.callback(start, end);
            if (dy > 0 && rightDown != null) rightDown.callback(start, end);
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }

    public void setOnPlayPauseListener(OnPlayPauseListener l) { onPlayPauseListener = l; }

    public void setOnVideoPlayErrorLisener(OnVideoPlayErrorLisener l) { onVideoPlayErrorLisener = l; }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) { onErrorListener = l; }

    public void setClick(Click c) { click = c; }

    public void setLeftUp(LeftUp l) { leftUp = l; }

    public void setLeftDown(LeftDown l) { leftDown = l; }

    public void setRightUp(RightUp l) { rightUp = l; }

    public void setRightDown(RightDown l) { rightDown = l; }

    public void setSwipeLeft(SwipeLeft l) { swipeLeft = l; }

    public void setSwipeRight(SwipeRight l) { swipeRight = l; }
}
