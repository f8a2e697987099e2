/*
 * Binds a phone number to the current user by SMS code. Typing a phone number enables the code
 * button and code field. Typing a code enables submit. Requesting a code sends the SMS request,
 * and on success starts a 60-second countdown driven by a Timer on a background thread that posts
 * to a main-thread Handler. Submit checks the phone, code and matching passwords, then sends one
 * JSON object for SMS validation. On success the bound phone is returned in the "bindPhone" extra
 * with result code Consts.BINGPHONE and the screen closes.
 */
package com.cynolor.kquestions.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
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

public class BindPhoneActivity extends KQParActivity implements RequestCallBack {
    @ViewInject(R.id.phone_id)
    private EditText phone_id;
    @ViewInject(R.id.code_id)
    private EditText codeEdt;
    @ViewInject(R.id.input_pwd_edt_id)
    private EditText input_pwd_edt_id;
    @ViewInject(R.id.input_pwd_agin_edt_id)
    private EditText input_pwd_agin_edt_id;
    @ViewInject(R.id.getcheckcodetxt_id)
    private TextView getcheckcodetxtBtn;
    @ViewInject(R.id.submit_btn)
    private Button submitBtn;
    @ViewInject(R.id.left_btn)
    private ImageView leftBtn;
    @ViewInject(R.id.title_id)
    private TextView titleTxt;
    @ViewInject(R.id.show_pwd_btn)
    private CheckBox show_pwd_btn;
    @ViewInject(R.id.showpwd_agin_btn)
    private CheckBox showpwd_agin_btn;

