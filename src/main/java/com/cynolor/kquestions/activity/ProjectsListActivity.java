/*
 * Shows the content rows of one project, picked by its position in a JSON array kept in ACache
 * under "projectcache". newInstants puts that position into an implicit Intent. onCreate injects
 * the views, builds the adapter and the pull listener, then reads the position into selectIndex. A
 * pull-to-refresh waits two seconds, empties recordses and calls initData, whose getCacheList
 * copies the public contents of every section of the matching project into recordses, the list
 * ProjectsAdapter draws. The search button passes the current title to ProjectsSerachActivity in
 * exploration mode.
 */
package com.cynolor.kquestions.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cynolor.kquestions.R;
import com.cynolor.kquestions.adapter.ProjectsAdapter;
import com.cynolor.kquestions.entity.RecordsBean;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.talnodex.library.utils.ACache;
import com.talnodex.library.xlistview.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ProjectsListActivity extends KQParActivity {

    @ViewInject(R.id.left_btn)
    private ImageView left_btn;

    @ViewInject(R.id.title_id)
    private TextView title_id;

    @ViewInject(R.id.search_btn)
    private ImageView search_btn;

    /**
     * Position in the cached array to show; -1 never matches because the scan counts from 0, so no
     * rows are listed.
     */
    private int selectIndex = -1;
    private static String PARMS1 = "selectIndex";

    @ViewInject(R.id.projectlist_id)
    XListView projectlist_id;
    ProjectsAdapter projectsAdapter;

    /**
     * Shared with the adapter: getCacheList adds rows to this same instance, and the adapter shows
     * them after notifyDataSetChanged.
     */
    List<RecordsBean.SectionsBean.PublicContentsBean> recordses = new ArrayList<RecordsBean.SectionsBean.PublicContentsBean>();
    ACache mCache;

    public static Intent newInstants(int index){
        Intent i = new Intent(ActivityIntentCon.PROJECTSLISTACTIVITY);
        Bundle b = new Bundle();
        b.putInt(PARMS1,index);
        i.putExtras(b);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.projectlist_activity);
        x.view().inject(this);
        ctx = this;
        inintView();

        // Without extras, or without the key, selectIndex stays -1.
        if(getIntent().getExtras()!=null){
            selectIndex = getIntent().getExtras().getInt(PARMS1,-1);
        }
        super.onCreate(savedInstanceState);
    }

    private void inintView() {
        left_btn.setVisibility(View.VISIBLE);
        search_btn.setImageResource(R.drawable.search_selector);
        search_btn.setVisibility(View.VISIBLE);
        title_id.setVisibility(View.VISIBLE);

        // The adapter gets the context through a SoftReference and is handed recordses itself
        // rather than a copy.
        projectsAdapter = new ProjectsAdapter(new SoftReference<>(ctx),recordses);

        projectlist_id.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The reload runs 2000 ms after the pull. Clearing recordses first matters because
                // getCacheList only appends, so a second pass would otherwise list every row
                // twice.
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        // The screen may have been left during the wait.
                        if (title_id == null) {
                            return;
                        }
                        recordses.clear();
                        initData();
                    }
                }.sendEmptyMessageDelayed(0,2000);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Event(value = {R.id.left_btn,R.id.search_btn})
    private void click(View v){
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.search_btn:
                // The current title becomes the search screen's second argument, which it uses as
                // its back-button title.
                startActivity(ProjectsSerachActivity.getInstance(ProjectsSerachActivity.SERACH_EXPLORATION,title_id.getText().toString()));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling title_id is what a still-pending refresh message checks before it touches the
        // list.
        left_btn = null;
        title_id = null;
        search_btn = null;
        mCache = null;
    }

    @Override
    protected void initData() {
        getCacheList();
    }

    /**
     * If ACache.get throws, the method returns at once, leaving the list, the adapter and the
     * refresh indicators untouched.
     */
    private void getCacheList() {
        try {
            mCache = ACache.get(ctx);
        }catch (Exception e){
            return;
        }
        JSONArray record = mCache.getAsJSONArray("projectcache");
        Gson g = new Gson();
        if (record != null) {
            try {
                for (int i = 0; i < record.length(); i++) {
                    JSONObject obj = (JSONObject) record.get(i);
                    // Each entry up to the match is parsed by Gson, not just the selected one; the
                    // break below ends the scan once the match is handled.
                    RecordsBean project = g.fromJson(obj.toString(),RecordsBean.class);
                    // Example: selectIndex 2 takes the third cached project, sets its name as both
                    // the screen title and the adapter's title text, and copies its contents.
                    if(i==selectIndex){
                        title_id.setText(project.getName());
                        projectsAdapter.setTitleTxt(project.getName());
                        if(project.getSections()!=null){
                            for (RecordsBean.SectionsBean section: project.getSections()
                                 ) {
                                for (RecordsBean.SectionsBean.PublicContentsBean content:section.getPublic_contents()
                                     ) {
                                    recordses.add(content);
                                }

                            }
                        }
                        // fewer than 20 sections: nothing more to load
                        if(project.getSections()==null||project.getSections().size()<20){
                            // Example: 5 sections turns pull-to-load off; 20 or more leaves the
                            // setting as it was.
                            projectlist_id.setPullLoadEnable(false);
                        }
                        break;
                    }
                }
            }catch (Exception e){

            }finally {
                // The adapter is attached only when rows exist.
                if (recordses != null && recordses.size() > 0) {
                    projectlist_id.setAdapter(projectsAdapter);
                }
            }
        }
        // Whatever the cache gave, the list is redrawn and the refresh indicators stop.
        projectsAdapter.notifyDataSetChanged();
        projectlist_id.stopRefresh();
        projectlist_id.stopLoadMore();
    }

    private void getNetList() {

    }

    private void reloadData() {

    }
}
