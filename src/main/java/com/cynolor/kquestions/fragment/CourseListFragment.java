/*
 * Renders the chapter outline of one course record: each chapter that has lessons becomes a
 * collapsible section listing them, and tapping a lesson opens its detail screen. The parent
 * CourseFragment hands the record in through inintView. Views can only be built once onCreateView
 * has stored the inflater and container, so onActivityCreated repeats the build for a record that
 * arrived earlier. After every build or toggle the list measures itself and, while it is the
 * selected tab, asks the parent to resize the pager to fit.
 */
package com.cynolor.kquestions.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.activity.PublicLessonsDetailActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.Course;
import com.cynolor.kquestions.utils.Utils;
import com.cynolor.kquestions.view.CollapsableLinearLayout;
import com.cynolor.kquestions.view.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends CourseChildPreFragment{

    private static final String ARG_PARAM1 = "param1";

    private String mParam1;
    private String mParam2;
    private String TAG = CourseListFragment.class.getName();

    /**
     * The record being rendered; it is replaced on each course change.
     */
    private Course.Records records;

    LinearLayout comboInfoContainer;

    private LayoutInflater inflater;

    public void initData(Course.Records record){
        this.records = record;
    }

    /**
     * Stores the record and rebuilds at once if the view exists; otherwise onActivityCreated
     * builds it later.
     */
    public void inintView(Course.Records record){
        this.records = record;
        showPromList();
    }

    private int index = 0;

    public static CourseListFragment newInstance(String param1) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    private List<CollapsableLinearLayout> collapsablelist = new ArrayList<>();
    /**
     * Once a section finishes expanding or collapsing, the list height has changed, so the pager
     * is resized.
     */
    CollapsableLinearLayout.ToggleLinstener linstener = new CollapsableLinearLayout.ToggleLinstener() {
        @Override
        public void onFinish() {

            initViewHeight();
        }
    };
    public CourseListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showPromList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        comboViews.clear();
        comboViews = null;

    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.course_list_layout, container , false);
        this.inflater = inflater;
        initData(v);
        return v;
    }
    private void initData(View v){
        comboInfoContainer = (LinearLayout)v.findViewById(R.id.combo_info_container_linear);
    }

    List<View> comboViews;
    /**
     * 显示章节列表
     */
    private void showPromList() {
        // Before onCreateView there is nothing to fill; the record is kept for the later build.
        if (inflater == null || comboInfoContainer == null) {
            return;
        }
        // 生成 promotion 内容list
        comboViews = createContentViews();
        // Old sections are cleared so a course change replaces the list instead of appending to
        // it; each section is followed by a one-pixel light divider.
        comboInfoContainer.removeAllViews();
        for (View comboView : comboViews) {

            comboInfoContainer.addView(comboView);
            View dividerView = new View(getContext());
            dividerView.setBackgroundColor(Color.parseColor("#f8f8f8"));
            comboInfoContainer.addView(dividerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        initViewHeight();
    }

    private List<View> createContentViews() {
        List<View> contentViews = new ArrayList<>();
        int realIndex = 0;
        if(records != null){
            List<Course.Chapters> chapters = records.getChapters();
            // Chapters without lessons are skipped, and realIndex counts only the shown ones:
            // chapters with 2, 0 and 1 lessons give sections tagged 0 and 1.
            for (int i = 0 ; i < chapters.size() ; i++){
                Course.Chapters chapter = chapters.get(i);
                if(chapter.getPublic_lessons() == null || chapter.getPublic_lessons().size() == 0){
                    continue;
                }
                View promInfoItem = createPromInfoItem(chapter,realIndex);
                promInfoItem.setTag(realIndex);
                contentViews.add(promInfoItem);
                realIndex++;
            }
        }
        return contentViews;
    }

    /**
     * 生成 单个PromotionsView
     *
     * @param position
     * @return
     */
    private View createPromInfoItem(Course.Chapters chapters, final int position) {
        View comboItem = inflater.inflate(R.layout.product_combo, null);
        RelativeLayout combo_title_container = (RelativeLayout) comboItem
                .findViewById(R.id.combo_title_container);
        TextView nickNameView = (TextView) comboItem
                .findViewById(R.id.combo_nick_name_text);
        ImageView upDownTagView = (ImageView) comboItem
                .findViewById(R.id.up_down_tag_id);
        // 默认下拉
        ImageView arrowImage = (ImageView) comboItem
                .findViewById(R.id.up_down_tag_id);

        final CollapsableLinearLayout childContainer = (CollapsableLinearLayout) comboItem
                .findViewById(R.id.combo_products_container);

        // The arrow image follows the section's open or closed state.
        childContainer.setToggleView(arrowImage);

        if (chapters != null
                && chapters.getPublic_lessons().size() > 0) {
            for (Course.PublicLessons childBean : chapters.getPublic_lessons()) {

                View childView = createComboChildItem(childBean);

                childContainer.addView(childView);
            }
        }
        collapsablelist.add(childContainer);
        // Sections start expanded; tapping the title toggles one, and linstener then resizes the
        // pager.
        childContainer.expand();
        nickNameView.setText(chapters.getName());
        combo_title_container.setTag(position);
        combo_title_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childContainer.toggle(linstener);
            }
        });
        return comboItem;
    }

    /**
     * 生成 comboChildView
     */
    private View createComboChildItem(Course.PublicLessons childBean) {
        // 生成 comboChildItem
        View comboChildItem = inflater.inflate(R.layout.product_combo_child,
                null);
        RelativeLayout product_linear = (RelativeLayout) comboChildItem
                .findViewById(R.id.product_linear);
        product_linear.setTag(childBean);
        // 名称
        TextView childNameView = (TextView) comboChildItem
                .findViewById(R.id.combo_product_name);

        childNameView.setText(childBean.getName());
        // 产品等级
        if(childBean.getPrice().getPrice() > 0 || !TextUtils.isEmpty(childBean.getPrice().getIap_product_id())){
            comboChildItem.findViewById(R.id.is_vip).setVisibility(View.VISIBLE);
        }
        product_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Course.PublicLessons lessons = (Course.PublicLessons) v.getTag();
                // Only lessons with an in-app product id are gated. The user role check must pass,
                // or a no-permission dialog shows, and Utils.dateCompare must return true; a false
                // result or an exception ends the tap silently. Priced lessons without an id open
                // directly.
                if(!TextUtils.isEmpty(lessons.getPrice().getIap_product_id())){
                    if(!KQApplication.getInstance().checkUserRole()){
                        DialogUtils.getInstance(getActivity()).showNoPromessDialog();
                        return;
                    }
                    try {
                        boolean canLearn = Utils.dateCompare();
                        if(!canLearn){
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                }

                startActivity(PublicLessonsDetailActivity.newInstance(lessons.getId(),lessons.getName()));
            }
        });
        return comboChildItem;
    }

    @Override
    public void initViewHeight() {
        // Requires the parent to be CourseFragment. Only the outline tab, page 0, resizes the
        // pager, so a toggle while another tab is showing changes nothing.
        int currentPage = ((CourseFragment)getParentFragment()).currentSelectPage;
        if(currentPage == 0){
            // measure(0, 0) passes unspecified specs, which gives the full height of all sections
            // rather than the height visible on screen.
            comboInfoContainer.measure(0,0);
            int viewHeight = comboInfoContainer.getMeasuredHeight();
            ((CourseFragment)getParentFragment()).initPageHeight(viewHeight);
        }

    }
}
