/*
 * Shows one course or material catalogue: a video player, a course chooser and three paged tabs
 * for outline, reviews and description, all filled from the record the user picked. On activity
 * creation the list of records is read from ACache under a key chosen by the uType argument. When
 * nothing is cached, a course-list request is sent, and its success handler reads the cache again.
 * loadCourseInfo then rebuilds the video player and hands the selected record to the three child
 * fragments. Those children report their content height back through initPageHeight, and the tab
 * strip follows the scroll through the listener that initAction installs on every resume.
 */
package com.cynolor.kquestions.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.util.ScreenTool;
import com.google.gson.Gson;
import com.cynolor.kquestions.R;
import com.cynolor.kquestions.activity.ProjectsSerachActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.Course;
import com.cynolor.kquestions.entity.User;
import com.cynolor.kquestions.listener.ItemSelectorLinstener;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.cynolor.kquestions.utils.Consts;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.view.DialogUtils;
import com.cynolor.kquestions.view.KQScrollView;
import com.cynolor.kquestions.view.KQToast;
import com.cynolor.kquestions.view.PullToRefreshLayout;
import com.cynolor.kquestions.view.SmallVideoView;
import com.talnodex.library.utils.ACache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.course_fragment)
public class CourseFragment extends BaseFragment implements ViewPager.OnPageChangeListener,RequestCallBack {

    /**
     * Request code shared by the scan screen result and by both course-list requests;
     * onActivityResult and requestSuccess each branch on it.
     */
    public static final int REFRESHDATA = 101;
    private static String ARG_PARAM1 = "ARG_PARAM1";
    Activity activity;

    @ViewInject(R.id.course_viewpager_id)
    public ViewPager pager;
    CourseListFragment courseList;
    CourseTalkFragment courseTalkFragment;
    ChapterOutlineFragment courseDescFragment;
    Context context;
    @ViewInject(R.id.changecourse_btn)
    private TextView changecourse_btn;

    @ViewInject(R.id.main_tab_line)
    private RelativeLayout tabline;
    private int mTabLineWidth;
    @ViewInject(R.id.course_tab_id)
    private TextView title1;
    @ViewInject(R.id.coursetalk_tab_id)
    private TextView title2;
    @ViewInject(R.id.coursedetail_tab_id)
    private TextView title3;

    @ViewInject(R.id.top_view)
    private View top_view;
    @ViewInject(R.id.thecontent_view)
    private View thecontent_view;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;


    /**
     * Index into recordses of the course on screen; the chooser and the scan result set it, and
     * loadCourseInfo reads it and clamps it.
     */
    int curretSelectCourse = 0;
    ArrayList<CourseChildPreFragment> pages = null;
    ArrayList<TextView> titles = null;
    int screenWidth = 0;
    int screenHeight = 0;
    String TAG = CourseFragment.class.getName();

    List<Course.Records> recordses = new ArrayList<>();
    @ViewInject(R.id.thekqscrollview_id)
    private KQScrollView scrollView;
    @ViewInject(R.id.video_layout_id)
    private LinearLayout videoLayout;

