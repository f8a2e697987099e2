/*
 * Shows the user's favourite lessons in a list, with a back button and a sort button in the title
 * bar. The favourites request in initData and the adapter share one result list, and
 * requestSuccess tells the adapter to redraw once that request reports back. Tapping a row or its
 * play button opens the lesson player, and the download button starts a video download with a
 * toast when it begins. Coming back from the sort screen with SORTCODE fetches the list again.
 */
package com.cynolor.kquestions.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.adapter.CollectionRecycleAdapter;
import com.cynolor.kquestions.entity.FavBean;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.DownloadVideoUtils;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.view.KQToast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的收藏: 列表、连续播放、排序
 */
public class CollectionActivity extends KQParActivity implements RequestCallBack {
    /**
     * Request code given to RequestUtils.getCollections and matched again in requestSuccess.
     */
    private final int GETCOLLECTIONLIST = 100;
    /**
     * Serves as the request code for the sort screen and as the result code that screen must
     * return; the list is fetched again only when both equal 103.
     */
    private final int SORTCODE = 103;
    @ViewInject(R.id.left_btn)
    public ImageView left_btn;
    @ViewInject(R.id.title_id)
    public TextView title_id;
    @ViewInject(R.id.search_btn)
    public ImageView search_btn;
    @ViewInject(R.id.collectionlist_id)
    private ListView collList;
    /**
     * The adapter and the favourites request hold this same list object, so it has to be changed
     * in place and not replaced.
     */
    private List<FavBean> result = new ArrayList<>();
    CollectionRecycleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the views are injected and configured before super.onCreate, so
        // anything the base class does in its onCreate finds the adapter already attached.
        setContentView(R.layout.collection_list_layout);
        x.view().inject(this);
        init();
        super.onCreate(savedInstanceState);
    }

    private void init() {
        left_btn.setVisibility(View.VISIBLE);
        title_id.setText(getString(R.string.minecollection_str));
        title_id.setVisibility(View.VISIBLE);
        search_btn.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        search_btn.setVisibility(View.VISIBLE);
        adapter = new CollectionRecycleAdapter(new SoftReference<Context>(this), result, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons carry an Integer tag, and a tag of any other type would throw on
                // the cast; the play tag is used as a lesson id.
                if (v.getId() == R.id.play_id) {
                    play((Integer) v.getTag());
                } else if (v.getId() == R.id.download_btn) {
                    DownloadVideoUtils.getInstance(CollectionActivity.this, CollectionActivity.this).downloadVideo((Integer) v.getTag(),
                            new DownloadVideoUtils.VideoDownloadStartLinstener() {
                                @Override
                                public void startDownload() {
                                    KQToast.makeText(CollectionActivity.this, getString(R.string.download_start_str)).show();
                                }
                            });
                }
            }
        });
        collList.setAdapter(adapter);
        collList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain row tap plays the lesson of the favourite at that position in the shared
                // list.
                play(result.get(position).getLesson().getId());
            }
        });
    }

    /** 从该课程起按收藏顺序连续播放 */
    private void play(int lessonsId) {
        startActivity(PlayLessonsVideo.newInstance(lessonsId, ""));
    }

    @Event(value = {R.id.left_btn, R.id.search_btn})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.search_btn:
                // The sort icon set in init opens the sort screen, and its reply is handled in
                // onActivityResult.
                startActivityForResult(BGHandle.newInstance(), SORTCODE);
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        RequestUtils.getCollections(this, result, GETCOLLECTIONLIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SORTCODE && resultCode == SORTCODE)
            initData();
    }

    @Override
    public void requestSuccess(int requestCode, Object result) {
        // Other request codes are ignored. The result parameter hides the field, so the adapter
        // redraws from the shared list and not from this object.
        if (requestCode == GETCOLLECTIONLIST)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void requestFiald(int requestCode, Object result) {
    }
}
