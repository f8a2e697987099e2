/*
 * Shows one of three fixed web pages in a WebView, with a matching title, picked by an int tag in
 * the launching Intent. newInstance builds that Intent, onCreate reads the tag, and initView sets
 * the title and loads the page. The back button closes the screen.
 */
package com.cynolor.kquestions.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.utils.ActivityIntentCon;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WebViewHtmlFactoryActivity extends KQParActivity {
    @ViewInject(R.id.the_agreement_id)
    private WebView the_agreement_id;
    @ViewInject(R.id.title_id)
    public TextView title_id;
    @ViewInject(R.id.left_btn)
    public ImageView left_btn;
    static final String ARG_PARAM1 = "ARG_PARAM1";
    int activityTag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the fields injected before super.onCreate, so the views are bound
        // by the time the parent runs.
        setContentView(R.layout.agreement_layout);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        // -1 when the extra is missing, which hits the default case and leaves the title and
        // WebView empty.
        activityTag = getIntent().getIntExtra(ARG_PARAM1, -1);
        left_btn.setVisibility(View.VISIBLE);
        initView();
    }

    private void initView() {
        switch (activityTag) {
            case 0:
                title_id.setText(getString(R.string.services_agreement_str));
                the_agreement_id.loadUrl("https://content.docs-host.example/protocol_v1.0.html");
                break;
            case 1:
                title_id.setText(getString(R.string.question_list_str));
                the_agreement_id.loadUrl("https://content.docs-host.example/problems_html.html");
                break;
            case 2:
                title_id.setText(getString(R.string.about_us_str));
                the_agreement_id.loadUrl("https://content.docs-host.example/about_html.html");
                break;
            default:
                break;
        }
    }

    @Event({R.id.left_btn})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }

    /**
     * Tag 0 gives the service agreement, 1 the question list and 2 the about page. The Intent is
     * found by the action string from ActivityIntentCon.
     */
    public static Intent newInstance(int tag) {
        Intent i = new Intent(ActivityIntentCon.WEBVIEWHTMLFACTORYACTIVITY);
        Bundle b = new Bundle();
        b.putInt(ARG_PARAM1, tag);
        i.putExtras(b);
        return i;
    }


}
