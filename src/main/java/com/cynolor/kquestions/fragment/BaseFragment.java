package com.cynolor.kquestions.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynolor.kquestions.view.SmallVideoView;

/**
 * Base of the main tab fragments. initData runs from onActivityCreated, once the subclass has
 * built its views. Tabs with a video player override showVideoView and removeVideo, which
 * MainActivity calls when the tab is shown or left.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    /**
     * Null in tabs without video; subclasses that show one set and drop it.
     */
    protected SmallVideoView smallVideoView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from attach; valid until the fragment is detached.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass builds and returns the whole view here.
        return initView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view is built and the activity is created, so initData can touch both.
        initData(savedInstanceState);
    }

    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    public abstract void initData(Bundle savedInstanceState);

    /**
     * Nothing to show in a tab without video.
     */
    public void showVideoView() {
    }

    /**
     * Nothing to remove in a tab without video; subclasses drop smallVideoView themselves.
     */
    public void removeVideo() {
    }
}
