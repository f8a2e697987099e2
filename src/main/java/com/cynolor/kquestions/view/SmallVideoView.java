/*
 * Wraps a Polyv IjkVideoView in a compact player with a first-start cover, a media controller,
 * gesture controls and error dialogs. Both constructors inflate the layout and register error
 * listeners; inintVideo then stores the video id, width, activity and banner and calls initVideo,
 * which sizes the container, configures playback, attaches the controller and wires gestures.
 * Playback is paused behind the cover when the player is prepared, unless the controller has set
 * startNow. Error messages travel through a Handler that shows a dialog. inintVideo must run
 * before any method that uses mediaController, and stop leaves videoView null, so nothing else may
 * be called after it.
 */
package com.cynolor.kquestions.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.easefun.polyvsdk.util.ScreenTool;
import com.cynolor.kquestions.R;
import com.cynolor.kquestions.utils.PermissionsRequestUtil;
import com.cynolor.kquestions.utils.Utils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SmallVideoView extends RelativeLayout {
    // 设为只横屏播放视频
    private boolean onlyLandscape = false;
    Activity act;
    /**
     * 进度条
     */
    ProgressBar progressBar = null;

    /**
     * 视频View
     */
    private IjkVideoView videoView = null;
    /**
     * 播放开始前的视图
     */
    private PolyvPlayerFirstStartView playerFirstStartView = null;
    /**
     * 快进的时间
     */
    private int fastForwardPos = 0;

    private MediaController mediaController = null;

    // 视频播放容器
    private VideoViewContainer videoViewContainer = null;

    /**
     * 是否立即开始播放
     */
    private boolean startNow = false;

    /**
     * w comes from inintVideo; adjusted_h is computed from it in initVideo and reused by
     * changeToPortrait to restore the small size.
     */
    int w = 0;
    int h = 0;

    int adjusted_h = 0;

    private String bannerURL;

    /**
     * 是否显示全屏
     */
    private boolean showQuanPing = true;

    String TAG = SmallVideoView.class.getName();
    String vid;
    private LinearLayout firststartview_id;
    private Button mLeftBtn;
    private TextView mTitleTv;
    private PlayState playState;

    Context ctx;

    /**
     * The listener set here is told when playback completes.
     */
    public void setPlayState(PlayState playState) {
        this.playState = playState;
    }

    public interface PlayState {
        void onCompletion();
    }

    /**
     * Error listeners are registered here, before initVideo sets a vid, so failures from the first
     * load already reach the dialog.
     */
    public SmallVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        LayoutInflater.from(context).inflate(R.layout.video_small, this);
        videoView = (IjkVideoView) findViewById(R.id.videoview);
        firststartview_id = (LinearLayout) findViewById(R.id.firststartview_id);
        progressBar = (ProgressBar) findViewById(R.id.loadingprogress);

        videoViewContainer = (VideoViewContainer) findViewById(R.id.rl);

        setLinstener();

    }

    public SmallVideoView(Context context) {
        super(context);
        ctx = context;
        LayoutInflater.from(context).inflate(R.layout.video_small, this);
        videoView = (IjkVideoView) findViewById(R.id.videoview);
        firststartview_id = (LinearLayout) findViewById(R.id.firststartview_id);
        progressBar = (ProgressBar) findViewById(R.id.loadingprogress);

        videoViewContainer = (VideoViewContainer) findViewById(R.id.rl);
        setLinstener();
    }

    /**
     * Sets up the cover, size, playback options, controller and gestures; it relies on w, vid and
     * bannerURL already stored by inintVideo.
     */
    private void initVideo() {

        playerFirstStartView = new PolyvPlayerFirstStartView(ctx, firststartview_id, bannerURL);
        playerFirstStartView.setCallback(new PolyvPlayerFirstStartView.Callback() {

            @Override
            public void onClickStart() {
                // The cover's start button resumes the video paused in onPrepared and removes the
                // cover.
                videoView.start();
                playerFirstStartView.hide();
            }
        });


        // 初始化视频播放View的尺寸
        float ratio = 1.7857143F;// 宽高比
        // Height follows the fixed aspect ratio with ceiling rounding; w = 1080 gives 1080 /
        // 1.7857143 ≈ 604.8, so the container becomes 1080 × 605.
        adjusted_h = (int) Math.ceil(w / ratio);
        videoViewContainer.setLayoutParams(new RelativeLayout.LayoutParams(w,adjusted_h));
        videoView.setMediaBufferingIndicator(progressBar);

        // 打开页头尾 广告
        videoView.setOpenTeaser(true);
        videoView.setOpenAd(true);
        videoView.setOpenSRT(true);

        videoView.setNeedGestureDetector(true);

        // 1:显示视频时将保持视频的纵横比，以适应视图内部的边界。
        videoView.setVideoLayout(1);

        videoView.setAutoContinue(true);

        // 设置视频的播放速度
        videoView.setVid(vid, false, Video.HlsSpeedType.SPEED_1X);

        videoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Unless the controller has asked to start immediately, the prepared video is
                // paused and the cover is shown over the container until the user taps start.
                if (!startNow) {
                    videoView.pause(true);
                    playerFirstStartView.show(videoViewContainer, vid);
                }

            }
        });


        // A tap on the video toggles the controller; mediaController is assigned further down, but
        // this callback only fires after initVideo has finished.
        videoView.setClick(new IjkVideoView.Click() {

            @Override
            public void callback(boolean start, boolean end) {
                mediaController.toggleVisiblity();
            }
        });

        // 创建MediaController对象
        mediaController = new MediaController(ctx,false);
        // videoView对象设置mediaController控制器
        mediaController.setIjkVideoView(videoView);
        // mediaController控制器设置videoView播放
        mediaController.setAnchorView(videoView);
        mediaController.setInstantSeeking(false);
        videoView.setMediaController(mediaController);
        //是否显示全屏
        mediaController.showQuanPing(showQuanPing);
        videoViewContainer.setVideoView(videoView);

        // The controller's board events switch orientation: onPortrait moves to landscape and
        // onLandscape back to portrait, then the controller is hidden in both cases.
        mediaController.setOnBoardChangeListener(new MediaController.OnBoardChangeListener() {

            @Override
            public void onPortrait() {
                changeToLandscape();
                mediaController.hide();
            }

            @Override
            public void onLandscape() {
                changeToPortrait();
                mediaController.hide();
            }

        });

        settingTouch();
    }


    private void settingTouch() {
        // The controller reports whether playback should start immediately, which decides if the
        // next onPrepared pauses and shows the cover.
        mediaController.setOnUpdateStartNow(new MediaController.OnUpdateStartNow() {

            @Override
            public void onUpdate(boolean isStartNow) {
                startNow = isStartNow;
            }
        });

        videoView.setOnPlayPauseListener(new IjkVideoView.OnPlayPauseListener() {

            @Override
            public void onPlay() {
                // Resets the controller's finished flag whenever playback starts again.
                mediaController.isFinish = false;

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onCompletion() {
                // On completion the progress bar is pushed to its end before the outside listener
                // is told.
                mediaController.setProgressMax();
                if (playState != null) {
                    playState.onCompletion();
                }
            }
        });

        videoView.setLeftUp(new IjkVideoView.LeftUp() {
            @Override
            public void callback(boolean start, boolean end) {
                Log.d(TAG, String.format("LeftUp %b %b brightness %d", start, end, videoView.getBrightness()));
                // Each upward gesture on the left side adds 5 brightness, capped at 100; 98
                // becomes 103 and is cut to 100.
                int brightness = videoView.getBrightness() + 5;
                brightness = brightness > 100 ? 100 : brightness;
                videoView.setBrightness(brightness);
            }
        });

        videoView.setLeftDown(new IjkVideoView.LeftDown() {
            @Override
            public void callback(boolean start, boolean end) {
                Log.d(TAG, String.format("LeftDown %b %b brightness %d", start, end, videoView.getBrightness()));
                // Each downward gesture on the left side subtracts 5 brightness, with a floor of
                // 0.
                int brightness = videoView.getBrightness() - 5;
                brightness = brightness < 0 ? 0 : brightness;
                videoView.setBrightness(brightness);
            }
        });

        videoView.setRightUp(new IjkVideoView.RightUp() {
            @Override
            public void callback(boolean start, boolean end) {
                Log.d(TAG, String.format("RightUp %b %b volume %d", start, end, videoView.getVolume()));
                // Right-side gestures move volume in steps of 10 within 0 to 100; 95 plus 10 is
                // capped at 100.
                int volume = videoView.getVolume() + 10;
                volume = volume > 100 ? 100 : volume;
                videoView.setVolume(volume);
            }
        });

        videoView.setRightDown(new IjkVideoView.RightDown() {
            @Override
            public void callback(boolean start, boolean end) {
                Log.d(TAG, String.format("RightDown %b %b volume %d", start, end, videoView.getVolume()));
                int volume = videoView.getVolume() - 10;
                volume = volume < 0 ? 0 : volume;
                videoView.setVolume(volume);
            }
        });

        // The first callback of a swipe captures the current position, each callback before the
        // end moves the target back 10 s, and the final one clamps at 0, seeks and resets.
        // Starting at 60000 with two moves then end: 50000, 40000, seek to 40000. If the target
        // lands exactly on 0 mid-swipe, the next callback captures the current position again.
        videoView.setSwipeLeft(new IjkVideoView.SwipeLeft() {
            @Override
            public void callback(boolean start, boolean end) {
                Log.d(TAG, String.format("SwipeLeft %b %b", start, end));
                if (fastForwardPos == 0) {
                    fastForwardPos = videoView.getCurrentPosition();
                }
                if (end) {
                    fastForwardPos = fastForwardPos < 0 ? 0 : fastForwardPos;
                    videoView.seekTo(fastForwardPos);
                    fastForwardPos = 0;
                } else {
                    fastForwardPos -= 10000;
                }
            }
        });

        // Same scheme as the left swipe but forward by 10 s per callback, clamped to the video
        // duration at the end.
        videoView.setSwipeRight(new IjkVideoView.SwipeRight() {
            @Override
            public void callback(boolean start, boolean end) {
                Log.d(TAG, String.format("SwipeRight %b %b", start, end));
                if (fastForwardPos == 0) {
                    fastForwardPos = videoView.getCurrentPosition();
                }
                if (end) {
                    fastForwardPos = fastForwardPos > videoView.getDuration() ? videoView.getDuration() : fastForwardPos;
                    videoView.seekTo(fastForwardPos);
                    fastForwardPos = 0;
                } else {
                    fastForwardPos += 10000;
                }
            }
        });
    }

    /**
     * Stores the playback parameters and builds the player; the ctx passed here replaces the
     * constructor's context, including for the error dialogs.
     */
    public void inintVideo(String vid, int w, int h, final Activity activity, Context ctx, String bannerURL) {
        this.w = w;
        this.vid = vid;
        act = activity;
        this.ctx = ctx;
        this.h = h;
        this.bannerURL = bannerURL;
        initVideo();
    }

    /**
     * Same as the other overload but also sets whether the controller shows its full-screen
     * control.
     */
    public void inintVideo(String vid, int w, int h, final Activity activity, Context ctx, String bannerURL, boolean showQuanPing) {
        this.w = w;
        this.vid = vid;
        act = activity;
        this.ctx = ctx;
        this.h = h;
        this.bannerURL = bannerURL;
        this.showQuanPing = showQuanPing;
        initVideo();
    }

    /**
     * Requests permissions through the helper with request code 2 when a local file fails to play;
     * neither callback does anything here.
     */
    private void checkPermis() {
        PermissionsRequestUtil permiss = PermissionsRequestUtil.newInstants(act, new PermissionsRequestUtil.RequestPremissionCallBack() {

            @Override
            public void success() {

            }

            @Override
            public void fiald() {

            }
        });
        permiss.requestPremissions(2);
    }

    /**
     * Landscape mode sizes the container to the screen size reported by ScreenTool, with the
     * status bar height taken off the height.
     */
    public void changeToLandscape() {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        int[] wh = ScreenTool.getNormalWH(act);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(wh[0], wh[1]-Utils.getStatusBarHeight(ctx));
        videoViewContainer.setLayoutParams(p);

    }

    /**
     * Portrait mode restores the w × adjusted_h size from initVideo and hides the controller.
     */
    public void changeToPortrait() {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w,adjusted_h);
        videoViewContainer.setLayoutParams(p);
        hideMediaController();

    }

    public void hideMediaController() {
        mediaController.hide();
    }

    public void onPause() {
        videoView.pause();
    }

    /**
     * Stops and releases the player, then drops the reference; every method that touches videoView
     * afterward will throw.
     */
    public void stop() {
        videoView.stopPlayback();
        videoView.destroy();
        videoView = null;
        System.gc();
    }

    /**
     * Maps each SDK error type to a message for the dialog; a local-file error requests
     * permissions instead of showing a message, unknown types are ignored, and returning true
     * reports every error as handled.
     */
    private void setLinstener() {

        videoView.setOnVideoPlayErrorLisener(new IjkVideoView.OnVideoPlayErrorLisener() {

            @Override
            public boolean onVideoPlayError(IjkVideoView.ErrorReason errorReason) {

                switch (errorReason.getType()) {
                    case M3U8_LINK_NUM_ERROR:
                        sendMessage("HLS 播放地址服务器数据错误");
                        break;
                    case MP4_LINK_NUM_ERROR:
                        sendMessage("MP4 播放地址服务器数据错误");
                        break;
                    case OUT_FLOW:
                        sendMessage("流量超标");
                        break;
                    case TIMEOUT_FLOW:
                        sendMessage("账号过期");
                        break;
                    case CHANGE_EQUAL_BITRATE:
                        sendMessage("切换码率相同");
                        break;
                    case CAN_NOT_CHANGE_BITRATE:
                        sendMessage("未开始播放视频不能切换码率");
                        break;
                    case HLS_SPEED_TYPE_NULL:
                        sendMessage("请设置播放速度");
                        break;
                    case CAN_NOT_CHANGE_HLS_SPEED:
                        sendMessage("未开始播放视频不能切换播放速度");
                        break;
                    case CHANGE_EQUAL_HLS_SPEED:
                        sendMessage("切换播放速度相同");
                        break;
                    case USER_TOKEN_ERROR:
                        sendMessage("没有设置用户数据");
                        break;
                    case VID_ERROR:
                        sendMessage("设置的vid错误");
                        break;
                    case VIDEO_NULL:
                        sendMessage("视频信息为空");
                        break;
                    case VIDEO_STATUS_ERROR:
                        sendMessage("视频状态错误");
                        break;
                    case M3U8_15X_LINK_NUM_ERROR:
                        sendMessage("HLS 1.5倍播放地址服务器数据错误");
                        break;
                    case NOT_LOCAL_VIDEO:
                        sendMessage("找不到本地下载的视频文件，请连网后重新下载或播放");
                        break;
                    case LOCAL_VIEWO_ERROR:
                        checkPermis();
                        break;
                    case BITRATE_ERROR:
                        sendMessage("设置的码率错误");
                        break;
                    case QUESTION_JSON_ERROR:
                        sendMessage("问答数据加载为空");
                        break;
                    case QUESTION_JSON_PARSE_ERROR:
                        sendMessage("问答数据格式化错误");
                        break;
                    case NOT_PERMISSION:
                        sendMessage("没有权限，不能播放该视频");
                        break;
                    case HLS_15X_URL_ERROR:
                        sendMessage("1.5倍当前码率视频正在编码中");
                        break;
                    case HLS_15X_ERROR:
                        sendMessage("视频不支持1.5倍当前码率播放");
                        break;
                    case HLS_15X_INDEX_EMPTY:
                        sendMessage("视频不支持1.5倍自动码率播放");
                        break;
                    case START_ERROR:
                        sendMessage("开始播放视频错误，请重试");
                        break;
                    case LOADING_VIDEO_ERROR:
                        sendMessage("视频信息加载过程中出错");
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        // Any lower-level player error shows one generic message and is reported as handled.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                sendMessage("播放异常，请稍后再试");
                return true;
            }
        });
    }

    /**
     * Packs the text under the key "msg", which handleMessage reads back.
     */
    private void sendMessage(String info) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("msg", info);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Built while the view is constructed, so with no explicit Looper it posts to the constructing
     * thread's Looper, normally the UI thread, where the dialog can be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("提示");
            builder.setMessage(msg.getData().getString("msg"));
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            // The dialog can only be closed with its button.
            builder.setCancelable(false);
            // Any exception thrown while showing the dialog is swallowed, so that message is
            // silently dropped.
            try {
                builder.show();
            } catch (Exception e) {
            }
        }
    };

}
