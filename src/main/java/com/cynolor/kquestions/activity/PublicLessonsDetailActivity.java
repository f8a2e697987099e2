/*
 * Shows one lesson: a small video player at the top, a two-page ViewPager below it (outline, then
 * discussion or evaluation), and buttons to collect and download the lesson. onCreate reads the
 * lesson id and name from the intent, builds the views and fragments, then sends the course-info
 * request and the favourite check. Both answers come back through requestSuccess or requestFiald,
 * chosen by request code. The course info fills the outline, the video, the tab labels and the
 * download state. The download button goes through PermissionsRequestUtil, whose success callback
 * starts the download; in landscape every view but the video is hidden.
 */
package com.cynolor.kquestions.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.util.ScreenTool;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.FavBean;
import com.cynolor.kquestions.entity.Lessons;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.fragment.BasseFragmentActivity;
import com.cynolor.kquestions.fragment.ChapterTalkFragment;
import com.cynolor.kquestions.fragment.CourseChildPreFragment;
import com.cynolor.kquestions.fragment.SecondOutlineFragment;
import com.cynolor.kquestions.listener.NoDoubleClickListener;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.polyv.PolyvDBservice;
import com.cynolor.kquestions.polyv.PolyvDownloadInfo;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.cynolor.kquestions.utils.DownloadVideoUtils;
import com.cynolor.kquestions.utils.PermissionsRequestUtil;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.view.KQScrollView;
import com.cynolor.kquestions.view.KQToast;
import com.cynolor.kquestions.view.SmallVideoView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as its own pager listener, permission callback, network callback and click handler, so
 * each of those arrives through the methods below.
 */
