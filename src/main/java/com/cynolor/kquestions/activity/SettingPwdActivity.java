/*
 * Lets a logged-in user set a new password after an SMS code check. Tapping the code link asks
 * RequestUtils for an SMS to the stored user's phone. When that succeeds, a one-second Timer
 * starts, and its ticks go through a main-thread Handler that counts the link down from 60 and
 * enables it again at zero. Submitting checks the two password fields and the code, packs them
 * with the stored phone into a nested JSON object and sends it. The activity is its own
 * RequestCallBack, and the request code sends each answer to a toast, the countdown or finish().
 * Two check boxes switch each password field between masked and visible input.
 */
package com.cynolor.kquestions.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.entity.User;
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

public class SettingPwdActivity extends KQParActivity implements
        RequestCallBack {
    @ViewInject(R.id.getcheckcodetxt_id)
    private TextView getcheckcodetxtBtn;// 获取验证码
    @ViewInject(R.id.title_id)
    private TextView titleId;
    @ViewInject(R.id.left_btn)
    private ImageView leftBtn;
    @ViewInject(R.id.code_id)
    private EditText codeEdt;
    /**
     * Built again on each submit in changePwd and holds one JSON object; onDestroy clears it.
     */
    List<JSONObject> params;
    @ViewInject(R.id.submit_btn)
    private Button submitBtn;// 提交

    /**
     * Request codes that requestSuccess and requestFiald switch on to tell an SMS request from a
     * password change.
     */
    private final  int GETCHECKCODE =0;
    private final  int CHANGEPWD =1;

    @ViewInject(R.id.show_pwd_btn)
    private CheckBox show_pwd_btn;// 显示密码
    @ViewInject(R.id.showpwd_agin_btn)
    private CheckBox showpwd_agin_btn;// 再次显示密码
    @ViewInject(R.id.input_pwd_edt_id)
    private EditText input_pwd_edt_id;// 输入密码
    @ViewInject(R.id.input_pwd_agin_edt_id)
    private EditText input_pwd_agin_edt_id;//再次输入密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingpwd_activity);
        // Injection must follow setContentView so the annotated fields find their views, and must
        // come before inintView, which uses them.
        x.view().inject(this);
        // ctx is set here because the request callbacks use it for their toasts.
        ctx =this;
        inintView();
    }

    private void inintView() {
        leftBtn.setVisibility(View.VISIBLE);
        titleId.setText(getString(R.string.changepwd_setting_str));
        titleId.setVisibility(View.VISIBLE);
        // One listener serves both boxes and tells them apart by the view id.
        show_pwd_btn.setOnCheckedChangeListener(checkedChangeListener);
        showpwd_agin_btn.setOnCheckedChangeListener(checkedChangeListener);
    }
    /* 调用修改密码的方法 */
    private void changePwd() {
        params = new ArrayList<JSONObject>();
        params.add(petToJson());
        // The request goes out under CHANGEPWD, so its answer is handled by the CHANGEPWD branches
        // of the callbacks.
        RequestUtils.changePwd(this, params, CHANGEPWD);
    }


    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The test compares the whole input type. A field whose type carries any other flags
            // counts as visible, so the first check sets it to masked.
            int maskedPwdType = android.text.InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            switch (buttonView.getId()) {
                case R.id.show_pwd_btn:///显示密码
                    if (input_pwd_edt_id.getInputType() == maskedPwdType) {
                        // The visible type differs from maskedPwdType, so the next toggle fails the
                        // equality test and goes back to maskedPwdType.
                        input_pwd_edt_id.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        input_pwd_edt_id.setInputType(maskedPwdType);
                    }
                    // Puts the cursor after the last character so typing goes on at the end of the
                    // text.
                    input_pwd_edt_id.setSelection(input_pwd_edt_id.getText().length());
                    break;
                case R.id.showpwd_agin_btn:///显示再次密码
                    if (input_pwd_agin_edt_id.getInputType() == maskedPwdType) {
                        input_pwd_agin_edt_id.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        input_pwd_agin_edt_id.setInputType(maskedPwdType);
                    }
                    input_pwd_agin_edt_id.setSelection(input_pwd_agin_edt_id.getText().length());
                    break;
            }

        }
    };


    /* 根据点击跳转页面 */
    @Event({R.id.left_btn,R.id.getcheckcodetxt_id,R.id.submit_btn})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.getcheckcodetxt_id:// 获取验证码
                // The code is sent to the phone of the user held by KQApplication, not to a number
                // typed on this screen.
                User u = KQApplication.getInstance().getUserInfo();
                RequestUtils.getCheckSMS(this,u.getPhone(),this,GETCHECKCODE);
                break;
            case R.id.close_btn:
                finish();
                break;
            case R.id.submit_btn://提交
                // changePwd runs only when every check passes; otherwise checkInput has already
                // shown the reason.
                if (checkInput()){
                    changePwd();
                }
                break;
            default:
                break;
        }
    }

    /* 检查用户输入 */
    private boolean checkInput() {

        // Runs the checks in order: new password, repeat, match, then SMS code. The first one that
        // fails shows its toast and returns false, so only one message appears. For example, "abc"
        // and "abd" with a code entered fail the match and show pwd_not_equals.
        String newpwd = input_pwd_edt_id.getText().toString();
        String pwdagin = input_pwd_agin_edt_id.getText().toString();
        // Only the first field is trimmed, so a password of spaces alone is rejected here. The two
        // entries must match.
        if (TextUtils.isEmpty(newpwd.trim())) {
            KQToast.makeText(this, getString(R.string.inputnewpwd_str)).show();
        } else if (TextUtils.isEmpty(pwdagin)) {
            KQToast.makeText(this, getString(R.string.inputpwd_agin_str)).show();
        } else if (!newpwd.equals(pwdagin)) {//两次输入不一致
            KQToast.makeText(this, getString(R.string.pwd_not_equals)).show();
        } else if (TextUtils.isEmpty(codeEdt.getText().toString().trim())) {
            KQToast.makeText(this, getString(R.string.sms_phone_invalid_str)).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Builds {"sms":{"src","phone","sms_code","password"}} from the fields and the stored user.
     * The code is trimmed but the password is sent as typed. If a put throws, the partly filled
     * object is returned, and it may lack the "sms" entry.
     */
    public JSONObject petToJson() {

        JSONObject object = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        String checkCode = codeEdt.getText().toString().trim();
        String newpwd = input_pwd_edt_id.getText().toString();
        String pwdagin = input_pwd_agin_edt_id.getText().toString();
        User user = KQApplication.getInstance().getUserInfo();
        try {
            jsonObj.put("src", Consts.REQUESTPARAMSRC);
            jsonObj.put("phone", user.getPhone());
            jsonObj.put("sms_code", checkCode);
            jsonObj.put("password", newpwd);
            object.put("sms",jsonObj);
        } catch (Exception e) {
            Log.e(TAG, "修改密码参数已生成");
            return object;
        } catch (Throwable e) {
            Log.e(TAG, "修改密码参数已生成");
            return object;
        }
        Log.e(TAG, "修改密码参数已生成");
        return object;
    }

    @Override
    public void requestSuccess(int requestCode, Object result) {
        switch (requestCode){
            case GETCHECKCODE:///获取验证CODE
                // The countdown starts only once the SMS request succeeds, so the link stays
                // enabled while the request is pending.
                readSeond();
                break;
            case CHANGEPWD:///修改用户的密码成功
                KQToast.makeText(ctx,getString(R.string.updateinfo_success_str)).show();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void requestFiald(int requestCode, Object result) {
        // Only a CHANGEPWD failure shows a message; a failed GETCHECKCODE falls through the switch
        // silently.
        switch (requestCode){
            case CHANGEPWD:////修改用户的密码失败
                RequestResult resultJson = null;
                // A result that is not a RequestResult throws ClassCastException here and is
                // swallowed, leaving null. Null or a wrong type gives the generic failure toast,
                // while any RequestResult, whatever it holds, gives the invalid-code toast.
                try {
                    resultJson = (RequestResult) result;
                }catch (Exception e){
                }
                if (resultJson!=null) {
                   KQToast.makeText(ctx, getString(R.string.sms_code_invalid)).show();
                } else {
                   KQToast.makeText(ctx, getString(R.string.actionfiald_str)).show();
                }
                break;

        }
    }
    /**
     * 开启60秒倒计时，结束后可重新获取验证码
     */
    TimerTask task;
    Timer timer;
    int totalSecond = 60;

    private void readSeond() {
        // The Timer runs the task on its own thread, so it only posts a message, and the Handler
        // changes the view on the main thread.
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
        // totalSecond is reset only when the count reaches zero, so a restart during a countdown
        // goes on from the current value.
        timer = new Timer();
        // A delay of 0 makes the first tick show "60S" at once.
        timer.schedule(task, 0, 1000);// 立即启动任务，每1s执行一次
    }

    /**
     * Each tick shows the current value, then decrements it. The link reads 60S, 59S and so on
     * down to 0S, which is 61 ticks. On the 0 tick the text is replaced at once and the link is
     * enabled.
     */
    final Handler changeTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 123:
                    getcheckcodetxtBtn.setEnabled(false);
                    getcheckcodetxtBtn.setText(totalSecond + "S");
                    if (totalSecond == 0) {
                        // Both are cancelled so no more ticks arrive, and totalSecond goes back to
                        // 60 for the next request.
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
    protected void onDestroy() {
        super.onDestroy();
        if(params!=null){
            params.clear();
        }
        params = null;
        // Stops the timer so no tick reaches the Handler after the screen is gone.
        if(timer!=null){
           timer.cancel();
        }
        if(task!=null){
            task.cancel();
        }
    }


}
