/*
 * Base activity that stores itself as ctx and act and registers with KQApplication as the dialog
 * context and as an open activity. On destroy it closes the dialog and clears ctx and TAG.
 */
package com.cynolor.kquestions.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cynolor.kquestions.application.KQApplication;

public class KQParActivity extends Activity {

	public String TAG;
	public Context ctx;
	protected Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		act = this;
		KQApplication.getInstance().setShowDialogContext(ctx);
		TAG = getClass().getName();
		KQApplication.getInstance().addActivity(this);
		initData();
	}

	/**
	 * Hook called inside onCreate, before subclasses inflate their layouts.
	 */
	protected void initData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KQApplication.getInstance().closeDialog();
		ctx = null;
		TAG = null;
	}
}
