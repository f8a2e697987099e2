/*
 * Login screen offering name-and-password login and WeChat login. Both paths use the shared
 * requestCallBack with LOGINCODE, whose success opens BeforeActionActivity and finishes this
 * screen. The WeChat path starts with RequestUtils.WXLogin. It continues when mBroadcastReceiver,
 * registered in onCreate and unregistered in onDestroy, receives the WECHATACTIONBRODCAST
 * broadcast carrying a code.
 */
package com.cynolor.kquestions.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.cynolor.kquestions.utils.Consts;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.utils.Utils;
import com.cynolor.kquestions.view.KQToast;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends KQParActivity {

	@ViewInject(R.id.loginbtn_id)
	private Button loginBtn;// 确认登录按钮

	@ViewInject(R.id.phoneedt_id)
	private EditText unameEdt;// 用户名编辑框
	@ViewInject(R.id.pwdedt_id)
	private EditText upwdEdt;// 用户密码编辑框

	/**
	 * Used as the request code when opening the password screen, and compared against the result
	 * code in onActivityResult.
	 */
	private final int CLOSEACTIVIEY = 102;

	private final int LOGINCODE = 0;

	/**
	 * Hides the act field of KQParActivity; set in onCreate and read by the broadcast receiver.
	 */
	private Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		x.view().inject(this);
		act = this;
		// Registered once per screen, and onDestroy unregisters it to match.
		registerBoradcastReceiver();
	}

	@Event(value = { R.id.forgetpwd_btn, R.id.loginbtn_id, R.id.goregister_btn,
			R.id.wechart_btn, R.id.find_pwd_btn })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.forgetpwd_btn:
			// Opens the same screen as find_pwd_btn but without asking for a result, so its result
			// never reaches onActivityResult.
			startActivity(new Intent(ActivityIntentCon.FINDPWDACTIVITY));
			break;
		case R.id.loginbtn_id:
			// 确认登录
			if (checkInput()) {
				String uname = unameEdt.getText().toString().trim();
				String upwd = upwdEdt.getText().toString().trim();
				// Sends the trimmed values that checkInput just approved; the reply arrives in
				// requestCallBack.
				RequestUtils.doLogin(uname, upwd, this, requestCallBack,
						LOGINCODE);
			}
			break;
		case R.id.goregister_btn:
			// 前往注册
			jumpRegister();
			break;
		case R.id.wechart_btn:
			// 微信登录
			RequestUtils.WXLogin();
			break;
		case R.id.find_pwd_btn:
			// 修改密码
			startActivityForResult(new Intent(ActivityIntentCon.FINDPWDACTIVITY), CLOSEACTIVIEY);
			break;
		default:
			break;
		}

	}

	public static Intent getIntent(String id) {
		return new Intent(ActivityIntentCon.LOGIN);
	}

	/**
	 * 跳转至注册界面
	 */
	private void jumpRegister() {
		startActivity(new Intent(ActivityIntentCon.REGISTER));
		// Login is finished so that registration replaces it rather than stacking on top of it.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED && data != null) {
			data.getExtras().getString("code");
		} else if (resultCode == CLOSEACTIVIEY) {
			finish();
		}
	}

	RequestCallBack requestCallBack = new RequestCallBack() {

		@Override
		public void requestSuccess(int requestCode, Object result) {
			// Only LOGINCODE is handled here, and it covers both the password and the WeChat
			// requests.
			switch (requestCode) {
			case LOGINCODE:
				startActivity(BeforeActionActivity.newInstance(ctx));
				finish();
				break;
			}
		}

		@Override
		public void requestFiald(int requestCode, Object result) {
			switch (requestCode) {
			case LOGINCODE:
				// A failed login is only logged in this callback; it shows no message here.
				Log.e(TAG, "error" + result);
				break;
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Consts.WECHATACTIONBRODCAST);
		// 注册广播
		Utils.registerOwnReceiver(this, mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取意图对象中的动作信息
			String action = intent.getAction();
			if (action.equals(Consts.WECHATACTIONBRODCAST)) {

				String actionType = intent
						.getStringExtra(Consts.WECHATACTIONBRODCAST);
				if (!TextUtils.isEmpty(actionType)) {
					// The WeChat authorization code from the intent goes to doLoginWithWeChart,
					// reusing LOGINCODE and requestCallBack so that success follows the same path
					// as password login.
					if (Consts.WECHARTLOGIN.equals(actionType)) {
						String code = intent.getStringExtra("code");
						RequestUtils.doLoginWithWeChart(code, null, act, false,
								LOGINCODE, requestCallBack);
					} else if (Consts.WECHARTPAY.equals(actionType)) {

					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 检查输入的合法性
	 * 
	 * @return 输入合法返回true,不合法返回false
	 */
	private boolean checkInput() {
		// The text is trimmed before the check, so whitespace-only input is refused too.
		boolean isValid = false;
		// 检查用户名是否为空
		if (TextUtils.isEmpty(this.unameEdt.getText().toString().trim())) {
			KQToast.makeText(ctx, "请输入用户名").show();
		} else {
			// 检查密码是否为空
			if (TextUtils.isEmpty(this.upwdEdt.getText().toString().trim())) {
				KQToast.makeText(ctx, "请输入密码").show();
			} else {
				isValid = true;
			}
		}
		return isValid;
	}
}