    /**
     * ACache key for the record list; onCreate switches it to the lessons key when uType is false.
     */
    private String dataTag = Consts.COURSECACHE;
    /**
     * Tab index last selected; public because CourseListFragment reads it in initViewHeight to
     * decide whether to resize the pager.
     */
    public int currentSelectPage = 0;
    /**
     * True selects the course set of labels, cache key and search type; false selects the material
     * set.
     */
    public static CourseFragment newInstance(boolean uType){
        CourseFragment fragment = new CourseFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1,uType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override

    public void onCreate(@Nullable Bundle savedInstanceState) {
        context = getContext();
        activity = getActivity();
        // The screen size is read once here and passed to every new video player in initVideo.
        int [] wh = ScreenTool.getNormalWH(getActivity());
        screenWidth = wh[0];
        screenHeight= wh[1];

        // Without arguments, uType keeps its false default and dataTag keeps its initial course
        // key.
        if(getArguments() != null){
            uType = getArguments().getBoolean(ARG_PARAM1);
            dataTag = uType ? Consts.COURSECACHE : Consts.LESSONSCACHE;
        }

        TAG = uType ? "课程" : "素材";

        super.onCreate(savedInstanceState);
    }

    private void initTabText(){
        if(uType){
            title1.setText("课程大纲");
            title2.setText("课程评价");
            title3.setText("课程简介");
        }else{
            title1.setText("素材大纲");
            title2.setText("素材评价");
            title3.setText("素材简介");

        }
        refreshLayout.disableUp(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates course_fragment from the ContentView annotation and fills every
        // ViewInject field and Event handler, so those fields stay null until this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: initView creates the titles and pages lists and the refresh listener,
        // initTabline needs the injected tab line, and getCacheList may at once push a record into
        // the child fragments.
        initView();
        initTabline();
        super.onActivityCreated(savedInstanceState);
        getCacheList();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player may be absent, because removeVideo nulls it and loadCourseInfo only builds
        // one when courses exist.
        if(smallVideoView != null){
            smallVideoView.onPause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scroll listener and the post-layout offsets are set again on each resume, so the
        // offsets are recomputed after every return to the screen.
        initAction();
    }

    private void initView(){
        pages = new ArrayList<>();
        titles = new ArrayList<>();
        titles.add(title1);
        titles.add(title2);
        titles.add(title3);
        initTabText();
        // Pull-down waits one second on the main thread, then sends the course-list request and
        // marks the refresh finished at once, without waiting for the response, which arrives
        // later in requestSuccess.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        refreshdata();
                        if(refreshLayout != null){
                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }
                }.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                }.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    private void initTabline(){
        Display mDisplay = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        mDisplay.getMetrics(outMetrics);
        // Each tab gets one third of the screen width; on a 1080-pixel screen each tab, and the
        // tab line, is 360 pixels wide.
        mTabLineWidth = outMetrics.widthPixels / 3;
        ViewGroup.LayoutParams lp = tabline.getLayoutParams();
        lp.width = mTabLineWidth;
        tabline.setLayoutParams(lp);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try{
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabline
                    .getLayoutParams();
            // The line slides with the drag. Position 1 with offset 0.5 on a 1080-pixel screen
            // gives 1.5 × 360 + 4 = 544 pixels of margin and a width of 352, leaving 4 pixels on
            // each side. Any exception is swallowed and leaves the line where it was.
            lp.leftMargin = (int) ((position + positionOffset) * mTabLineWidth) + 4;
            lp.width = mTabLineWidth - 8;
            tabline.setLayoutParams(lp);
        }catch (Exception e){

        }

    }

    @Override
    public void onPageSelected(int position) {
        // currentSelectPage is set before the selected page's initViewHeight runs, because
        // CourseListFragment reads it to decide whether to resize the pager.
        for(int i = 0 ; i < titles.size() ; i++){
            if(position == i){
                currentSelectPage = position;
                titles.get(i).setSelected(true);
                pages.get(position).initViewHeight();
            }else{
                titles.get(i).setSelected(false);
            }
        }

    }
    @Event({R.id.scan_btn,R.id.changecourse_btn,R.id.serach_btn,R.id.course_tab_id,R.id.coursetalk_tab_id,R.id.coursedetail_tab_id})
    private void click(View v){
        switch (v.getId()) {
            case R.id.scan_btn:
                // The scan screen returns its result to onActivityResult under REFRESHDATA.
                startActivityForResult(new Intent(ActivityIntentCon.ARMAINACTIVITY), REFRESHDATA);
                break;
            case R.id.changecourse_btn:
                choiseCourse();
                break;
            case R.id.serach_btn:
                // The search screen gets the type string that matches this fragment's uType, and
                // an empty second argument.
                startActivity(ProjectsSerachActivity.getInstance(uType ? "SERACH_COURSE" :
                        "SERACH_LESSONS", ""));
                break;
            case R.id.course_tab_id:
                // The three tab labels jump to pages 0 to 2 with smooth scrolling; onPageSelected
                // then moves the highlight.
                pager.setCurrentItem(0,true);
                break;
            case R.id.coursetalk_tab_id:
                pager.setCurrentItem(1,true);
                break;
            case R.id.coursedetail_tab_id:
                pager.setCurrentItem(2,true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the three child pages in tab order and attaches the pager. The pages list must
     * already exist, which initView creates. Any exception while wiring the pager is swallowed.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        courseList = new CourseListFragment();
        courseDescFragment = new ChapterOutlineFragment();
        courseTalkFragment = new CourseTalkFragment("3");
        pages.add(courseList);
        pages.add(courseTalkFragment);
        pages.add(courseDescFragment);
        try {
            // A limit of 3 keeps all three pages created, so the children fed in loadCourseInfo
            // keep their views while the user swipes.
            pager.setOffscreenPageLimit(3);
            pager.setAdapter(new MyAdapter(getChildFragmentManager()));
            pager.setCurrentItem(0);
            pager.addOnPageChangeListener(this);
            pager.setOffscreenPageLimit(3);
            titles.get(0).setSelected(true);
        }catch (Exception e){

        }

    }
    private void choiseCourse(){
        if(checkCourse()){
            // The chooser gets one map per record, holding only a name key and kept in the same
            // order as recordses, so the returned index maps straight back into the list.
            List<Map<String,String>> data = new ArrayList<>();
            for(int i = 0 ; i< recordses.size() ; i++){
                Map<String,String> item = new HashMap<>();
                item.put("name", recordses.get(i).getName());
                data.add(item);
            }
            DialogUtils.getInstance(context).showChooseCourseDialog(data, new ItemSelectorLinstener(){

                @Override
                public void selectCallBack(int index) {
                    // Picking the course already shown does nothing; any other index reloads the
                    // video and all tabs.
                    if(index != (curretSelectCourse)){
                        curretSelectCourse = index;
                        loadCourseInfo();
                    }
                }
            });
        }
    }
    private class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        public int getCount() {
            return pages.size();
        }

        /**
         * Serves the fragments built in initData; the adapter never creates its own.
         */
        public Fragment getItem(int position) {


            return pages.get(position);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REFRESHDATA) {
            // A scan that returns no intent is ignored, and so are other scan types.
            if (data == null) {
                return;
            }
            int scantype = data.getIntExtra("scantype", -1);
            if (scantype == Consts.SCANCOURSE) {
                int courseId = data.getIntExtra("courseId", -1);
                // A missing courseId arrives as -1, which routeCourse only loads if some record
                // carries that id.
                routeCourse(courseId);
            }
        }
    }

    private void initAction(){
        scrollView.setOnScrollListener(new KQScrollView.OnScrollListener() {
            @Override
            public void onScrollchanged(int y) {
                // The tab strip stays at the pager's top until the scroll passes it, then moves
                // with the scroll so it stays at the visible top. With the pager at 600 pixels, a
                // y of 200 gives 600 and a y of 700 gives 700; scrollTopOffset is 0 here.
                int translation = Math.max(y, pager.getTop() - scrollTopOffset);
                thecontent_view.setTranslationY(translation);
            }

            @Override
            public void onTouchUp() {

            }
            @Override
            public void onTouchDown() {

            }
        });
        // Posted so it runs after layout, when getTop and getBottom hold real values; the tab
        // strip is placed at the pager's top and the pager below the strip.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                thecontent_view.setTranslationY(pager.getTop());
                pager.setTranslationY(thecontent_view.getBottom());
            }
        });
    }
    private void routeCourse(int courseId){
        // Nothing loads until the list is cached. Each record whose id matches reloads the course;
        // with no match, the current course stays.
        if(recordses == null || recordses.size() == 0){
            return;
        }
        for (int i = 0 ; i < recordses.size() ; i++){
            Course.Records record = recordses.get(i);
            if(courseId == record.getId()){
                curretSelectCourse = i;
                loadCourseInfo();
            }
        }
    }
    /**
     * Set only in onCreate; true is course mode and false is material mode.
     */
    private boolean uType = false;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(smallVideoView != null){
            smallVideoView.stop();
        }


    }
    /**
     * Stays 0; the scroll listener subtracts it from the pager top.
     */
    private int scrollTopOffset = 0;
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if(getActivity() == null){
            return;
        }
        // Portrait restores the header, tab strip and pager and switches the player to portrait;
        // landscape hides all three and switches the player to landscape.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){// 竖屏切换为竖屏
            top_view.setVisibility(View.VISIBLE);
            thecontent_view.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
            if(smallVideoView != null){
                smallVideoView.changeToPortrait();
            }
            refreshLayout.disableDown(true);

        }else if(newConfig.orientation == getActivity().getResources().getConfiguration().ORIENTATION_LANDSCAPE){

            top_view.setVisibility(View.GONE);
            thecontent_view.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            if(smallVideoView != null){
                smallVideoView.changeToLandscape();
            }
            refreshLayout.disableDown(false);

        }
        super.onConfigurationChanged(newConfig);

    }

    boolean isTeacher = true;
    /**
     * A utype of "1" means teacher and "0" means not; any other value, or no user at all, keeps
     * the previous flag, which starts as true.
     */
    private void checkUserRole(){
        User user = KQApplication.getInstance().getUserInfo();
        if(user != null){
            if("1".equals(user.getUtype())){
                isTeacher = true;
            }else if("0".equals(user.getUtype())){
                isTeacher = false;
            }
        }
    }
    private void refreshdata(){
        checkUserRole();
        // A pull-to-refresh sends the user's role, while the first load in loadCache sends the tab's
        // audience; the final false flag differs from the true used there.
        RequestUtils.getCourseList(activity, this,isTeacher, REFRESHDATA,false);
    }
    /**
     * Runs at start and after every successful request; when the cache holds the list, the current
     * course is reloaded.
     */
    private void getCacheList(){//获取缓存中的数据
        if(loadCache()){
            loadCourseInfo();
        }
    }

    /**
     * Returns true only when a cached array was parsed completely. With no cache it requests the
     * audience opposite to uType and returns false, and requestSuccess later reads the cache
     * again. A parse error is logged, may leave the list partly filled, and returns false, so no
     * course loads.
     */
    private boolean loadCache(){
        boolean loaded = false;
        ACache mCache = ACache.get(getActivity());
        JSONArray array = mCache.getAsJSONArray(dataTag);
        if (array == null){
            RequestUtils.getCourseList(getActivity(), this,!uType, REFRESHDATA,true);
        }else{
            Gson gson = new Gson();
            try {
                if(recordses != null){
                    recordses.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    Course.Records record = gson.fromJson(obj.toString(), Course.Records.class);
                    recordses.add(record);
                }
                loaded = true;
            }catch (Exception e){
                Log.e("TAG","出错了===",e);
            }
        }
        return loaded;
    }
    /**
     * On an empty list it shows the no-course toast and returns false.
     */
    private boolean checkCourse(){
        if(recordses == null || recordses.size() == 0){
            KQToast.makeText(context,getString(R.string.no_course_str)).show();
            return false;
        }
        return true;
    }

    private void loadCourseInfo(){
        // The old player is removed first because initVideo always adds a new one.
        if(smallVideoView != null){
            removeVideo();
        }
        if(checkCourse()){
            // A refresh can bring a shorter list than the one the course was chosen from.
            if(curretSelectCourse >= recordses.size()){
                curretSelectCourse = 0;
            }
            initVideo();
            // The chooser button shows the course name, and each tab gets the part it renders: the
            // whole record, its id and its description.
            changecourse_btn.setText(recordses.get(curretSelectCourse).getName());
            courseList.inintView(recordses.get(curretSelectCourse));
            courseTalkFragment.changeView(recordses.get(curretSelectCourse).getId());
            courseDescFragment.inintView(recordses.get(curretSelectCourse).getDesc());
        }

    }

    private void initVideo(){
        try {
            // Any failure, such as a record with no video, takes the player that was added away
            // again.
            smallVideoView = new SmallVideoView(context);
            if(videoLayout != null && smallVideoView != null){
                videoLayout.addView(smallVideoView);
            }
            String vid = recordses.get(curretSelectCourse).getVideo().getUrl();
            smallVideoView.inintVideo(vid,screenWidth,screenHeight,getActivity(),getContext(),
                    recordses.get(curretSelectCourse).getBanner());
        }catch (Exception e){
            removeVideo();
        }

    }

    @Override
    public void showVideoView() {
        super.showVideoView();
        initVideo();
    }

    @Override
    public void removeVideo() {
        super.removeVideo();
        // Nulling the field makes onPause, onDestroy and loadCourseInfo skip the player
        // afterwards.
        if(smallVideoView != null && videoLayout != null){
            videoLayout.removeView(smallVideoView);
            smallVideoView.stop();
            smallVideoView = null;
        }
    }

    @Override
    public void requestSuccess(int requestCode, Object result) {
        // The first load and pull-to-refresh both use REFRESHDATA, so each success re-reads the
        // cache and reloads the current course, with the index clamped if the list shrank.
        switch (requestCode){
            case REFRESHDATA:
                getCacheList();
                break;
        }
    }

    @Override
    public void requestFiald(int requestCode, Object result) {

    }
    int tabLineHeight = 0;
    /**
     * Makes the pager tall enough for a child's content plus the tab strip, whose height is
     * measured once and cached; content of 800 pixels with a 120-pixel strip gives 920. measure(0,
     * 0) passes unspecified specs, so the strip reports its natural height.
     */
    public void initPageHeight(int height){
        if(tabLineHeight == 0){
            thecontent_view.measure(0, 0);
            tabLineHeight = thecontent_view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.height = height + tabLineHeight;
        pager.setLayoutParams(params);
    }
}
