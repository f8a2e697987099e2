package com.cynolor.kquestions.fragment;

import android.support.v4.app.Fragment;

/**
 * 公开课上层fragment
 */

public class CourseChildPreFragment extends Fragment {
    /**
     * 重新设置界面高度
     */
    public void initViewHeight() {

    }
}
