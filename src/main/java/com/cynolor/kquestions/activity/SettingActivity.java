/*
 * Builds the settings screen: a title, a back button and a list of rows handled by one click
 * method. The change-password row is shown only when the stored user has a phone number. The other
 * rows open the password screen by intent action, open one of two web pages by number, or log out.
 * Logging out clears the application cache and posts an EventMessage with tag 2 on the default
 * EventBus, and any subscriber can react to it.
 */
package com.cynolor.kquestions.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.User;
import com.cynolor.kquestions.eventmessage.EventMessage;
import com.cynolor.kquestions.utils.ActivityIntentCon;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettingActivity extends KQParActivity {



    @ViewInject(R.id.title_id)
    private TextView title_id;

    @ViewInject(R.id.left_btn)
    private ImageView left_btn;

    @ViewInject(R.id.changpwd_id)
    private View changpwd_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_activity);
        // The layout is set before super.onCreate; inject runs after both, so the annotated views
        // exist.
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        title_id.setText(getString(R.string.setting_str));

        left_btn.setVisibility(View.VISIBLE);
        title_id.setVisibility(View.VISIBLE);

        // If getUserInfo or getPhone throws, for instance when there is no user, the row keeps the
        // visibility the layout gave it.
        try {
            User user = KQApplication.getInstance().getUserInfo();
            if (!TextUtils.isEmpty(user.getPhone())) {
                changpwd_id.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){

        }


    }

    @Event({
            R.id.left_btn,
            R.id.changpwd_id,
            R.id.problems_list_id,
            R.id.about_us_id,
            R.id.login_out_btn
    })
    private void click(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            case R.id.changpwd_id:
                // An implicit intent matched by the action string in ActivityIntentCon.
                i = new Intent(ActivityIntentCon.SETTINGPWDACTIVITY);
                startActivity(i);
                break;

            case R.id.problems_list_id:
                // The number picks the page: the problems-list row passes 1 and the about-us row
                // passes 2.
                startActivity(WebViewHtmlFactoryActivity.newInstance(1));
                break;

            case R.id.about_us_id:
                startActivity(WebViewHtmlFactoryActivity.newInstance(2));
                break;

            case R.id.login_out_btn:
                // This screen does not finish itself on logout; it only clears the cache and posts
                // the tag-2 event for EventBus subscribers.
                KQApplication.getInstance().clearCache();
                EventMessage e = new EventMessage();
                e.setTag(2);
                EventBus.getDefault().post(e);
                break;


        }
    }
}
