/*
 * Walks a first-time user through three full-screen images in a ViewPager, with a row of dot
 * indicators below. onCreate inflates one page per drawable id in imgs and adds one dot per page
 * to viewGroup, with the first dot shown as selected. The adapter hands out these prebuilt page
 * views by position. Selecting a page moves the highlight to its dot, and the last page reveals
 * the start button. That button records in KQApplication that the first start is done, opens
 * BeforeActionActivity and closes this screen.
 */
package com.cynolor.kquestions.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.utils.ActivityIntentCon;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 这个是app第一次启动的时候，显示的欢迎页。
 */
public class WelcomeActivity extends KQParActivity implements
        ViewPager.OnPageChangeListener {
    /**
     * imgs, images and tips are index-aligned: entry i of each belongs to page i.
     */
    List<Integer> imgs = new ArrayList<Integer>();
    List<View> images = new ArrayList<View>();
    @ViewInject(R.id.the_viewpager)
    ViewPager viewPager;
    @ViewInject(R.id.viewGroup)
    LinearLayout viewGroup;
    private ImageView[] tips;
    @ViewInject(R.id.start_now_btn)
    Button start_now_btn;

    public static Intent newInstantes() {
        return new Intent(ActivityIntentCon.WELCOMEACTIVITY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_first_start);
        x.view().inject(this);
        imgs.add(R.mipmap.first_img);
        imgs.add(R.mipmap.second_img);
        imgs.add(R.mipmap.third_img);
        // Sized from imgs before the loop fills one dot per image.
        tips = new ImageView[imgs.size()];
        for (int i = 0; i < imgs.size(); i++) {
            View v = getLayoutInflater().inflate(R.layout.welcome_item,
                    null);
            ImageView im = (ImageView) v.findViewById(R.id.img_id);
            im.setImageResource(imgs.get(i));
            images.add(v);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = imageView;
            // The first dot starts highlighted because page 0 is shown first.
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.white_selected_raio);
            } else {
                tips[i].setBackgroundResource(R.drawable.white_raio);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 20;
            layoutParams.rightMargin = 20;
            viewGroup.addView(imageView, layoutParams);

        }
        viewPager.setAdapter(new ViewPagerAdapter());
        // Page 0 is shown first, matching the dot already highlighted in the loop.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);
    }


    @Event({R.id.start_now_btn})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.start_now_btn:// 立即开启，切换到主要的界面
                //首先必须把firstStart的值改了
                KQApplication.getInstance().changeFirstStart();
                startActivity(BeforeActionActivity.newInstance(this));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The button is shown only on reaching the last page and stays visible if the user swipes
        // back.
        if (position == (imgs.size() - 1)) {
            start_now_btn.setVisibility(View.VISIBLE);
        }
        // Each dot is reset so that only the one at the selected position is highlighted.
        for (int i = 0; i <= tips.length - 1; i++) {
            tips[i].setBackgroundResource((position == i) ? R.drawable.white_selected_raio
                    : R.drawable.white_raio);
        }

    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are their own keys: instantiateItem returns the view itself, so identity is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Only detached from the pager; the view stays in images and is added again if the
            // page comes back.
            view.removeView(images.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(images.get(position));
            return images.get(position);
        }

    }
}
