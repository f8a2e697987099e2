/*
 * Lets the user pick teacher or student. Both buttons carry the role in their view tag and send it
 * through RequestUtils.changRole. On success the launch gate BeforeActionActivity restarts and
 * this screen closes. On failure a try-again toast is shown.
 */
package com.cynolor.kquestions.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.view.KQToast;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class ChoseRoleActivity extends KQParActivity {
    private final int CHOSEROLE = 111;
    String role = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_role_layout);
        x.view().inject(this);
    }

    @Event({R.id.iam_teacher_btn, R.id.iam_student_btn})
    private void click(View v) {
        try {
            // The role comes from the tapped button's tag; a tag that is not a String throws
            // inside the try, which leaves role unchanged.
            role = (String) v.getTag();
        } catch (Exception e) {
        }
        switch (v.getId()) {
            case R.id.iam_teacher_btn:
                changeRole();
                break;
            case R.id.iam_student_btn:
                changeRole();
                break;
        }
    }

    private void changeRole() {
        // A null or empty role sends no request and gives the user no feedback.
        if (!TextUtils.isEmpty(role)) {
            RequestUtils.changRole(role,act,requestCallBack,CHOSEROLE);
        }
    }

    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object result) {
            switch (requestCode) {
                case CHOSEROLE:
                    // Sends the user back through the launch gate, which now finds a role and goes
                    // on to load courses.
                    startActivity(BeforeActionActivity.newInstance(ctx));
                    finish();
                    break;
            }
        }

        @Override
        public void requestFiald(int requestCode, Object result) {
            switch (requestCode) {
                case CHOSEROLE:
                    KQToast.makeText(ctx,getString(R.string.tryagin)).show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
