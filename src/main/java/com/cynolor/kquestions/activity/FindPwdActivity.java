/*
 * Password reset screen: the user enters a phone number, asks for an SMS code, then submits the
 * code with a new password. A successful code request (GETCHECKCODE) starts a java.util.Timer
 * whose task posts a message every second to changeTimeHandler. The handler counts totalSecond
 * down on the code button and re-enables it at zero. The reset request (CHANGEPWDCODE) sends the
 * JSON built by petToJson. Both outcomes come back through requestSuccess and requestFiald, told
 * apart by request code, and the screen closes after a successful reset.
 */
package com.cynolor.kquestions.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.Consts;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.view.KQToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改密码界面
 * 
 */

public class FindPwdActivity extends KQParActivity implements
		RequestCallBack {

	@ViewInject(R.id.phone_id)
	private EditText phone_id;// 输入手机号码

	@ViewInject(R.id.code_id)
	private EditText codeEdt;// 短信验证码

	@ViewInject(R.id.newPwdId)
	private EditText newPwdEdt;// 密码

	@ViewInject(R.id.getcheckcodetxt_id)
	private TextView getcheckcodetxtBtn;// 获取短信验证码

	/**
	 * Request codes passed to RequestUtils and matched in requestSuccess to tell the SMS request
	 * from the reset request.
	 */
	private final int GETCHECKCODE = 0;
	private final int CHANGEPWDCODE = 1;

	/**
	 * Shared state: readSeond creates these, the handler cancels them when the count reaches zero,
	 * and onDestroy cancels the timer.
	 */
	Timer timer;
	TimerTask task;
	int totalSecond = 60;

	/**
	 * 验证码倒计时
	 */
	final Handler changeTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 123:
				getcheckcodetxtBtn.setEnabled(false);
				getcheckcodetxtBtn.setText(totalSecond + "S");
				if (totalSecond == 0) {
					timer.cancel();
					task.cancel();
					getcheckcodetxtBtn.setEnabled(true);
					getcheckcodetxtBtn.setText("获取验证码");
					totalSecond = 60;
				} else {
					totalSecond--;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_activity_new);
		x.view().inject(this);
	}

	/**
	 * 提交修改密码
	 */
	private void changePwd() {
		// Sends only when both views were injected; petToJson reads the phone through getPhone.
		if (this.codeEdt != null && newPwdEdt != null) {
			List<JSONObject> sms = new ArrayList<JSONObject>();
			sms.add(petToJson());
			RequestUtils.changePwd(FindPwdActivity.this, sms, CHANGEPWDCODE);
		}
	}

	@Event(value = { R.id.loginbtn_id, R.id.getcheckcodetxt_id, R.id.close_btn,
			R.id.back_btn })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.loginbtn_id:
			// 确定修改的密码
			if (checkInput()) {
				changePwd();
			}
			break;
		case R.id.getcheckcodetxt_id:
			// 获取验证码
			if (checkPhone()) {
				RequestUtils.getCheckSMS(this, getPhone(), this, GETCHECKCODE);
			}
			break;
		case R.id.close_btn:
			finish();
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证码计时器
	 */
	private void readSeond() {
		// Uses message code 123, the only code the handler acts on.
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 123;
				message.obj = System.currentTimeMillis();
				changeTimeHandler.sendMessage(message);
			}
		};
		// A second code request before the first answer stops the first countdown's timer.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// No delay and a one-second period, so the countdown shows as soon as the code request
		// succeeds.
		timer.schedule(task, 0, 1000);
	}

	/**
	 * 手机号码检查
	 */
	private boolean checkPhone() {
		if (TextUtils.isEmpty(getPhone())) {
			KQToast.makeText(ctx, "请输入手机号码").show();
			return false;
		}
		return true;
	}

	/**
	 * 检查输入的合法性
	 * 
	 * @return 输入合法返回true,不合法返回false
	 */
	private boolean checkInput() {
		// Checks phone, then new password, then SMS code, stopping at the first empty one; each
		// check shows its own toast.
		boolean isValid = false;
		if (checkPhone()) {
			// 密码为空返回false
			String npwd = newPwdEdt.getText().toString().trim();
			if (TextUtils.isEmpty(npwd)) {
				KQToast.makeText(this, getString(R.string.inputnewpwd_str))
						.show();
			} else {
				// 验证码为空返回false
				String pwdCode = codeEdt.getText().toString().trim();
				if (TextUtils.isEmpty(pwdCode)) {
					KQToast.makeText(this,
							getString(R.string.getthecheckcode_str)).show();
				} else {
					isValid = true;
				}
			}
		}
		return isValid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown stops with the screen.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 获取号码
	 */
	private String getPhone() {
		return phone_id.getText().toString().trim();
	}

	public JSONObject petToJson() {
		JSONObject object = new JSONObject();
		JSONObject jsonObj = new JSONObject();

		// The body is an sms object holding src, phone, sms_code and password, each taken as
		// trimmed text except src. Any exception while filling it is swallowed, so an object is
		// always returned, possibly without the sms entry.
		String checkCode = codeEdt.getText().toString().trim();
		String pwd = newPwdEdt.getText().toString().trim();

		try {
			jsonObj.put("src", Consts.REQUESTPARAMSRC);
			jsonObj.put("phone", getPhone());
			jsonObj.put("sms_code", checkCode);
			jsonObj.put("password", pwd);
			object.put("sms", jsonObj);
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return object;
	}

	@Override
	public void requestSuccess(int requestCode, Object result) {
		if (requestCode == GETCHECKCODE) {
			readSeond();
		} else if (requestCode == CHANGEPWDCODE) {
			KQToast.makeText(ctx, getString(R.string.updateinfo_success_str))
					.show();
			finish();
		}
	}

	@Override
	public void requestFiald(int requestCode, Object result) {
		// Request code 104 is tested before the result, so it toasts even when the result is null.
		// Other failures cast the result to RequestResult and toast only for code 106 or an
		// invalid SMS code; any other code stays silent.
		if (requestCode == 104) {
			// 操作失败
			KQToast.makeText(ctx, getString(R.string.actionfiald_str)).show();
		} else if (result != null) {
			RequestResult obj = (RequestResult) result;
			if (obj.getCode() == 106) {
				// 该用户不存在
				KQToast.makeText(ctx, getString(R.string.not_user_str)).show();
			} else if (obj.getCode() == Consts.SMS_CODE_INVALID) {
				// 验证码错误
				KQToast.makeText(ctx, getString(R.string.checkcode_error))
						.show();
			}
		}
	}

}
