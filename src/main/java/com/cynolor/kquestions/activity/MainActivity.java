/*
 * Main tabbed screen that keeps three fragments in mFragments and switches them from the bottom
 * radio buttons through setIndexSelected, which hides the current fragment and adds or shows the
 * target. Users whose utype is "1" get a second CourseFragment and the lessons button in place of
 * the exploration tab, and their tab switches also move video between fragments. EventBus messages
 * can jump back to the first tab or log the user out. At startup the screen asks for permissions;
 * once they are granted it checks for a new version and can start DownloadSignatureService to
 * fetch it.
 */
package com.cynolor.kquestions.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.User;
import com.cynolor.kquestions.entity.VersionBean;
import com.cynolor.kquestions.eventmessage.EventMessage;
import com.cynolor.kquestions.fragment.BaseFragment;
import com.cynolor.kquestions.fragment.CourseFragment;
import com.cynolor.kquestions.fragment.ExplorationFragment;
import com.cynolor.kquestions.fragment.MineFragment;
import com.cynolor.kquestions.listener.CheckTokenCallBack;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.services.DownloadSignatureService;
import com.cynolor.kquestions.utils.PermissionsRequestUtil;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.view.DialogUtils;
import com.cynolor.kquestions.view.MyRadioButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	Activity activity;
	MyRadioButton mCourse, mExploration, mMine, mLessons;
	private String TAG;
	/**
	 * Index of the visible fragment; its default of 0 matches homeFragment, which initFragment
	 * adds directly.
	 */
	private int mIndex;

	/**
	 * Time of the last back press that showed the exit toast, used for the two-second double-press
	 * check.
	 */
	private long mkeyTime;
	private Fragment[] mFragments;
	View radio_btn_lay;
	/**
	 * Set by onConfigurationChanged; while it is true, the back key returns to portrait instead of
	 * counting toward exit.
	 */
	boolean isLand = false;

	private Context ctx;

	boolean isTeacher = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		KQApplication.getInstance().addActivity(this);
		ctx = this;
		activity = this;
		// Registered here and unregistered in onDestroy, so setGoIndex receives EventMessage posts
		// only while the activity exists.
		EventBus.getDefault().register(this);
		TAG = getClass().getName();
		inintView();
		initFragment();

		// Permissions are requested last, and checkVersion runs only from their success callback;
		// a refusal does nothing further.
		checkPermis();
	}

	private void checkVersion() {
		RequestUtils.checkVersion(new RequestCallBack() {
			@Override
			public void requestSuccess(int requestCode, final Object result) {
				Log.e(TAG, "检查版本结果：" + result);
				DialogUtils
						.getInstance(MainActivity.this.ctx)
						.showShureAction("检测到有新版本，确定要升级吗？", new CheckTokenCallBack() {
							@Override
							public void success() {
								// The confirm dialog appears for every successful version check.
								// The download starts only if the VersionBean is non-null with a
								// non-empty URL, which is passed as the signatureurl extra.
								VersionBean versionBean = ((VersionBean) result);
								if (versionBean != null
										&& !TextUtils.isEmpty(versionBean
												.getUrl())) {
									Log.e(TAG, "需要升级");
									Bundle bundle = new Bundle();
									bundle.putString("signatureurl",
											versionBean.getUrl());
									Intent it = new Intent().setClass(
											MainActivity.this.ctx,
											DownloadSignatureService.class)
											.putExtras(bundle);
									MainActivity.this.startService(it);
								}
							}

							@Override
							public void fiald() {

							}
						});
			}

			@Override
			public void requestFiald(int requestCode, Object result) {

			}
		}, 0);
	}

	private void inintView() {
		mCourse = (MyRadioButton) findViewById(R.id.course_id);
		mExploration = (MyRadioButton) findViewById(R.id.exploration_id);
		mMine = (MyRadioButton) findViewById(R.id.mine_id);
		mLessons = (MyRadioButton) findViewById(R.id.lessons_id);
		radio_btn_lay = findViewById(R.id.radio_btn_lay);
		mCourse.setOnClickListener(this);
		mExploration.setOnClickListener(this);
		mMine.setOnClickListener(this);
		mLessons.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_id:
			setIndexSelected(0);
			break;
		// Lessons and exploration both map to index 1, the fragment that initFragment chose by
		// role.
		case R.id.lessons_id:
			setIndexSelected(1);
			break;
		case R.id.exploration_id:
			setIndexSelected(1);
			break;
		case R.id.mine_id:
			setIndexSelected(2);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void setGoIndex(EventMessage eventMessage) {
		if (eventMessage != null) {
			int tag = eventMessage.getTag();
			if (tag == 1) {
				// performClick already selects index 0 through onClick, so the next call returns
				// early.
				mCourse.performClick();
				setIndexSelected(0);
			} else if (tag == 2) {
				// Tag 2 logs the user out and opens BeforeActionActivity without finishing this
				// screen.
				KQApplication.getInstance().loginOut();
				startActivity(BeforeActionActivity.newInstance(ctx));
			}
		}
	}

	private void initFragment() {
		BaseFragment homeFragment = CourseFragment.newInstance(true);

		User user = KQApplication.getInstance().getUserInfo();
		showUserRole(user);
		// Only a utype of exactly "1" marks a teacher; a null user gets the non-teacher layout.
		if (user!=null&&"1".equals(user.getUtype())) {
			//老师
			isTeacher = true;
		}
		
		BaseFragment explorationFragment;
		
		if (isTeacher) {
			explorationFragment = CourseFragment.newInstance(false);
		} else {
			// 练习
			explorationFragment = new ExplorationFragment();
		}
		BaseFragment mineFragment = new MineFragment();
		mFragments = new Fragment[] { homeFragment, explorationFragment,
				mineFragment };
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fl_main_content, homeFragment).commit();
		// Returns at once because mIndex is already 0; the home fragment was added by the
		// transaction above.
		setIndexSelected(0);
	}

	private void showUserRole(User user) {
		if (user!=null&&"1".equals(user.getUtype())) {
			// 教师界面
			mExploration.setVisibility(View.GONE);
			mLessons.setVisibility(View.VISIBLE);
		}
	}

	private void setIndexSelected(int index) {
		if (mIndex == index) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// 开启事务
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// 隐藏
		ft.hide(mFragments[mIndex]);
		mFragments[mIndex].onPause();
		// A fragment is added the first time it is selected and is only shown or hidden after
		// that, so it is not recreated between switches.
		if (mFragments[index].isAdded() == false) {

			ft.add(R.id.fl_main_content, mFragments[index])
					.show(mFragments[index]).commit();
		} else {
			ft.show(mFragments[index]).commit();
		}
		// For teachers, video is removed from every fragment before the target fragment shows its
		// video view.
		if (isTeacher) {
			for (int i = 0; i < mFragments.length; i++) {
				((BaseFragment) mFragments[i]).removeVideo();
			}
			((BaseFragment) mFragments[index]).showVideoView();
		}
		mIndex = index;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLand) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				// Example: a press at 10000 ms when the last toast came at 9000 ms falls within
				// 2000 ms and calls KQApplication.finishActivity. A press at 12500 ms would
				// instead toast again and restart the window. The first press always toasts, since
				// mkeyTime starts at 0.
				if ((System.currentTimeMillis() - this.mkeyTime) > 2000L) {
					this.mkeyTime = System.currentTimeMillis();
					Toast.makeText(this, getString(R.string.doublekey_loginout),
							Toast.LENGTH_LONG).show();
				} else {
					KQApplication.getInstance().finishActivity();
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the bottom button bar and portrait shows it again. Both cases pass the
		// new configuration to the visible fragment before the superclass call.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (radio_btn_lay != null) {
				radio_btn_lay.setVisibility(View.VISIBLE);
			}
			isLand = false;
			changeConfig(newConfig);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (radio_btn_lay != null) {
				radio_btn_lay.setVisibility(View.GONE);
			}
			isLand = true;

			changeConfig(newConfig);
		}

		super.onConfigurationChanged(newConfig);
	}

	private void changeConfig(Configuration newConfig) {

		mFragments[mIndex].onConfigurationChanged(newConfig);

	}

	private void checkPermis() {
		// 获取权限
		PermissionsRequestUtil.RequestPremissionCallBack requestPremissionCallBack = new PermissionsRequestUtil.RequestPremissionCallBack() {
			@Override
			public void success() {
				checkVersion();
			}

			@Override
			public void fiald() {

			}
		};
		PermissionsRequestUtil.newInstants(this, requestPremissionCallBack)
				.requestPremissions(2);

	}
}
