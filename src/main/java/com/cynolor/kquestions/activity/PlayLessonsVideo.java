/*
 * Plays one lesson video and then moves on through the user's collection. The video id comes
 * straight from the intent. When only a lesson id is given, getData fetches the lesson, and its
 * reply reaches requestSuccess with code 0. playList holds the collection from the current lesson
 * onward. Each time SmallVideoView reports completion, playNext drops the finished lesson and
 * fetches the next one, so fetching and playing alternate until the list runs out. Any request
 * failure closes the screen.
 */
package com.cynolor.kquestions.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.util.ScreenTool;
import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.CollectionBean;
import com.cynolor.kquestions.entity.Lessons;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.view.KQToast;
import com.cynolor.kquestions.view.SmallVideoView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * 播放课程的视频界面
 */
public class PlayLessonsVideo extends KQParActivity  implements RequestCallBack,SmallVideoView.PlayState{
    private static final String LESSONSID = "LESSONSID";
    private static final String LESSONSVID = "LESSONSVID";
    @ViewInject(R.id.the_small_video_view)
    private SmallVideoView videoView;
    Lessons lessons;
    String lessonsVid;
    String videoBanner;
    List<CollectionBean> result=new ArrayList<>();
    /**
     * -1 means no lesson id was passed.
     */
    int lessonsId=-1;
    int w=0;
    int h=0;
    /**
     * Collection entries from the current lesson to the end, in collection order.
     */
    List<CollectionBean> playList=new ArrayList<>();

    public static Intent newInstance(int lessionId,String lessionVid){
        Intent intent = new Intent(ActivityIntentCon.PLAYLESSONSVIDEOACTIVITY);
        Bundle bundle = new Bundle();
        bundle.putInt(LESSONSID,lessionId);
        bundle.putString(LESSONSVID,lessionVid);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.play_lessons);
        x.view().inject(this);
        // Extras are read before the base onCreate. Without them neither path below runs and
        // nothing plays.
        if(getIntent().getExtras()!=null){
            lessonsId=getIntent().getExtras().getInt(LESSONSID,-1);
            lessonsVid=getIntent().getExtras().getString(LESSONSVID,"");
        }
        super.onCreate(savedInstanceState);
        videoView.setPlayState(this);
        KQApplication.getInstance().getCollection(result);
        initPlayList();
        // A given video id plays at once and skips the fetch, so videoBanner stays null on that
        // path.
        if(!TextUtils.isEmpty(lessonsVid)){
            initVideo();
        }else
            if(lessonsId!=-1)
                getData();
    }

    private void initVideo(){
        // The player size comes from ScreenTool.getNormalWH, as width then height.
        int[] wh= ScreenTool.getNormalWH(this);
        w=wh[0];
        h=wh[1];
        videoView.inintVideo(lessonsVid,w,h,this,ctx,videoBanner,false);
    }

    private void getData(){
        RequestUtils.getLessonsById(lessonsId,this,0);
    }

    private void initPlayList(){
        // Copies every entry from the first one matching lessonsId onward; for ids [5,8,3,9] and
        // lessonsId 3 the list becomes [3,9]. If no entry matches, the list stays empty and
        // playback stops after this lesson.
        boolean isFrist=false;
        for(CollectionBean obj:result){
            if(obj.getLesson().getId()==lessonsId)
                isFrist=true;
            if(isFrist)
                playList.add(obj);
        }
    }

    private void playNext(){
        // The head is the lesson that just finished until it is removed. With [3,9] and lessonsId
        // 3, 3 is removed, then 9 becomes lessonsId and is fetched. When 9 ends it is removed, and
        // the empty list stops playback.
        if(playList==null||playList.size()==0)
            return;
        CollectionBean obj=playList.get(0);
        Log.e(TAG,"id为==="+obj.getLesson().getId()+"-"+lessonsId);
        if(obj.getLesson().getId()==lessonsId){
            Log.e(TAG,"移除了---"+obj.getLesson().getName());
            playList.remove(obj);
            playNext();
        }else{
            lessonsId=obj.getLesson().getId();
            getData();
            Log.e(TAG,"播放---"+obj.getLesson().getName()+"   了");
        }
    }


    @Override
    public void requestSuccess(int requestCode, Object result) {
        switch (requestCode){
            case 0:
                if(result!=null) {
                    try {
                        // A failed cast, or a lesson without a video, throws here and is
                        // swallowed, leaving the player as it was.
                        lessons = (Lessons) result;
                        videoBanner=lessons.getBanner();
                        lessonsVid = lessons.getVideo().getUrl();
                        initVideo();
                    } catch (Exception e) {

                    }
                }
                break;

            // Code 107 is only logged.
            case 107:
                Log.e(TAG,"获取课程信息失败="+result.toString());
                break;


        }
    }

    @Override
    public void requestFiald(int requestCode, Object result) {
        // Any failed request, including the fetch of a next lesson, shows the error toast and
        // closes the screen.
        KQToast.makeText(ctx,getString(R.string.playvideoerror_str)).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(videoView!=null)
            videoView.stop();
        // Cleared after stopping; onPause checks for the null.
        videoView=null;
        lessons=null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoView!=null)
            videoView.onPause();
    }

    @Override
    public void    onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        //切换成竖屏
        if(newConfig.orientation== Configuration.ORIENTATION_PORTRAIT){
            videoView.changeToPortrait();
            Log.e(TAG,"切换竖屏");
        }
        //切换成横屏
        else if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE){
            Log.e(TAG, "切换横屏");
        }
    }


    @Override
    public void onCompletion() {
        // This completion callback from SmallVideoView.PlayState drives the move to the next
        // lesson.
        playNext();
    }

}
