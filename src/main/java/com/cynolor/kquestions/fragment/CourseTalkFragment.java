/*
 * Shows the comment list for one course inside a parent CourseFragment, and pages through it with
 * the list's load-more gesture. changeView stores the course id, empties the list, resets the
 * offset and requests the first page through RequestUtils.getCommentList, passing the shared
 * comments list and this fragment as the callback. requestSuccess turns load-more on or off from
 * the size of the result, then initData binds the adapter and initViewHeight reports a measured
 * height to the parent. Load-more sets the offset to the id of the last loaded comment and
 * requests again.
 */
package com.cynolor.kquestions.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.adapter.CommentsAdapter;
import com.cynolor.kquestions.entity.Comments;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.utils.ViewUtil;
import com.talnodex.library.xlistview.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CourseTalkFragment extends CourseChildPreFragment implements View.OnClickListener, RequestCallBack {
	/**
	 * Set in onCreate and handed to the adapter, so it is null before onCreate runs.
	 */
	Context ctx;

	@SuppressLint("ValidFragment")
	public CourseTalkFragment() {
	}

	/** 评价列表 */
	List<Comments> comments = new ArrayList<Comments>();
	/***评价适配*/
	CommentsAdapter commentsAdapterAdapter;
	private int courseId;
	private XListView commentlist_id;
	View emptyView;
	/**
	 * Takes a string but does not store it, so the instance matches one made by the no-arg
	 * constructor.
	 */
	@SuppressLint({ "ValidFragment", "ValidFragment" })
	public CourseTalkFragment(String ff) {
	}
	
	/**
	 * Zero asks for the first page; after a load-more it holds the id of the last comment shown.
	 */
	private int offset=0;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getContext();
		// The flag is set on the host activity's window, so it affects the whole screen and is not
		// cleared by this class.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.course_talk_fragment, container, false);
		commentlist_id = (XListView) v.findViewById(R.id.commentlist_id);
		emptyView=v.findViewById(R.id.emptyView);
		// Posted so the height is read after layout; emptyViewHeight stays 0 until this runs.
		emptyView.post(new Runnable() {
			
			@Override
			public void run() {
				emptyViewHeight = ViewUtil.getViewHeight(emptyView);
			}
		});
		commentsAdapterAdapter = new CommentsAdapter(new SoftReference<Context>(ctx), comments);
		// Load-more starts off and is switched on only by requestSuccess.
		commentlist_id.setPullRefreshEnable(false);
		commentlist_id.setPullLoadEnable(false);
		commentlist_id.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onLoadMore() {
				// For example, if the last comment has id 57, the next request is sent with offset
				// 57; with an empty list the offset keeps its value.
				if(comments!=null&&comments.size()>0){
					offset = comments.get(comments.size()-1).getId();
				}
				getCommentList();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**切换*/
	public void changeView(int courseId) {
		this.courseId = courseId;
		showData();
	}

	/** 展示 */
	private void showData() {
		// Clearing the list and resetting the offset to 0 makes the request start again from the
		// first page for the new course.
		comments.clear();
		offset = 0;
		getCommentList();
	}

	/** 初始换数据 */
	private void initData() {
		// The list view is null when a result arrives before onCreateView, and in that case
		// nothing is bound.
		if (commentlist_id != null) {
			commentlist_id.setEmptyView(emptyView);
			commentlist_id.setAdapter(commentsAdapterAdapter);
			commentsAdapterAdapter.notifyDataSetChanged();
			initViewHeight();
		}
	}
	private void getCommentList() {
		RequestUtils.getCommentList(null, "https://api.sample-edu.example/get/courses/", String.valueOf(courseId), this, comments, GETCOURSELISTCODE,offset);
	}

	@Override
	public void onClick(View v) {
	}
	
	String TAG = getClass().getName();
	private final int GETCOURSELISTCODE = 1;
	@Override
	public void requestSuccess(int requestCode, Object result) {
		switch (requestCode) {
		case GETCOURSELISTCODE:
			Log.e(TAG, "有结果："+comments.size());
			if(comments.size()>=0){
				// A result that is not a List makes the cast throw; the exception is caught,
				// load-more keeps its last state, and initData still runs.
				try {
					List<Object> res=(List<Object>)result;
					// A page of 20 or more means more may exist. For example, 20 results enable
					// load-more and 7 disable it.
					if(res!=null&&res.size()>=20){
						commentlist_id.setPullLoadEnable(true);
						res.clear();
					}else{
						commentlist_id.setPullLoadEnable(false);
					}
				} catch (Exception e) {
				}
				initData();
			}
			break;

		default:
			break;
		}
	}
	int emptyViewHeight=0;

	@Override
	public void requestFiald(int requestCode, Object result) {
		switch (requestCode) {
		case GETCOURSELISTCODE:
			Log.e(TAG, "失败："+comments.size());
			break;

		default:
			break;
		}
	}
	
	@Override
	public void initViewHeight() {
		// Measures only while the parent's selected page is 1. The cast throws if the parent
		// fragment is not a CourseFragment.
		if(((CourseFragment)getParentFragment()).currentSelectPage==1){
			int height =ViewUtil.setListViewHeightBasedOnChildren(commentlist_id);
			if(comments.size()==0){
				// When there are no comments, the empty view's height is added. For example, a
				// list height of 120 plus an empty view of 300 reports 420 to the parent.
				height+=emptyViewHeight;
				emptyView.setVisibility(View.VISIBLE);
			}else{
				emptyView.setVisibility(View.GONE);
			}
			((CourseFragment)getParentFragment()).initPageHeight(height);
		}
	}
}
