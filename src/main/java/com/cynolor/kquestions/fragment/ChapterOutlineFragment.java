package com.cynolor.kquestions.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.utils.ViewUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Third tab page of CourseFragment: shows the course introduction (desc, may hold HTML).
 */
@ContentView(R.layout.outline_fragment)
public class ChapterOutlineFragment extends CourseChildPreFragment {

    @ViewInject(R.id.outline_txt_id)
    TextView outlineTxt;
    private String desc;

    /**
     * The framework re-creates fragments through this empty constructor.
     */
    public ChapterOutlineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the @ContentView layout and fills outlineTxt.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows any text inintView saved before the view existed.
        showDesc();
    }

    /**
     * Can be called before the view exists; onActivityCreated then shows the saved text.
     */
    public void inintView(String desc) {
        this.desc = desc;
        showDesc();
    }

    private void showDesc() {
        // Null until the view is injected; desc is kept and shown later.
        if (outlineTxt == null) {
            return;
        }
        // A null desc shows as empty; the text may hold HTML.
        outlineTxt.setText(Html.fromHtml(desc == null ? "" : desc));
        initViewHeight();
    }

    /**
     * Height of the page at the full window width, which is the width of the host's pager.
     */
    protected int getContentHeight() {
        // Measured at the window width, which is what the host's pager gives the page.
        return ViewUtil.measure(getView(), KQApplication.getInstance().getWindowWidth());
    }

    @Override
    public void initViewHeight() {
        // The parent must be a CourseFragment, or this cast throws.
        CourseFragment parent = (CourseFragment) getParentFragment();
        // Only the visible page, index 2, sets the pager height, so a hidden page never resizes
        // it.
        if (parent.currentSelectPage == 2) {
            parent.initPageHeight(getContentHeight());
        }
    }
}
