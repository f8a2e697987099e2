/*
 * Decides where the app goes at launch. On a tablet it shows a toast and closes after two seconds.
 * On a first start or after a version update it opens the welcome screen. Otherwise, after 500 ms,
 * it sends a user who is not logged in to login, a user with no role to the role chooser, and
 * anyone else through a reload of the course lists. Every course callback, success or failure,
 * adds to actionCount, and the main page opens once actionCount equals needLoadCount.
 */
package com.cynolor.kquestions.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.User;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.cynolor.kquestions.utils.RequestUtils;

import org.xutils.x;

public class BeforeActionActivity extends KQParActivity implements RequestCallBack {
    public final static int LOADCOURSEINFO = 101;
    public final static int LOGINGCODE = 102;
    public final static int REGISTERCODE = 103;
    /**
     * Number of course-list callbacks received so far, whether they succeeded or failed.
     */
    int actionCount = 0;
    /**
     * Number of callbacks to wait for, set by checkUserRole: 2 for a teacher and 1 for a student.
     */
    int needLoadCount = 0;
    boolean isTeacher = true;

    public static Intent newInstance(Context context) {
        Intent i = new Intent(context, BeforeActionActivity.class);
        Bundle b = new Bundle();
        i.putExtras(b);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        x.view().inject(this);
        if (KQApplication.isPad(this)) {
            Toast.makeText(this, "当前版本不适用安卓平板！", Toast.LENGTH_SHORT).show();
            closeHandler.postDelayed(closeRunnable, 2000);
        } else {
            boolean isFirst = KQApplication.getInstance().isFirstStart();
            // Opens the welcome flow on a first start, or when a start that is not the first
            // reports an updated version.
            if (isFirst || (!KQApplication.getInstance().isFirstStart() && KQApplication.getInstance().updateVersion())) {
                startActivity(WelcomeActivity.newInstantes());
                finish();
            } else {
                handler.postDelayed(runnable, holderTime);
            }
        }
    }

    int holderTime = 500;
    Handler closeHandler = new Handler();
    Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    Handler handler = new Handler();
    /**
     * Runs holderTime ms after onCreate and picks the first unmet step: login, then role choice,
     * then loading courses.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!KQApplication.getInstance().checkLogin()) {
                jumpLogin();
                finish();
            } else if (!KQApplication.getInstance().choseRole()) {//选择角色
                startActivity(new Intent(ActivityIntentCon.CHOSEROLEACTIVITY));
                finish();
            } else {
                reloadCourse();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void jumpMainPage() {
        // Each callback calls this, so the main page opens only on the callback that brings
        // actionCount level with needLoadCount.
        if (actionCount == needLoadCount) {
            startActivity(new Intent(ActivityIntentCon.MAINACTIVITY));
            finish();
        }
    }

    private void jumpLogin() {
        startActivity(new Intent(ActivityIntentCon.LOGIN));
    }

    @Override
    public void requestSuccess(int requestCode, Object result) {
        actionCount++;
        jumpMainPage();
    }

    /**
     * 重新加载课程数据
     */
    private void reloadCourse() {
        // Must run first, since it sets isTeacher and needLoadCount, which decide how many
        // requests are sent and awaited.
        checkUserRole();
        if (isTeacher) {
            RequestUtils.getCourseList(this, this, isTeacher, LOADCOURSEINFO, true);
        }
        // The student list is always requested. For a teacher (utype "1") two requests go out and
        // needLoadCount is 2, so the second callback opens the main page; for a student ("0") one
        // request goes out and the first callback does.
        RequestUtils.getCourseList(this, this, false, LOADCOURSEINFO, true);
    }

    private void checkUserRole() {
        User user = KQApplication.getInstance().getUserInfo();
        if (user != null) {
            if ("1".equals(user.getUtype())) {
                isTeacher = true;
                needLoadCount = 2;
            } else if ("0".equals(user.getUtype())) {
                needLoadCount = 1;
                isTeacher = false;
            }
        } else {
            // With no stored user, the app's logout routine runs and the role fields keep their
            // defaults.
            KQApplication.getInstance().loginOut();
        }

    }

    @Override
    public void requestFiald(int requestCode, Object result) {
        // A failed load counts like a success, so the main page still opens after all requests
        // answer.
        actionCount++;
        jumpMainPage();
    }
}
