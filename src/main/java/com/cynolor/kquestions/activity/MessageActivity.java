/*
 * Shows a chat-style feedback thread and lets the user post new feedback. getFeedBacksList fills
 * recordses in place, starting from the current offset, and sendFeedBack posts the text collected
 * by chekcInput and petJSON. A pull-to-refresh gesture schedules runnable after refreshSpace.
 * runnable sets offset to the id of the first record and calls initData again to load history.
 * isLoadMore and stop_position decide where refreshAdapter scrolls: after a history load it keeps
 * the earlier rows in view, and after a send it jumps to the end.
 */
package com.cynolor.kquestions.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.adapter.TalksAdapter;
import com.cynolor.kquestions.entity.FeedBackBeans;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.utils.Utils;
import com.cynolor.kquestions.view.KQToast;
import com.talnodex.library.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageActivity extends KQParActivity implements RequestCallBack{
    @ViewInject(R.id.left_btn)
    private ImageView left_btn;
    @ViewInject(R.id.title_id)
    private TextView title_id;
    @ViewInject(R.id.sendmesssage_edt)
    private EditText sendmesssage_edt;
    @ViewInject(R.id.send_btn_id)
    private Button send_btn_id;
    TalksAdapter feedBackAdapger;
    @ViewInject(R.id.projectlist_id)
    XListView projectlist_id;
    String feedBack = "";
    private final int CREATEFEEDBACK = 1;
    private final int GETFEEFBACKLIST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.projectlist_activity);
        x.view().inject(this);
        inintView();
        super.onCreate(savedInstanceState);
    }

    @ViewInject(R.id.thesendmessage_layout_id)
    private LinearLayout thesendmessage_layout_id;
    private void inintView(){
        title_id.setText(getString(R.string.messagelayout_title));
        thesendmessage_layout_id.setVisibility(View.VISIBLE);
        left_btn.setVisibility(View.VISIBLE);
        title_id.setVisibility(View.VISIBLE);
        // The adapter and getFeedBacksList share recordses, so adding to that list is enough to
        // update the rows once notifyDataSetChanged runs.
        feedBackAdapger = new TalksAdapter(this,
                recordses);
        projectlist_id.setAdapter(feedBackAdapger);
        projectlist_id.setPullRefreshEnable(true);
        // Only pulling down loads data here, which is why onLoadMore is left empty.
        projectlist_id.setPullLoadEnable(false);
        projectlist_id.setGetHistoryData("松开查看历史记录");
        projectlist_id.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The history request is delayed by refreshSpace (2000 ms) instead of starting at
                // once.
                handler.postDelayed(runnable, refreshSpace);
            }
            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A pull's pending load is dropped with the screen.
        handler.removeCallbacks(runnable);
        left_btn = null;
        title_id = null;
        super.onDestroy();
    }

    /**是否是加载更多*/
    private boolean isLoadMore = true;
    /**
     * Before a request this holds the old row count; refreshAdapter turns it into the index to
     * select.
     */
    private int stop_position;
    @Override
    protected void initData() {
        isLoadMore = true;
        // The count is recorded before the request so refreshAdapter can work out how many rows
        // arrived.
        stop_position = feedBackAdapger.getCount();
        RequestUtils.getFeedBacksList(MessageActivity.this,GETFEEFBACKLIST,offset,recordses);
    }

    List<FeedBackBeans> recordses = new ArrayList<FeedBackBeans>();
    /**
     * Empty on the first load; after a pull it holds the id of the first record, which is the
     * point getFeedBacksList loads from.
     */
    String offset = "";
    @Override
    public void requestFiald(int requestCode, Object result) {
        switch(requestCode){
            case GETFEEFBACKLIST:
                projectlist_id.stopRefresh();
                break;
        }
    }

    @Override
    public void requestSuccess(int requestCode, Object result) {
        switch(requestCode){
            case CREATEFEEDBACK:
                FeedBackBeans beans = null;
                try{
                    // The cast sits in a try block, so a result of another type leaves beans null
                    // and only the refresh and clearing happen.
                    beans = (FeedBackBeans)result;
                }catch(Exception e){}
                if(beans!=null){
                    recordses.add(beans);
                }
                refreshAdapter();
                sendmesssage_edt.setText("");
                break;
            case GETFEEFBACKLIST:
                projectlist_id.stopRefresh();
                // An empty list skips refreshAdapter, which avoids a selection of 0 minus the old
                // count.
                if(recordses!=null&&recordses.size()>0){
                    refreshAdapter();
                }
                break;
        }
    }

    long refreshSpace = 2*1000l;
    Handler handler = new Handler();
    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            if(recordses!=null&&recordses.size()>0){
                // With no records the previous offset is kept.
                offset = ""+recordses.get(0).getId();
            }
            initData();
        }

    };

    private void refreshAdapter(){
        feedBackAdapger.notifyDataSetChanged();
        if(isLoadMore){
            // Example: 10 rows before a pull and 15 after gives stop_position 15 − 10 = 5, which
            // selects index 5.
            stop_position = feedBackAdapger.getCount()-stop_position;
        }else{
            // After a send the selection is the row count, which scrolls the list to its end.
            stop_position = feedBackAdapger.getCount();
        }
        projectlist_id.setSelection(stop_position);
    }

    @Event(value={R.id.left_btn,R.id.send_btn_id})
    private void click(View v){
        switch(v.getId()){
            case R.id.left_btn:
                Utils.hide_keyboard_from(ctx,sendmesssage_edt);
                finish();
                break;
            case R.id.send_btn_id:
                if(chekcInput()){
                    // This is cleared before the request so the CREATEFEEDBACK reply scrolls to
                    // the bottom; initData sets it back to true.
                    isLoadMore = false;
                    RequestUtils.sendFeedBack(MessageActivity.this,CREATEFEEDBACK,petJSON());
                }
                break;
        }
    }

    private boolean chekcInput(){
        // The text is kept in feedBack for petJSON to send, so this check has to run first. It is
        // not trimmed, so text made only of spaces passes.
        feedBack = sendmesssage_edt.getText().toString();
        if(TextUtils.isEmpty(feedBack)){
            KQToast toast = KQToast.makeText(ctx, getString(R.string.pleaseinput_feedback_alt));
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * For the text "hi" this returns a one-element list holding {"feedback":{"text":"hi"}}.
     */
    private List<JSONObject> petJSON(){
        List<JSONObject> json = new ArrayList<>();
        JSONObject object = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try{
            jsonObj.put("text",feedBack);
            object.put("feedback",jsonObj);
            json.add(object);
        }catch(Exception e){}catch(Throwable e){}
        return json;
    }

}
