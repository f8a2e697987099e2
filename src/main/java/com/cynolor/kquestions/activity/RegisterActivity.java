/*
 * Runs the sign-up screen, with one request for an SMS code and one for the account itself. The
 * get-code tap checks only the phone field before asking RequestUtils for a code. When the code
 * request succeeds, a one-second Timer starts, and its ticks drive the Handler that counts the
 * button down. The register tap checks all four fields, wraps them as JSON and sends them. Both
 * requests answer through requestCallBack, which tells them apart by request code. The timer, task
 * and totalSecond fields are shared by readSeond, the Handler and onDestroy.
 */
package com.cynolor.kquestions.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

public class RegisterActivity extends KQParActivity {

    @ViewInject(R.id.phoneedt_id)
    EditText  phoneEdt;
    @ViewInject(R.id.nicknameedt_id)
    EditText  nickNmaeEdt;
    @ViewInject(R.id.pwdedt_id)
    EditText  pwdEdt;
    @ViewInject(R.id.checkcodeedt_id)
    EditText  checkCodeEdt;
    @ViewInject(R.id.getcheckcodetxt_id)
    private TextView getcheckcodetxtBtn;

    /**
     * Filled by checkInput. petToJson does not use these strings; it reads the EditTexts again.
     */
    private String nickStr;
    private String phoneStr;
    private String pwdStr;
    /**
     * Both codes go out with a request and come back in requestCallBack, where they pick the
     * branch, so they must differ (100 and 2).
     */
    private final int GETCHECKCODE = 100;
    private final int DOREIGISTERCODE = 0x02;
    private String checkCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        // This has to run after setContentView, so the annotated views exist; it also binds
        // getEvent to its three view ids.
        x.view().inject(this);
        // ctx and TAG are inherited fields and are used by the toasts and the log line.
        ctx = RegisterActivity.this;
        TAG = this.getClass().getName();
    }

    @Event({
            R.id.getcheckcodetxt_id,
            R.id.registerbtn_id,
            R.id.gologin_btn
    })
    private void getEvent(View v){
        switch (v.getId()){
            case R.id.getcheckcodetxt_id :
                // A code request needs only the phone number.
                if (checkInput(true)) {
                    RequestUtils.getCheckSMS(RegisterActivity.this, phoneEdt.getText().toString().trim(), requestCallBack, GETCHECKCODE);
                }
                break;
            case R.id.registerbtn_id :
                if (checkInput(false)) {
                    doRegister();
                }
                break;

            case R.id.gologin_btn :
                startActivity(LoginActivity.getIntent(null));
                // Finishing means Back from the login screen does not return to this form.
                finish();
                break;
        }


    }



    /**
     * Returns true only when the required fields are non-empty after trim. Otherwise it shows a
     * toast for the first missing field, in the order phone, nickname, password, code. phoneStr is
     * refreshed on every call; the other three strings are refreshed only for registration.
     */
    private boolean checkInput(boolean checkSMSCode){
        boolean result = false;

        phoneStr = phoneEdt.getText().toString().trim();

        if(checkSMSCode){
            if(TextUtils.isEmpty(phoneStr)){
                KQToast.makeText(ctx,getString(R.string.pleaseinputphone_str)).show();
            }else {
                result = true;
            }
        }else{
            nickStr = nickNmaeEdt.getText().toString().trim();
            pwdStr = pwdEdt.getText().toString().trim();
            checkCode = checkCodeEdt.getText().toString().trim();

            if(TextUtils.isEmpty(phoneStr)){
                KQToast.makeText(ctx,getString(R.string.pleaseinputphone_str)).show();
            }else if(TextUtils.isEmpty(nickStr)){
                KQToast.makeText(ctx,getString(R.string.pleaseinputnickname_str)).show();
            }else if(TextUtils.isEmpty(pwdStr)){
                KQToast.makeText(ctx,getString(R.string.pleaseinputpwd_str)).show();
            }else if(TextUtils.isEmpty(checkCode)){
                KQToast.makeText(ctx,getString(R.string.pleaseinputcheckcode_str)).show();
            }else{
                result =  true;
            }
        }

        return  result;
    }

    private void doRegister(){
        // The request body is a list holding just one object.
        List<JSONObject> sms = new ArrayList<>();
        sms.add(petToJson());
        RequestUtils.doRegister(requestCallBack,sms,DOREIGISTERCODE);
    }

    /**
     *把输入のnick name password sms value
     * @return
     */
    public JSONObject petToJson(){
        // Resulting shape: {"sms":{"src","phone","sms_code","nick_name","password"}}. Because
        // "sms" is put last, an exception in any earlier put returns an empty object, and the
        // return in finally swallows it.
        JSONObject object = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try{
            jsonObj.put("src", Consts.REQUESTPARAMSRC);
            jsonObj.put("phone",phoneEdt.getText().toString().trim());
            jsonObj.put("sms_code",checkCodeEdt.getText().toString().trim());
            jsonObj.put("nick_name",nickNmaeEdt.getText().toString().trim());
            jsonObj.put("password",pwdEdt.getText().toString().trim());
            object.put("sms",jsonObj);
        }catch (Exception e){
            Log.e(TAG,"error" + e);
        }finally {
            return object;
        }
    }

    Timer timer;
    TimerTask task;


    /**
     * 開啟倒計時器
     */
    private void readSeond(){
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
        if(timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(task,0,1000);
    }

    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object result) {
            switch (requestCode){
                case GETCHECKCODE:
                    // The countdown starts only once the server has accepted the code request.
                    readSeond();
                    break;

                case DOREIGISTERCODE :
                    startActivity(BeforeActionActivity.newInstance(ctx));
                    RegisterActivity.this.finish();
                    break;
            }

        }

        @Override
        public void requestFiald(int requestCode, Object result) {
            switch (requestCode){
                case GETCHECKCODE :
                    break;

                case DOREIGISTERCODE:
                    // The cast fails when the result is not a RequestResult; resultJson then stays
                    // null and the generic failure toast is shown.
                    RequestResult resultJson = null;
                    try{
                        resultJson = (RequestResult) result;
                    }catch (Exception ex){}

                    if(null != resultJson && resultJson.getCode() == Consts.SMS_CODE_INVALID){
                        KQToast.makeText(ctx,getString(R.string.getthecheckcode_str)).show();
                    }else{
                        KQToast.makeText(ctx,getString(R.string.requestbad_str)).show();
                    }

                    break;
            }
        }

    };

    /**
     * The number shown on the button; it drops by one per tick and is reset when the countdown
     * ends.
     */
    int totalSecond = 60;

    /**
     * Tick n shows 61−n. Tick 1 shows "60S", tick 60 shows "1S", and tick 61 shows "0S", stops
     * both the timer and the task, and re-enables the button. That makes 61 ticks, about 60
     * seconds.
     */
    final Handler changeTimeHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 123:

                    // The button stays disabled on every tick until zero, which blocks a new code
                    // request during the countdown.
                    getcheckcodetxtBtn.setEnabled(false);
                    getcheckcodetxtBtn.setText(totalSecond + "S");

                    if(totalSecond == 0){
                        timer.cancel();
                        task.cancel();
                        getcheckcodetxtBtn.setEnabled(true);
                        getcheckcodetxtBtn.setText("获取验证码");
                        // Resetting here makes the next countdown start at 60 again.
                        totalSecond = 60;
                        break;
                    }

                    totalSecond = totalSecond - 1;

                    break;
            }


        }

        ;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        phoneStr = null;
        nickStr = null;
        pwdStr = null;
        checkCode = null;
        // Cancelling here stops ticks from reaching the Handler and the button after the screen is
        // gone.
        if(timer != null)
            timer.cancel();
        if(task != null)
            task.cancel();

    }
}