public class PublicLessonsDetailActivity extends BasseFragmentActivity implements
        ViewPager.OnPageChangeListener, EasyPermissions.PermissionCallbacks,
        RequestCallBack, View.OnClickListener {
    private static final String ACTIONTYPE = "ACTIONTYPE";

    public static final String COURSE = "COURSE";
    public static final String LESSIONS = "LESSIONS";
    /**
     * Index of the page last chosen, written only by onPageSelected.
     */
    public int currentSelectPage = 0;
    private KQScrollView scrollView;
    Activity act;
    Context ctx;
    /**
     * Request codes that requestSuccess and requestFiald switch on.
     */
    private final int GETCOURSELISTCODE = 2;
    /**
     * Used for three things: the favourite-status request, the permission request behind the
     * download button, and the filter in onRequestPermissionsResult.
     */
    private final int GETFAVLESSONSCODE = 3;
    SecondOutlineFragment lessonsOutlineFragment;

    ChapterTalkFragment chapterTalkFragment;

    /**
     * Tab页面列表
     * **/
    ArrayList<CourseChildPreFragment> pages = null;

    /**
     * 标题
     * **/
    ArrayList<TextView> titles = null;
    /**
     * 课程
     */
    TextView title_id;
    /**
     * 代表第一页 大纲
     * **/
    TextView title1;
    /**
     * 代表第二页 讨论
     * **/
    TextView title2;
    /**
     * 第三页
     * **/
    TextView title3;
    /**
     * 返回按键
     */
    ImageView left_btn;
    /**
     * 下载按键*
     */
    private ImageView downLoadBtn;
    /**
     * 正在下载动画*
     */
    SimpleDraweeView downloadingBtn;
    /**
     * 顶部布局
     */
    View normal_top_layout;// 正常的布局
    /**
     * tablineview
     */
    View tabline;//
    /**
     * tab 内容view
     */
    View thecontent_view;
    /**
     * 收藏按键*
     */
    private ImageView collectionBtn;
    /**
     * Screen size from ScreenTool.getNormalWH, taken in onCreate and passed to
     * videoView.inintVideo.
     */
    int w = 0;
    int h = 0;
    /**
     * 显示窗口view
     */
    SmallVideoView videoView;
    Lessons lessons;
    private int lessonsId;
    private String titleName;
    private static final String PARMSID = "PARMSID";
    private static final String PARMSNAME = "PARMSNAME";
    /**
     * Stays "" until the course info gives a video URL; checkDownload does nothing while it is
     * empty.
     */
    String vid = "";
    /**
     * Passed to RequestUtils.getFavLessonsList together with the lesson id.
     */
    List<FavBean> favBeanList = new ArrayList<>();


    ViewPager pager;

    /**
     * 适配器
     ***/
    private class MyAdapter extends FragmentPagerAdapter {

        /**
         * Gets the support fragment manager from initData.
         */
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Left empty so FragmentPagerAdapter never detaches a page, and both fragments keep their
         * views while off screen.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * Reads pages, which initData fills with two fragments before it sets the adapter.
         */
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int i) {
            return pages.get(i);
        }
    }


    /**
     * Set by onConfigurationChanged and read by onKeyDown to catch Back in landscape.
     */
    boolean isLand = false;



    /**
     * Half the display width, because the tab bar holds two visible tabs.
     */
    private int mTabLineWidth;//游标的宽
    /**
     * Height of the tab bar, cached on the first initPageHeight call and reused after that.
     */
    int tabLineHeight = 0;

    /**
     * Subtracted from pager.getTop() in the scroll listener; nothing here changes it from 0.
     */
    private int scrollTopOffset = 0;

    /**
     * Builds an implicit intent with the action from ActivityIntentCon; onCreate reads these
     * extras back, and a missing id becomes -1.
     */
    public static Intent newInstance(int lessionId, String lessionName) {
        Intent intent = new Intent(ActivityIntentCon.COURSEDETAILACTIVITY);
        Bundle args = new Bundle();
        args.putInt(PARMSID, lessionId);
        args.putString(PARMSNAME, lessionName);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle saveInstance) {
        // Fresco has to be initialized before the layout, which holds a SimpleDraweeView, is
        // inflated.
        Fresco.initialize(this);
        setContentView(R.layout.course_detail);
        super.onCreate(saveInstance);
        act = this;
        ctx = this;
        // The callback passed here calls download() once the permissions are granted.
        permissionsRequestUtil = PermissionsRequestUtil.newInstants(act,requestPremissionCallBack);
        Intent intent = getIntent();
        // -1 marks a missing id; getCourseList then sends no request.
        lessonsId = intent.getIntExtra(PARMSID, -1);
        titleName = intent.getStringExtra(PARMSNAME);
        KQApplication.getInstance().addActivity(this);
        //设置屏幕高亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 获取屏幕宽高
        int[] wh = ScreenTool.getNormalWH(this);
        w = wh[0];
        h = wh[1];
        // Order matters: initView creates the pages and titles lists that initData fills, and
        // initTabline needs the tabline view. The requests come last because their callbacks touch
        // these views.
        initView();
        initTabline();
        initData();
        if (!TextUtils.isEmpty(titleName)) {
            title_id.setText(titleName);
        }
        getCourseList();
        checkCollection();
        initAction();
    }

    private void getCourseList() {
        // Without a valid id no course request is sent, so lessons stays null and the video is
        // never set up.
        if (lessonsId != -1) {
            RequestUtils.getCourseInfo(null, this, GETCOURSELISTCODE,
                    lessonsId);
        }
    }

    private void initView() {
        scrollView = (KQScrollView) findViewById(R.id.thekqscrollview_id);
        title_id = (TextView) findViewById(R.id.title_id);
        left_btn = (ImageView) findViewById(R.id.left_btn);
        left_btn.setOnClickListener(this);
        normal_top_layout = findViewById(R.id.normal_top_layout);
        thecontent_view = findViewById(R.id.thecontent_view);
        tabline = findViewById(R.id.main_tab_line);
        videoView = (SmallVideoView) findViewById(R.id.the_small_video_view);
        pager = (ViewPager) this.findViewById(R.id.course_viewpager_id);
        title1 = (TextView) this.findViewById(R.id.course_tab_id);
        title1.setOnClickListener(this);
        title2 = (TextView) findViewById(R.id.coursetalk_tab_id);
        title2.setOnClickListener(this);
        title3 = (TextView) findViewById(R.id.coursedetail_tab_id);
        title3.setOnClickListener(this);
        downLoadBtn = (ImageView) findViewById(R.id.scan_btn);
        downloadingBtn = (SimpleDraweeView) findViewById(R.id.downloading_id);
        collectionBtn = (ImageView) findViewById(R.id.search_btn);
        collectionBtn.setOnClickListener(this);
        pages = new ArrayList<>();
        titles = new ArrayList<>();
        collectionBtn.setImageResource(R.mipmap.collect);
        left_btn.setVisibility(View.VISIBLE);
        title_id.setVisibility(View.VISIBLE);
        collectionBtn.setVisibility(View.VISIBLE);
        titles.add(title1);
        // Only title1 and title3 go in, so titles index 0 and 1 match pages 0 and 1; title2 is
        // hidden later.
        titles.add(title3);

        // NoDoubleClickListener drops repeated taps. The permission request uses
        // GETFAVLESSONSCODE, and a grant ends in requestPremissionCallBack.success, which calls
        // download().
        downLoadBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                permissionsRequestUtil.requestPremissions(GETFAVLESSONSCODE);
            }
        });
    }


    /**
     * Labels the second tab by lessons.getAudience(): 0 shows the evaluation label and 1 the talk
     * label. Any other value closes the screen, after showLessonsInfo has already run.
     */
    private void inintTabText() {
        if (lessons != null) {
            title1.setText(getString(R.string.chapter_outline_str));
            if (lessons.getAudience() == 0) {//课程评价
                title3.setText(getString(R.string.chapter_pingjia_str));
            } else if (lessons.getAudience() == 1) {//课程交流
                title3.setText(getString(R.string.chapter_talk_str));
            } else {
                finish();
                return;
            }
            title2.setVisibility(View.GONE);
        }
    }


    /**
     * Sizes the tab indicator from the real display width; for example, 1080 px gives a 540 px
     * indicator.
     */
    private void initTabline() {
        Display currDisplay = getWindow().getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        currDisplay.getMetrics(dm);
        int displayWidth = dm.widthPixels;
        mTabLineWidth = displayWidth / 2;
        ViewGroup.LayoutParams lp = tabline.getLayoutParams();
        lp.width = mTabLineWidth;
        tabline.setLayoutParams(lp);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        try {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabline
                    .getLayoutParams();
            // Moves the indicator with the swipe. Position 0 at offset 0.5 with a width of 540
            // gives a left margin of 270. The catch covers layout params that are not LinearLayout
            // ones.
            lp.leftMargin = (int) ((arg0 + arg1) * mTabLineWidth);
            tabline.setLayoutParams(lp);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPageSelected(int arg0) {
        // Marks only the matching title as selected and asks that page's fragment to recompute its
        // height.
        for (int i = 0; i < titles.size(); i++) {
            if (arg0 == i) {
                currentSelectPage = arg0;
                titles.get(i).setSelected(true);
                pages.get(arg0).initViewHeight();
            } else {
                titles.get(i).setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.left_btn:
                finish();
                break;
            case R.id.search_btn:
                // The outcome comes back through the literal codes in the callbacks: 101 for
                // added, 102 for removed, and 103 in requestFiald for failure.
                RequestUtils.addCollection(this, lessonsId);
                break;
            case R.id.course_tab_id:
                pager.setCurrentItem(0, true);
                break;
            case R.id.coursetalk_tab_id://讨论
                pager.setCurrentItem(1, true);
                break;
            case R.id.coursedetail_tab_id:
                // pages holds two fragments, so ViewPager clamps this index to 1, the page that
                // title3 labels.
                pager.setCurrentItem(2, true);
                break;
            default:
                break;
        }
    }

    /**
     * Must run after initView, which creates pages and titles. Page order is fixed: index 0 is the
     * outline, index 1 the discussion.
     */
    public void initData() {
        lessonsOutlineFragment = new SecondOutlineFragment();
        chapterTalkFragment = ChapterTalkFragment.newInstance(String.valueOf(lessonsId));
        pages.add(lessonsOutlineFragment);
        pages.add(chapterTalkFragment);
        try {
            pager.setAdapter(new MyAdapter(getSupportFragmentManager()));
            pager.setCurrentItem(0);
            pager.addOnPageChangeListener(this);
            // Selected by hand, because setting the first item does not call onPageSelected.
            titles.get(0).setSelected(true);
        } catch (Exception e) {
        }

    }

    @Override
    public void requestSuccess(int code, Object o) {
        switch (code) {
            case GETCOURSELISTCODE://获取课程
                try {
                    // If the cast fails, lessons keeps its earlier value (null on the first load),
                    // and the null check below skips the update.
                    lessons = (Lessons) o;
                } catch (Exception e) {

                }
                if (lessons != null) {
                    showLessonsInfo();
                    inintTabText();
                }

                break;
            case 101://添加收藏
                collectionBtn.setImageResource(R.mipmap.collect_sel);
                KQToast.makeText(this, getString(R.string.collection_success))
                        .show();
                break;
            case 102://取消收藏
                collectionBtn.setImageResource(R.mipmap.collect);
                KQToast.makeText(this, getString(R.string.collection_dismiss))
                        .show();
                // Tells the calling screen that this lesson was removed from the collection.
                setResult(103);
                break;
            case GETFAVLESSONSCODE://查询是否收藏

                // The answer is unboxed to a boolean. It can only turn the icon to selected; false
                // leaves the default icon as it is.
                boolean isColl = (boolean) o;
                if (isColl) {
                    collectionBtn.setImageResource(R.mipmap.collect_sel);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void requestFiald(int code, Object o) {
        switch (code) {
            case GETCOURSELISTCODE:
                try {
                    RequestResult res = (RequestResult) o;
                    // A 403 or 404 on the course request shows the VIP-role message and closes the
                    // screen; other failures are ignored.
                    if (res.getCode() == 403 || res.getCode() == 404) {
                        KQToast.makeText(this,getString(R.string.is_vip_role)).show();
                        finish();
                    }
                } catch (Exception e) {

                }
                break;
            case 103:
                KQToast.makeText(this,getString(R.string.actionfiald_str)).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the player together with the activity.
        videoView.onPause();
    }

    private void showLessonsInfo() {

        //讲义
        lessonsOutlineFragment.inintView(lessons.getDesc());
        try {
            // A missing video object throws here, and vid keeps its old value ("" at first).
            vid = lessons.getVideo().getUrl();

        } catch (Exception e) {
        }
        // The banner from the lesson is passed to the player along with the video URL and screen
        // size.
        videoView.inintVideo(vid, w, h, this,this,lessons.getBanner());
        checkDownload();
    }

    @Override
    protected void onDestroy() {
        // Removes the screen from the application's activity list, stops playback and drops the
        // download and permission helpers.
        super.onDestroy();
        KQApplication.getInstance().removeActivity(this);
        videoView.stop();
        downloadVideoUtils = null;
        permissionsRequestUtil = null;
        downloadVideoUtils = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait brings back the header, tabs and pager and switches the player back to
        // portrait. Landscape hides all of them, so only the video shows.
        if (newConfig.orientation == getResources().getConfiguration().ORIENTATION_PORTRAIT) {
            //竖屏
            normal_top_layout.setVisibility(View.VISIBLE);
            thecontent_view.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
            videoView.changeToPortrait();
            isLand = false;

        } else if (newConfig.orientation == getResources().getConfiguration().ORIENTATION_LANDSCAPE) {
            //横屏
            normal_top_layout.setVisibility(View.GONE);
            thecontent_view.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            isLand = true;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In landscape, Back returns to portrait and the event is consumed instead of closing the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLand) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void checkCollection() {
        // The answer comes back to requestSuccess under GETFAVLESSONSCODE as a boolean.
        RequestUtils.getFavLessonsList(this, GETFAVLESSONSCODE, favBeanList, lessonsId);
    }

    private void initAction() {
        scrollView.setOnScrollListener(new KQScrollView.OnScrollListener() {

            @Override
            public void onTouchUp() {
            }

            @Override
            public void onTouchDown() {
            }

            @Override
            public void onScrollchanged(int scrollY) {

                // Keeps the tab bar no higher than the pager's top. With the pager top at 600,
                // scrollY 200 gives 600 and scrollY 800 gives 800, so once scrolled past it the
                // bar follows the scroll and stays pinned in view.
                int translation = Math.max(scrollY, pager.getTop() - scrollTopOffset);
                thecontent_view.setTranslationY(translation);

            }
        });
        // Posted so it runs after layout, when getTop and getBottom hold measured values.
        videoView.post(new Runnable() {
            public void run() {
                thecontent_view.setTranslationY(pager.getTop());
                pager.setTranslationY(thecontent_view.getBottom());
            }
        });
    }


    /**
     * Sets the pager height to the tab-bar height plus the page content. For example, 120 + 1500
     * gives 1620. The bar height is read once, while tabLineHeight is still 0.
     */
    public void initPageHeight(int height) {
        if (tabLineHeight == 0) {
            tabLineHeight = thecontent_view.getHeight();

        }
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.height = tabLineHeight + height;
        pager.setLayoutParams(params);
    }

/* 下载 */
    DownloadVideoUtils downloadVideoUtils;
    PermissionsRequestUtil permissionsRequestUtil;



    /**
     * Disables the button first. A stored entry for vid with total non-zero and equal to percent
     * shows the finished icon and stays disabled. Any other stored entry shows the loading GIF. No
     * entry enables the button, and an empty vid leaves it disabled.
     */
    private void checkDownload() {
        downLoadBtn.setEnabled(false);
        if (!TextUtils.isEmpty(vid)) {
            PolyvDBservice dbService = new PolyvDBservice(ctx);
            LinkedList<PolyvDownloadInfo> downloadInfos = dbService.getDownloadFiles();
            for (PolyvDownloadInfo info : downloadInfos) {
                long percent = info.getPercent();
                long total = info.getTotal();
                if (info.getVid().equals(vid)) {
                    if (total != 0 && total == percent) {//已经下载
                        downLoadBtn.setImageResource(R.mipmap.download_finish);
                        downLoadBtn.setEnabled(false);
                        downLoadBtn.setVisibility(View.VISIBLE);
                    } else {
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setAutoPlayAnimations(true)
                                .setUri(Uri.parse("asset:///download_loading.gif"))
                                .build();
                        downloadingBtn.setController(controller);
                        downloadingBtn.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
            downLoadBtn.setEnabled(true);
            downLoadBtn.setVisibility(View.VISIBLE);
        }
    }


    private void download() {
        // The start callback runs checkDownload again, so the button changes to the loading
        // animation once the download begins.
        downloadVideoUtils = DownloadVideoUtils.getInstance(act, ctx);
        downloadVideoUtils.downloadVideo(lessonsId, new DownloadVideoUtils.VideoDownloadStartLinstener() {

            @Override
            public void startDownload() {
               checkDownload();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the download permission request is passed on to EasyPermissions; other codes are
        // dropped.
        if (requestCode == GETFAVLESSONSCODE) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == GETFAVLESSONSCODE) {
            // After storage is granted, asks for the write-settings permission as the next step.
            permissionsRequestUtil.requestPermissionWriteSettings();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    /**
     * EasyPermissions calls this again once every permission for request code 101 has been
     * granted. The method requests write access to external storage only while it is missing.
     */
    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQRCodePermissions() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.getwrite_permission_str), REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        }
    }

    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 101;
    /**
     * success starts the download; fiald does nothing, so a refused permission leaves the button
     * unchanged.
     */
    PermissionsRequestUtil.RequestPremissionCallBack requestPremissionCallBack = new PermissionsRequestUtil.RequestPremissionCallBack() {
        @Override
        public void success() {
            download();
        }

        @Override
        public void fiald() {

        }
    };

}
