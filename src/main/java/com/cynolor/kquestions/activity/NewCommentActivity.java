/*
 * Lets the user write a comment on a lesson or a content item and hands the created comment back
 * to the screen that opened it. newInstance puts the title, course id and content id into extras,
 * and onCreate reads them back under the same keys. The search_btn view serves as the submit
 * button. A tap on it runs createComment, which checks for non-blank text, builds the body with
 * petToJson and posts it under CREATECOMMENT. On success the returned Comments goes back through
 * setResult and the screen closes. On failure a toast appears only for an auth failure code.
 */
package com.cynolor.kquestions.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.Comments;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.entity.User;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.cynolor.kquestions.utils.Consts;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.utils.Utils;
import com.cynolor.kquestions.view.KQToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewCommentActivity extends KQParActivity implements RequestCallBack{
    @ViewInject(R.id.left_btn)
    private ImageView gobackBtn;
    @ViewInject(R.id.title_id)
    private TextView title_id;
    @ViewInject(R.id.search_btn)
    private ImageView submintBtn;
    @ViewInject(R.id.comment_id)
    private EditText comment_id;
    private String titleName;
    private String courseId;
    private String contentId;
    private final int CREATECOMMENT = 100;
    /**
     * These keys must be the same in newInstance and onCreate, or the extras come back null.
     */
    private static String ARG_PARAM1 = "TITLENAME";
    private static String ARG_PARAM2 = "COURSEID";
    private static  String ARG_PARAM3 = "CONTENTID";

    public static Intent newInstance(String titleName, String courseId,String contentId) {
        Intent i = new Intent(ActivityIntentCon.NEWCOMMENTACTIVITY);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, titleName);
        args.putString(ARG_PARAM2, courseId);
        args.putString(ARG_PARAM3, contentId);
        i.putExtras(args);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomment);
        x.view().inject(this);
        Intent intent = getIntent();
        titleName = intent.getStringExtra(ARG_PARAM1);
        courseId = intent.getStringExtra(ARG_PARAM2);
        contentId = intent.getStringExtra(ARG_PARAM3);
        ctx = this;
        inintView();
    }

    private void inintView(){
        // The toolbar's search button is reused as the submit action by swapping in the submit
        // image.
        submintBtn.setImageResource(R.drawable.comment_submit_button_selector);
        gobackBtn.setVisibility(View.VISIBLE);
        submintBtn.setVisibility(View.VISIBLE);
        title_id.setText(getString(R.string.new_comment));
        title_id.setVisibility(View.VISIBLE);
    }

    /**
     * With nick "Ann", user id 5, text "Nice", courseId "12" and a null contentId, this yields
     * {"comment":{"title":"Ann","text":"Nice","poster_id":5,"lesson_id":"12"}}. Empty or null ids
     * are left out.
     */
    public JSONObject petToJson(){
        String content = comment_id.getText().toString().trim();
        JSONObject object = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        User user = KQApplication.getInstance().getUserInfo();
        try{
            jsonObj.put("title", user.getNick());
            jsonObj.put("text", content);
            jsonObj.put("poster_id", user.getId());
            if(!TextUtils.isEmpty(courseId))jsonObj.put("lesson_id", courseId);
            if(!TextUtils.isEmpty(contentId)) jsonObj.put("content_id", contentId);
            object.put("comment", jsonObj);
        }catch(Exception e){
        }catch(Throwable e){
        }
        return object;
    }


    @Event(value={R.id.left_btn,R.id.search_btn})
    private void click(View v){
        switch(v.getId()){
            case R.id.left_btn:
                Utils.hide_keyboard_from(ctx,comment_id);
                finish();
                break;
            case R.id.search_btn:
                createComment();
                break;
        }
    }

    private boolean checkInput(){
        String content = comment_id.getText().toString();
        // The text is trimmed before the check, so whitespace-only input is rejected, matching the
        // trim in petToJson.
        if(TextUtils.isEmpty(content.trim())){
            KQToast toast = KQToast.makeText(ctx, getString(R.string.please_inputcomment));
            toast.show();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        comment_id = null;
        super.onDestroy();
    }

    private void createComment(){
        // This guards against a click after onDestroy has set comment_id to null.
        if(comment_id==null||comment_id==null)return;
        if(!checkInput())return;
        List<JSONObject> params = new ArrayList<>();
        params.add(petToJson());
        RequestUtils.createComment(params, this, CREATECOMMENT);
    }

    Comments res;
    @Override
    public void requestSuccess(int requestCode, Object result) {
        switch(requestCode){
            case CREATECOMMENT:
                res = (Comments)result;
                // A null result leaves the screen open with no message.
                if(res!=null){
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    b.putSerializable("comment", res);
                    i.putExtras(b);
                    // The result code is CREATECOMMENT (100) rather than RESULT_OK, so the caller
                    // has to check for 100 and read the comment from the "comment" extra.
                    setResult(CREATECOMMENT, i);
                    KQToast toast = KQToast.makeText(ctx, getString(R.string.submit_success));
                    toast.show();
                    Utils.hide_keyboard_from(ctx,comment_id);
                    finish();
                }
                break;
        }
    }

    @Override
    public void requestFiald(int requestCode, Object result) {
        if(result!=null){
            // The failure result has to be a RequestResult; only LOGIN_AUTH_FAILED shows a toast,
            // and any other code or a null result is ignored.
            RequestResult resultJson = (RequestResult)result;
            if(resultJson.getCode()==Consts.LOGIN_AUTH_FAILED){
                KQToast toast = KQToast.makeText(ctx, getString(R.string.actionfiald_str));
                toast.show();
            }
        }
    }
}
