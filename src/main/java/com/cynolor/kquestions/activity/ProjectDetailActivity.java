/*
 * Shows an article page in a WebView with its comments listed under it. onCreate reads the id, URL
 * and title from the intent, sets up the list and loads the page. When the page first reports full
 * progress, the comments are requested, and loaded stops later progress events from requesting
 * again. More comments are fetched in pages keyed by the id of the last comment held.
 * Pull-to-refresh clears the comments, resets that key and loads the page again. A comment written
 * in NewCommentActivity is appended when that screen returns result code 100.
 */
package com.cynolor.kquestions.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.adapter.CommentsAdapter;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.Comments;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.ActivityIntentCon;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.utils.Utils;
import com.cynolor.kquestions.view.PullToRefreshLayout;
import com.talnodex.library.xlistview.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 资讯的详情的Activity
 */
public class ProjectDetailActivity extends KQParActivity implements RequestCallBack {
    /**
     * Intent extra keys. The id is stored as a String, not an int.
     */
    private static final String PARMSID = "PARMSID";
    private static final String PARMSTITLE = "PARMSTITLE";
    private static final String PARMSURL = "PARMSURL";
    @ViewInject(R.id.content_id)
    private WebView mWebView;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.commentlist_id)
    private XListView commentlist_id;
    @ViewInject(R.id.left_btn)
    private ImageView left_btn;
    @ViewInject(R.id.search_btn)
    private ImageView search_btn;
    @ViewInject(R.id.title_id)
    private TextView title_id;
    @ViewInject(R.id.thecomment_tag_line)
    private View thecomment_tag_line;
    String selectId;
    String selectUrl;
    String backTxt;
    List<Comments> comments = new ArrayList<Comments>();
    CommentsAdapter commentsAdapterAdapter;
    private final int LOADCOMMENTCODE = 100;
    boolean loaded = false;//判断加载数据成功没有，如果加载了不能再加载
    boolean isRefresh = true;
    private int offset = 0;//偏移量

    /**
     * 获得该Activity的Intent对象
     *
     * @param titleTxt  the title txt显示标题
     * @param urlString 课程详情的Url
     * @param id        课程的id
     * @return the intent对象
     */
    public static Intent getIntent(String titleTxt, String urlString, int id) {
        Intent intent = new Intent(ActivityIntentCon.PROJECTDETAILACTIVITY);
        Bundle bundle = new Bundle();
        bundle.putString(PARMSTITLE, titleTxt);
        bundle.putString(PARMSURL, urlString);
        // Stored as text, so onCreate reads it with getString and falls back to "-1" when the key
        // is absent.
        bundle.putString(PARMSID, String.valueOf(id));
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.projectdetail_activiey);
        x.view().inject(this);
        // The layout is set and injected before the base onCreate; the extras are read after it.
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            selectId = getIntent().getExtras().getString(PARMSID, "-1");
            selectUrl = getIntent().getExtras().getString(PARMSURL);
            backTxt = getIntent().getExtras().getString(PARMSTITLE);
        }
        // The adapter must exist before getData, because a finished page load requests comments
        // into its list.
        inintView();
        getData();
    }
//初始化控件
    private void inintView() {
        left_btn.setVisibility(View.VISIBLE);
        search_btn.setImageResource(R.drawable.discuss_button_selector);
        search_btn.setVisibility(View.VISIBLE);
        title_id.setText(backTxt);
        title_id.setVisibility(View.VISIBLE);
        commentsAdapterAdapter = new CommentsAdapter(new SoftReference<>(ctx), comments);
        commentlist_id.setAdapter(commentsAdapterAdapter);
        // Only loading more is offered. requestSuccess turns it off when a page brings fewer than
        // 20 comments.
        commentlist_id.setPullRefreshEnable(false);
        commentlist_id.setPullLoadEnable(true);
        commentlist_id.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The offset is the id of the last comment held, not a count: with comments ending
                // in id 57, the next page is requested from 57. With no comments it keeps its
                // current value.
                if (comments != null && comments.size() > 0)
                    offset = comments.get(comments.size() - 1).getId();
                getCommentList();
            }
        });
        refreshLayout.disableUp(false);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // 千万别忘了告诉控件刷新完毕了哦！
                        pullToRefreshLayout.refreshFinish(0);
                        loaded = false;
                        comments.clear();
                        offset = 0;
                        getData();
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Loading more from the layout does nothing after its delay; comment paging
                // happens in the XListView instead.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                }.sendEmptyMessageDelayed(0, 2000);

            }
        });
    }

    private void getData() {
        // The settings are applied again on each call, including each pull-to-refresh reload.
        WebSettings webSettings = mWebView.getSettings();
        // 支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        // 设置是否允许访问文件数据
        webSettings.setAllowFileAccess(false);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 内容缩放至屏幕宽度
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress can reach 100 more than once for one page. loaded lets only the first
                // such event end the refresh and request comments.
                if (newProgress == 100) {
                    // 网页加载完成
                    if (!loaded) {
                        if (refreshLayout != null)
                            refreshLayout.refreshFinish(0);
                        getCommentList();
                        loaded = true;
                    }

                }
            }
        });
        mWebView.loadUrl(selectUrl);

    }

    private void closeWait() {
        // Closes the application-wide dialog through KQApplication.
        KQApplication.getInstance().closeDialog();
    }

    @Event(value = {R.id.left_btn, R.id.search_btn})
    private void click(View v) {
        switch (v.getId()) {

            case R.id.left_btn:
                finish();
                break;
            case R.id.search_btn:
                createComment();
                break;
        }
    }

    private void getCommentList() {
        // Passes the shared comments list and the current offset. requestSuccess only redraws and
        // does not copy the reply into comments.
        RequestUtils.getCommentList(null, "https://api.service.example/get/contents/", selectId, this, comments, LOADCOMMENTCODE, offset);
    }

    private void showData() {
        commentsAdapterAdapter.notifyDataSetChanged();
        Utils.setListViewHeightBasedOnChildren(commentlist_id);
    }

    private void createComment() {
        // Request code 100. onActivityResult recognises the result by result code 100 instead.
        startActivityForResult(NewCommentActivity.newInstance(backTxt, null, selectId), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 is handled, with the new comment under the "comment" extra. The
        // list is redrawn even when that extra is missing.
        if (resultCode == 100) {
            Comments commnets = (Comments) data.getSerializableExtra("comment");
            if (commnets != null)
                comments.add(commnets);
            showData();
        }
    }

    @Override
    public void requestSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case LOADCOMMENTCODE:
                List res = (List) result;
                // A page of 20 or more keeps load-more on; for example 20 enables it and 7
                // disables it.
                if (res.size() >= 20)
                    commentlist_id.setPullLoadEnable(true);
                else
                    commentlist_id.setPullLoadEnable(false);
                // The separator line follows only the size of this page.
                thecomment_tag_line.setVisibility(res.size() > 0 ? View.VISIBLE : View.GONE);
                if (res != null && res.size() > 0) {
                    // showData also resets the list height from its children.
                    showData();
                }
                break;
        }
    }

    @Override
    public void requestFiald(int requestCode, Object result) {
    }


    @Override
    protected void onDestroy() {
        // The application dialog is closed and the WebView destroyed before the base onDestroy
        // runs; an exception from destroy is ignored.
        closeWait();
        try {
            mWebView.destroy();
        } catch (Exception e) {

        }

        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }
}
