/*
 * Shows the downloads stored by PolyvDBservice in a list, with an empty-view text when there are
 * none. A single button toggles between starting every download and pausing every one, and isStop
 * records which action the next tap performs. The adapter supplies a service connection, which is
 * unbound when the screen is destroyed.
 */
package com.cynolor.kquestions.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.polyv.PolyvDBservice;
import com.cynolor.kquestions.polyv.PolyvDownloadInfo;
import com.cynolor.kquestions.polyv.PolyvDownloadListAdapter;

import java.util.LinkedList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PolyvDownloadListActivity extends KQParActivity{
    
    private static final String TAG = "PolyvDownloadListActivity";

    @ViewInject(R.id.left_btn)
    private ImageView left_btn;

    @ViewInject(R.id.list)
    private ListView list;

    @ViewInject(R.id.emptyView)
    private TextView emptyView;

    @ViewInject(R.id.download_all)
    private TextView btn_downloadall;
    
    @ViewInject(R.id.title_id)
    private TextView title_id;

	private PolyvDBservice service;

	private LinkedList<PolyvDownloadInfo> infos;

	private PolyvDownloadListAdapter adapter;

	/**
	 * false means the next tap starts all downloads; true means it pauses them.
	 */
	private boolean isStop=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloadlist);
        x.view().inject(this);
        
        title_id.setText(getString(R.string.downloadmanager));
        left_btn.setVisibility(View.VISIBLE);
        title_id.setVisibility(View.VISIBLE);
        
		list.setEmptyView(emptyView);
		getData();
		
		btn_downloadall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(!isStop){//下载全部
                   boolean issuccess= adapter.downloadAllFile();
					// Only downloads that started switch the button to pausing them.
					if(issuccess){
						((TextView)v).setText("暂停全部");
						adapter.updateAllButton(true);
						// Flips isStop to true only after a successful start. A failed start
						// leaves both the label and the state unchanged.
						isStop=isStop?false:true;
					}
				}else{//暂停下载
					((TextView)v).setText("下载全部");
					adapter.stopAll();
					adapter.updateAllButton(false);
					// Flips back so the next tap starts downloads again.
					isStop=isStop?false:true;
				}
			}
		});
		
    }
    /**
     * Each call makes a new service and a new adapter over a fresh list read from the database.
     */
    protected void getData() {
		service = new PolyvDBservice(this);
		infos=service.getDownloadFiles();
		adapter = new PolyvDownloadListAdapter(this,infos,list);
		list.setAdapter(adapter);
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// Relies on getData having set the adapter, which onCreate always does.
		unbindService(adapter.getSerConn());
    }

    @Event(value={R.id.left_btn})
    private void click (View v){
    	switch (v.getId()){
    	case R.id.left_btn:
    		finish();
    		break;
    	}
    }

}
