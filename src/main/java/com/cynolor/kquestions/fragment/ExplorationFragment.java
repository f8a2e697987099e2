/*
 * Shows the discovery list of course records in an XListView with pull-to-refresh. onCreateView
 * inflates the layout, builds the adapter over recordses and sends the first request through
 * RequestUtils.getExplorationList, passing the shared list and this fragment as the callback.
 * requestSuccess ends the refresh indicator and rebinds the adapter. A pull waits two seconds,
 * clears the list and requests again.
 */
package com.cynolor.kquestions.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.adapter.ExplorationAdapter;
import com.cynolor.kquestions.entity.Course;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.view.KQToast;
import com.talnodex.library.xlistview.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/** 发现 */
public class ExplorationFragment extends BaseFragment implements RequestCallBack {
	
	Course course;
	
	/**
	 * The adapter and each request share this list; it is null after onDestroy.
	 */
	List<Course.Records> recordses=new ArrayList<Course.Records>();
	
	ExplorationAdapter explorationAdapter;

	XListView explorationLis;

	String TAG=ExplorationFragment.class.getName();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.exploration_fragment, container, false);
		// The view is set up before the request so that the list exists when the callback arrives.
		inintView(v);
		// The first load passes false, and a pull-to-refresh passes true.
		getExplorationList(false);
		return v;
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	private void inintData() {
		// The adapter is set again on every success and then notified.
		explorationLis.setAdapter(explorationAdapter);
		explorationAdapter.notifyDataSetChanged();
	}

	private void inintView(View v) {
		explorationLis = (XListView) v.findViewById(R.id.exploration_id);
		explorationLis.setPullRefreshEnable(false);
		explorationLis.setPullLoadEnable(false);
		explorationAdapter = new ExplorationAdapter(new SoftReference<Context>(mContext), recordses);
		// Pull-to-refresh ends up enabled, while load-more stays off.
		explorationLis.setPullRefreshEnable(true);
		explorationLis.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				
				// The Handler is created on the thread that calls onRefresh, so handleMessage runs
				// on that thread's looper 2000 ms later.
				new Handler() {
					public void handleMessage(Message msg) {
						// The screen may have been left during the wait.
						if (recordses == null) {
							return;
						}
						// Clearing the list first lets the new response replace the old records
						// instead of adding to them.
						recordses.clear();
						getExplorationList(true);
					};
				}.sendEmptyMessageDelayed(0, 2000);
			}
			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getExplorationList(boolean useVer) {
		RequestUtils.getExplorationList(null, this, recordses, GETLISTCODE, useVer);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Fields are dropped when the fragment is destroyed. The callbacks and the delayed refresh
		// find them null and do nothing.
		course=null;
		recordses=null;
		explorationAdapter=null;
		explorationLis=null;
	}
	
	private final int GETLISTCODE=0;
	@Override
	public void requestSuccess(int requestCode, Object result) {
		// The list view is null after onDestroy, so a late response does nothing.
		if (explorationLis == null) {
			return;
		}
		switch (requestCode) {
		case GETLISTCODE:
			explorationLis.stopRefresh();
			inintData();
			break;
		default:
			break;
		}
	}
	@Override
	public void requestFiald(int requestCode, Object result) {
		if (explorationLis == null) {
			return;
		}
		switch(requestCode){
		case GETLISTCODE:
			// A failed load ends the pull-to-refresh indicator, shows the no-data message and leaves
			// the current list as it is.
			explorationLis.stopRefresh();
			KQToast.makeText(mContext, getString(R.string.nodata)).show();
			break;
		}
	}
}
