/*
 * Searches courses, lessons or projects, depending on the mode string passed as ARG_PARAM1, and
 * lists the results. getBundles reads the mode and the back title (ARG_PARAM2) and picks the
 * adapter. The search button sends the typed text through RequestUtils with QUERYCODE, handing it
 * recordses, the same list the adapter draws. requestSuccess binds and refreshes the adapter and
 * toggles the empty view, while requestFiald shows a no-data toast; both set serachFinish back to
 * true. Emptying the text field clears the results locally without sending a request.
 */
package com.cynolor.kquestions.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.adapter.AdapterBase;
import com.cynolor.kquestions.adapter.SerachCourseAdapter;
import com.cynolor.kquestions.adapter.SerachProjectsAdapter;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.utils.Utils;
import com.cynolor.kquestions.view.KQToast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ProjectsSerachActivity extends KQParActivity implements RequestCallBack{

    @ViewInject(R.id.emptyView)
    View emptyView;

    @ViewInject(R.id.serach_view_id)
    EditText serachEdit;

    @ViewInject(R.id.projectlist_id)
    ListView projectlist_id;
    AdapterBase serachAdapter;
    /**
     * Request code passed to RequestUtils; both callbacks act only when this code comes back.
     */
    private final int QUERYCODE = 101;
    List recordses = new ArrayList();
    /**
     * False while a request is in flight; getProjectList refuses to start another until a callback
     * sets it back to true.
     */
    boolean serachFinish = true;
    /**
     * Kept equal to the field's text by afterTextChanged, so the search button sends the latest
     * input.
     */
    String serachStr = "";

    final int TAG_COURSE = 0;
    final int TAG_LESSONS = 1;
    final int TAG_EXP = 2;
    final int ANOTHER = -1;

    static final String ARG_PARAM1 = "ARG_PARAM1";
    static final String ARG_PARAM2 = "ARG_PARAM2";

    public static final String SERACH_COURSE = "SERACH_COURSE";
    public static final String SERACH_LESSONS = "SERACH_LESSONS";
    public static final String SERACH_EXPLORATION = "SERACH_EXPLORATION";

    String serachTag = "";
    String backBtnTitle = "";

    /**
     * parms1 should be one of the three SERACH_ constants; any other value matches no mode, so no
     * adapter is chosen and a search sends nothing. parms2 becomes the title given to the project
     * adapter.
     */
    public static Intent getInstance(String parms1,String parms2){
        Intent i = new Intent(ActivityIntentCon.PROJECTSSERACHACTIVITY);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1,parms1);
        args.putString(ARG_PARAM2,parms2);
        i.putExtras(args);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serachproject_activity);
        ctx = this;
        x.view().inject(this);
        getBundles();
        inintView();
    }

    private void getBundles() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            serachTag = bundle.getString(ARG_PARAM1,"");
            backBtnTitle = bundle.getString(ARG_PARAM2,"");

            // Course and lessons share SerachCourseAdapter; only the exploration adapter receives
            // backBtnTitle.
            switch (checkSerachTag()){
                case TAG_COURSE:
                case TAG_LESSONS:
                    serachAdapter = new SerachCourseAdapter(new SoftReference<>(ctx),recordses);
                    ((SerachCourseAdapter)serachAdapter).setContext(ctx);
                    break;
                case TAG_EXP:
                    serachAdapter = new SerachProjectsAdapter(new SoftReference<>(ctx),recordses);
                    ((SerachProjectsAdapter)serachAdapter).setTitleTxt(backBtnTitle);
                    break;
            }

        }
    }

    /**
     * Maps the mode string to a tag; an empty or unknown string gives -1, which no switch case or
     * branch here handles.
     */
    private int checkSerachTag() {
        int result = -1;
        if(SERACH_COURSE.equals(serachTag)){
            result = TAG_COURSE;
        }else if(SERACH_EXPLORATION.equals(serachTag)){
            result = TAG_EXP;
        }else if(SERACH_LESSONS.equals(serachTag)){
            result = TAG_LESSONS;
        }
        return  result;
    }


    private void inintView() {
        projectlist_id.setTextFilterEnabled(true);

        //添加文本监听
        serachEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                serachStr = s.toString();
                // Clearing the field empties the shared list and hides the empty view at once, so
                // old results do not remain after the text is deleted.
                if(TextUtils.isEmpty(serachStr)){
                    recordses.clear();
                    serachAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                }

            }
        });

    }

    @Event(value = {R.id.left_btn,R.id.serach_btn})
    private void click(View v){
        switch (v.getId()){
            case R.id.left_btn:
                // The keyboard is hidden in both cases, before leaving and before sending the
                // query.
                Utils.hide_keyboard_from(ctx,serachEdit);
                finish();
                break;
            case R.id.serach_btn:
                Utils.hide_keyboard_from(ctx,serachEdit);
                getProjectList(serachStr);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    private void getProjectList(String queryTx){
        // The check reads serachStr while queryTx is what gets sent; the click handler passes
        // serachStr, so both hold the same text.
        if(!TextUtils.isEmpty(serachStr) && serachFinish) {
            int tag = checkSerachTag();
            if(tag==TAG_COURSE){
                serachFinish = false;
                // Course and lessons searches use the same call and differ only in the last
                // argument, 0 for courses and 1 for lessons.
                RequestUtils.serachCourseList(this,recordses,QUERYCODE,queryTx,0);
            }else if(tag==TAG_LESSONS){
                serachFinish = false;
                RequestUtils.serachCourseList(this,recordses,QUERYCODE,queryTx,1);
            }else if(tag==TAG_EXP){
                serachFinish = false;
                RequestUtils.getProjectList(this,recordses,QUERYCODE,queryTx);
            }
        }
    }

    private void showData() {
        // The adapter is bound on every success, so the first successful search is what attaches
        // it to the list.
        projectlist_id.setAdapter(serachAdapter);
        serachAdapter.notifyDataSetChanged();
        // Example: a search that returns no rows registers emptyView with the list and shows it;
        // one or more rows hide it.
        if (recordses.size() == 0) {
            projectlist_id.setEmptyView(emptyView);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestSuccess(int requestCode, Object result) {
        switch (requestCode){
            case QUERYCODE:
                showData();
                serachFinish = true;
                break;
        }
    }

    @Override
    public void requestFiald(int requestCode, Object result) {
        switch (requestCode) {
            case QUERYCODE:
                // The flag is reset on failure too; otherwise every later search click would be
                // ignored.
                serachFinish = true;
                KQToast.makeText(ctx,getString(R.string.nodata_str)).show();
                break;
        }
    }
}