    /**
     * Request code for the SMS code request; requestSuccess starts the countdown only for this
     * code.
     */
    private final int GETCHECKCODE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and views injected before super.onCreate, so the parent's onCreate
        // already sees bound views.
        setContentView(R.layout.bindphone_activiey);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        // The listeners need the injected views, so this must follow injection.
        inintView();
    }

    private void inintView() {
        leftBtn.setVisibility(View.VISIBLE);
        titleTxt.setText(R.string.bindphone_str);
        phone_id.addTextChangedListener(phoneWatcher);
        codeEdt.addTextChangedListener(checkCodeWatcher);
        show_pwd_btn.setOnCheckedChangeListener(checkedChangeListener);
        showpwd_agin_btn.setOnCheckedChangeListener(checkedChangeListener);
    }

    TextWatcher checkCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            // Submit is enabled only by a non-empty code; the other fields are checked later by
            // checkInput.
            if (!TextUtils.isEmpty(input)) {
                submitBtn.setEnabled(true);
                submitBtn.setTextAppearance(ctx, R.style.nickname_style);
                submitBtn.setBackgroundResource(R.drawable.normal_btn_selector);
            } else {
                submitBtn.setTextAppearance(ctx, R.style.btn_desable_style);
                submitBtn.setBackgroundResource(R.drawable.disable_btn_bg);
                submitBtn.setEnabled(false);
            }
        }
    };

    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            // Any non-empty phone text enables both the code button and the code field, and
            // clearing it disables both.
            if (!TextUtils.isEmpty(input)) {
                getcheckcodetxtBtn.setEnabled(true);
                codeEdt.setEnabled(true);
                getcheckcodetxtBtn.setBackgroundResource(R.drawable.normal_btn_selector);
                getcheckcodetxtBtn.setTextAppearance(ctx, R.style.btn_eanable_style);
            } else {
                getcheckcodetxtBtn.setTextAppearance(ctx, R.style.btn_disable_style);
                getcheckcodetxtBtn.setBackgroundResource(R.drawable.check_codebtn_normal_bg);
                getcheckcodetxtBtn.setEnabled(false);
                codeEdt.setEnabled(false);
            }
        }
    };

    private void changePwd() {
        // The request runs only when both injected fields exist; its callback is inline, so
        // results never reach this activity's requestSuccess.
        if (codeEdt != null && phone_id != null) {
            List<JSONObject> sms = new ArrayList<>();
            sms.add(petToJson());
            RequestUtils.doSMSValidate(this, sms, new RequestCallBack() {
                @Override
                public void requestSuccess(int requestCode, Object result) {
                    KQToast.makeText(ctx, getString(R.string.actionsuccess_str)).show();
                    Intent i = new Intent();
                    Bundle bu = new Bundle();
                    bu.putString("bindPhone",getPhone());
                    i.putExtras(bu);
                    // The caller gets the trimmed phone under "bindPhone" with result code
                    // Consts.BINGPHONE.
                    BindPhoneActivity.this.setResult(Consts.BINGPHONE,i);
                    finish();
                }

                @Override
                public void requestFiald(int requestCode, Object result) {
                    // A failed validation shows a toast and keeps the screen open for another try.
                    KQToast.makeText(ctx, getString(R.string.actionfiald_str)).show();
                }
            });
        }
    }

    @Event({R.id.submit_btn, R.id.getcheckcodetxt_id, R.id.left_btn})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.getcheckcodetxt_id:
                // A code is requested only for a non-empty trimmed phone; a successful reply
                // reaches requestSuccess and starts the countdown.
                if (checkPhone()) {
                    RequestUtils.getCheckSMS(this, getPhone(), this, GETCHECKCODE);
                }
                break;
            case R.id.close_btn:
                finish();
                break;
            case R.id.submit_btn:
                // checkInput shows its own toast for the first problem found, so changePwd runs
                // only when every check passes.
                if (checkInput()) {
                    changePwd();
                }
                break;
        }
    }

    private boolean checkPhone() {
        if (TextUtils.isEmpty(getPhone())) {
            KQToast.makeText(ctx, "请输入手机号码").show();
            return false;
        }
        return true;
    }

    private boolean checkInput() {
        boolean isValid = false;
        String newpwd = input_pwd_edt_id.getText().toString();
        String pwdagin = input_pwd_agin_edt_id.getText().toString();
        // Checks run in a fixed order (phone, code, password, repeat, match), and only the first
        // failing one is reported.
        if (TextUtils.isEmpty(phone_id.getText().toString().trim())) {
            KQToast.makeText(this, getString(R.string.pleaseinputphone_str)).show();
        } else if (TextUtils.isEmpty(codeEdt.getText().toString().trim())) {
            KQToast.makeText(this, getString(R.string.getthecheckcode_str)).show();
        } else if (TextUtils.isEmpty(newpwd.trim())) {
            KQToast.makeText(this, getString(R.string.inputnewpwd_str)).show();
        } else if (TextUtils.isEmpty(pwdagin)) {
            KQToast.makeText(this, getString(R.string.inputpwd_agin_str)).show();
        } else if (!newpwd.equals(pwdagin)) {//两次输入不一致
            KQToast.makeText(this, getString(R.string.pwd_not_equals)).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    private String getPhone() {
        return phone_id.getText().toString().trim();
    }


    /**
     * 组装短信验证的请求参数
     *
     * @return JSONObject
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    public JSONObject petToJson() {
        // Builds {"sms":{"uid","phone","sms_code","utype":0,"password"}}; if a put throws, the
        // error is swallowed and the object may lack the "sms" entry.
        JSONObject object = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        String checkCode = codeEdt.getText().toString().trim();
        String pwd = input_pwd_edt_id.getText().toString().trim();
        try {
            jsonObj.put("uid", KQApplication.getInstance().getUserId());
            jsonObj.put("phone", getPhone());
            jsonObj.put("sms_code", checkCode);
            jsonObj.put("utype", 0);
            jsonObj.put("password", pwd);
            object.put("sms", jsonObj);
        } catch (Exception e) {
        } catch (Throwable throwable) {
        }
        return object;
    }

    @Override
    public void requestSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case GETCHECKCODE:
                readSeond();
                break;
        }
    }

    /**
     * Failures of the code request are ignored, so the countdown does not start and the button
     * stays usable.
     */
    @Override
    public void requestFiald(int requestCode, Object result) {
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.show_pwd_btn:
                    // Only the exact hidden-password type counts as hidden; any other type is
                    // treated as shown, so the next toggle hides the text.
                    if (input_pwd_edt_id.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        //密码隐藏时，显示密码
                        input_pwd_edt_id.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        //否则隐藏密码
                        input_pwd_edt_id.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Moves the cursor back to the end of the text after the input type changes.
                    input_pwd_edt_id.setSelection(input_pwd_edt_id.getText().length());
                    break;
                case R.id.showpwd_agin_btn:
                    if (input_pwd_agin_edt_id.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        //密码隐藏时，显示密码
                        input_pwd_agin_edt_id.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        //否则隐藏密码
                        input_pwd_agin_edt_id.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    input_pwd_agin_edt_id.setSelection(input_pwd_agin_edt_id.getText().length());
                    break;
            }
        }
    };



    TimerTask task;
    Timer timer;

    /**
     * The task fires at once and then every 1000 ms on the timer's thread; it only sends message
     * 123, leaving all view changes to the Handler on the main thread.
     */
    private void readSeond() {
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 123;
                message.obj = System.currentTimeMillis();
                changeTimeHandler.sendMessage(message);
            }
        };

        // A new code request while counting stops the earlier countdown's timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Passing a new task each time is needed, because a TimerTask cannot be scheduled twice.
        timer.schedule(task, 0, 1000);
    }

    /**
     * Seconds left, counted down by the Handler; it starts at 60 and is set back to 60 when it
     * reaches zero.
     */
    int totalSecond = 60;
    final Handler changeTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 123:
                    getcheckcodetxtBtn.setEnabled(false);
                    // The first tick shows "60S"; each later tick shows one less, until "0S" stops
                    // the timer. That makes 61 ticks over about 60 seconds.
                    getcheckcodetxtBtn.setText( totalSecond + "S");
                    if (totalSecond == 0) {
                        // readSeond has stopped any earlier timer, so the one held is the only one.
                        timer.cancel();
                        task.cancel();
                        // The button turns back on and its label is restored only when the count
                        // reaches zero.
                        getcheckcodetxtBtn.setEnabled(true);
                        getcheckcodetxtBtn.setText("获取验证码");
                        totalSecond = 60;
                    } else {
                        totalSecond--;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer when the screen is destroyed, so it no longer posts ticks to a closed
        // screen.
        if (timer != null) {
            timer.cancel();
        }

        if (task != null) {
            task.cancel();
        }
    }
}
