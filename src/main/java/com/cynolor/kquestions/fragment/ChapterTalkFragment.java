/*
 * Fetches a course's comments through RequestUtils and lists them in an XListView with a load-more
 * footer. The user can add a comment through NewCommentActivity, and the total height is reported
 * to the hosting PublicLessonsDetailActivity. Every request gets the same comments list, and
 * requestSuccess reads that list rather than its result argument. After each change, initData
 * rebuilds the adapter and then runs checkLoadMore and initViewHeight in that order. xUtils
 * injects the view fields in onCreateView, so view setup waits until onActivityCreated.
 */
package com.cynolor.kquestions.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.activity.NewCommentActivity;
import com.cynolor.kquestions.activity.PublicLessonsDetailActivity;
import com.cynolor.kquestions.adapter.CommentsAdapter;
import com.cynolor.kquestions.entity.Comments;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.utils.ViewUtil;
import com.cynolor.kquestions.view.LoaderMoerDataBtn;
import com.talnodex.library.xlistview.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.course_talk_fragment)
public class ChapterTalkFragment extends CourseChildPreFragment implements RequestCallBack {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    LoaderMoerDataBtn mFooterView;
    @ViewInject(R.id.commentlist_id)
    XListView commentlist_id;
    CommentsAdapter commentsAdapterAdapter;
    @ViewInject(R.id.create_comment_id)
    TextView createCommentBtn;
    @ViewInject(R.id.emptyView)
    View emptyView;
    Context ctx;
    List<Comments> comments = new ArrayList<>();
    private final int CREATECOMMENT = 100;
    /**
     * Tags the comment-list request so that requestSuccess can tell its reply apart.
     */
    private final int GETCOURSELISTCODE = 1;
    private String courseId;
    private String courseName;
    /**
     * 0 for the first request. Each footer click sets it to the id of the last comment held, for
     * example 57 if the list ends with comment 57.
     */
    private int offset = 0;
    @ViewInject(R.id.thecreatebtn_view_id)
    LinearLayout thecreatebtn_view_id;
    /**
     * Filled by the posted measurement in onActivityCreated; until that runs it stays 0 and adds
     * nothing to the reported height.
     */
    int emptyViewHeight = 0;
    int viewHeight = 0;
    private LayoutInflater inflater;

    public ChapterTalkFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment ChapterTalkFragment.
     */
    public static ChapterTalkFragment newInstance(String param1) {
        ChapterTalkFragment fragment = new ChapterTalkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getContext();
        if (getArguments() != null) {
            courseId = getArguments().getString(ARG_PARAM1);
            courseName = getArguments().getString(ARG_PARAM1);
        }
        inflater = LayoutInflater.from(ctx);
        // The first request, with offset 0, goes out as soon as the fragment is created.
        getCommentList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Pull gestures are off, so more comments load only through the footer's click listener.
        commentlist_id.setPullRefreshEnable(false);
        commentlist_id.setPullLoadEnable(false);
        mFooterView = new LoaderMoerDataBtn(ctx);
        mFooterView.setOnClickListener(loadMoreData);
        mFooterView.setVisibility(View.GONE);
        commentlist_id.addFooterView(mFooterView);
        // Posting defers the measurement until emptyView has been laid out and has a real height.
        emptyView.post(new Runnable() {
            @Override
            public void run() {
                emptyViewHeight = ViewUtil.getViewHeight(emptyView);
            }
        });
        thecreatebtn_view_id.setVisibility(View.VISIBLE);
        commentlist_id.setOverScrollMode(View.OVER_SCROLL_NEVER);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each call builds a new adapter over the same comments list, and the footer check runs before
     * the height report.
     */
    private void initData() {
        commentsAdapterAdapter = new CommentsAdapter(new SoftReference<Context>(ctx), comments);
        commentlist_id.setAdapter(commentsAdapterAdapter);
        commentsAdapterAdapter.notifyDataSetChanged();
        checkLoadMore();
        initViewHeight();
    }

    private void getCommentList() {
        RequestUtils.getCommentList(null, "https://api.lessons.example/get/lessons/", courseId, this, comments, GETCOURSELISTCODE, offset);
    }

    @Event(value = {R.id.create_comment_id})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.create_comment_id: {
                startActivityForResult(NewCommentActivity.newInstance(courseName, courseId, null), CREATECOMMENT);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == CREATECOMMENT) {
            Comments cm = (Comments) data.getSerializableExtra("comment");
            // A Comments returned under the comment extra is appended at the end and the list is
            // rebuilt; a null extra leaves the list unchanged.
            if (cm != null) {
                comments.add(cm);
                initData();
            }
        }
    }

    /**
     * 上拉加载
     */
    View.OnClickListener loadMoreData = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On an empty list the offset stays as it is, so get(size - 1) is never called with
            // index -1.
            if (comments != null && comments.size() > 0) {
                offset = comments.get(comments.size() - 1).getId();
            }
            getCommentList();
        }
    };

    /**
     * 检测上拉加载更多的显示问题
     */
    private void checkLoadMore() {
        // Fewer than 20 comments, for example 19, hides the footer and removes it from the list;
        // 20 or more shows it.
        if (comments == null || comments.size() < 20) {
            mFooterView.setVisibility(View.GONE);
            commentlist_id.removeFooterView(mFooterView);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void requestSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case GETCOURSELISTCODE: {
                // With no comments held, initData is skipped, so the adapter, footer and reported
                // height stay as they were.
                if (comments.size() > 0)
                    initData();
                break;
            }
        }
    }

    @Override
    public void requestFiald(int requestCode, Object result) {

    }

    @Override
    public void initViewHeight() {
        // Runs only when the host's currentSelectPage is 1. The cast requires the fragment to sit
        // in PublicLessonsDetailActivity, or else it throws ClassCastException.
        if (((PublicLessonsDetailActivity) getActivity()).currentSelectPage == 1) {
            // measure(0, 0) passes UNSPECIFIED specs, so the button row reports its natural
            // height.
            thecreatebtn_view_id.measure(0, 0);
            int height = ViewUtil.setListViewHeightBasedOnChildren(commentlist_id) + thecreatebtn_view_id.getMeasuredHeight();
            // The empty view's height counts only when there are no comments. For example, a list
            // result of 0, a 120 px button row and a 300 px empty view report 420.
            if (comments.size() == 0) {
                height += emptyViewHeight;
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            ((PublicLessonsDetailActivity) getActivity()).initPageHeight(height);
        }
    }
}
