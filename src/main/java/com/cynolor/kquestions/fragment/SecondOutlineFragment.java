package com.cynolor.kquestions.fragment;

import com.cynolor.kquestions.activity.PublicLessonsDetailActivity;

/**
 * First tab page of PublicLessonsDetailActivity: shows the lesson handout (desc), as
 * ChapterOutlineFragment does for a course.
 */
public class SecondOutlineFragment extends ChapterOutlineFragment {

    public SecondOutlineFragment() {
    }

    @Override
    public void initViewHeight() {
        // The host must be a PublicLessonsDetailActivity, or this cast throws.
        PublicLessonsDetailActivity act = (PublicLessonsDetailActivity) getActivity();
        // This page is index 0 in the host's pager.
        if (act.currentSelectPage == 0) {
            act.initPageHeight(getContentHeight());
        }
    }
}
