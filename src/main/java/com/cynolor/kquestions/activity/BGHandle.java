/*
 * A screen with a back button in its title bar, opened through an implicit action; tapping the
 * button only writes a log entry.
 */
package com.cynolor.kquestions.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.utils.ActivityIntentCon;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BGHandle extends FragmentActivity {
    String TAG = BGHandle.class.getName();
    @ViewInject(R.id.left_btn)
    TextView left_btn;

    /**
     * Builds an intent by action string, so the activity is found through its intent filter rather
     * than by class.
     */
    public static Intent newInstance() {
        return new Intent(ActivityIntentCon.BGHANDLEACTIVITY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown while inflating the layout or injecting views is swallowed, leaving
        // the screen open with whatever was set.
        try {
            setContentView(R.layout.bg_handle_main);
            x.view().inject(this);
        } catch (Exception e) {
        }
    }
    private void initView(){
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setText(getString(R.string.back_str));
    }
    /**
     * xUtils binds this to the left_btn click; it only logs and does not close the screen.
     */
    @Event({R.id.left_btn})
    public void click(View view){
        Log.e("TAG","点击了");
    }


}
