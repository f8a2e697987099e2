/*
 * Shows the exercises for one lesson, whose id comes from the fragment arguments, and grades the
 * answers on request. getPracticeList asks RequestUtils to fill the shared exercises list.
 * requestSuccess then builds one PracticeLayout per exercise, kept in practices, plus an OK
 * button. Tapping OK counts the unanswered and the correct answers. Once laid out, the content
 * height is reported to PublicLessonsDetailActivity so it can size the page holding this fragment.
 */
package com.cynolor.kquestions.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.activity.PublicLessonsDetailActivity;
import com.cynolor.kquestions.entity.Exercises;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.view.KQToast;
import com.cynolor.kquestions.view.PracticeLayout;

import java.util.ArrayList;
import java.util.List;

public class PracticeFragment extends CourseChildPreFragment implements View.OnClickListener, RequestCallBack {
    private static final String ARG_PARAM1 = "id";
    TextView okBtn;
    /**
     * Lesson id as a string; Integer.valueOf in getPracticeList needs it to be a number.
     */
    private String id;
    LinearLayout the_practice_lay_id;
    Context ctx;
    String arg;
    /**
     * Filled by the list request and read by requestSuccess; practices holds one layout per entry,
     * in the same order.
     */
    private List<Exercises> exercises = new ArrayList<>();
    private List<PracticeLayout> practices = new ArrayList<>();
    private final int GETLISTCODE = 2;
    LayoutInflater inflater;
    public static PracticeFragment newInstance(String param1) {
        PracticeFragment fragment = new PracticeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cached content height; 0 means not yet measured.
     */
    int viewHeight = 0;

    public PracticeFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context captured once for building PracticeLayout views and toasts.
        ctx = getContext();
        if (getArguments() != null) {
            id = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so showPracticeInfo can inflate the OK button after the request returns.
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.practice_layout, container, false);
        initView(v);
        initData();
        return v;
    }

    public View initView(View v) {
        the_practice_lay_id = (LinearLayout) v.findViewById(R.id.the_practice_lay_id);
        return v;
    }

    public void initData() {
        getPracticeList();
    }

    private void getPracticeList() {
        // A recreated view loads the list again, so what the old view held goes first.
        exercises.clear();
        practices.clear();
        // The list is passed by reference, and requestSuccess reads this same list, so the request
        // is expected to fill it before reporting success.
        RequestUtils.getPracticeList(this, GETLISTCODE, Integer.valueOf(id), exercises);
    }

    /**
     * Each exercise's view is added with its index i, and the button is added only when there is
     * at least one exercise and the inflated layout holds an ok_id view.
     */
    private void showPracticeInfo() {
        for (int i = 0; i < exercises.size(); i++) {
            Exercises ex = exercises.get(i);
            PracticeLayout practiceLayout = PracticeLayout.newInstance(ctx, ex);
            the_practice_lay_id.addView(practiceLayout.createContentViews(i));
            practices.add(practiceLayout);
        }
        if (exercises.size() > 0) {
            View v = inflater.inflate(R.layout.incould_btn_layout, null);
            okBtn = (TextView) v.findViewById(R.id.ok_id);
            if (okBtn != null) {
                okBtn.setOnClickListener(this);
                the_practice_lay_id.addView(v);
            }
        }
        //记录下得到高度
        the_practice_lay_id.post(new Runnable() {
            @Override
            public void run() {
                initViewHeight();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request that finishes after this sees null, which the null check in requestSuccess
        // guards against.
        exercises = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_id:
                // Every PracticeLayout reports how many of its choices are unanswered; any gap
                // stops the grading and shows that count.
                int noSelectdCount = 0;//没有选择选项，没有数量的统计
                for (int i = 0; i < practices.size(); i++) {
                    PracticeLayout p = practices.get(i);
                    noSelectdCount += p.noSelected();
                }
                if (noSelectdCount > 0) {
                    KQToast.makeText(ctx, getString(R.string.noselect_str, noSelectdCount)).show();
                    return;
                }
                // The correct answers are summed per layout and the rest count as wrong, e.g. 5
                // layouts with 3 correct show "3" and "2".
                int accessAnwsf = 0;//正确题目的数量
                for (int i = 0; i < practices.size(); i++) {
                    PracticeLayout p = practices.get(i);
                    accessAnwsf += p.getAnwsResult();
                }
                String falidSize = (practices.size() - accessAnwsf) + "";
                KQToast.makeText(ctx, getString(R.string.access_anws_str, accessAnwsf + "", falidSize)).show();
                break;
        }
    }

    @Override
    public void requestSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case GETLISTCODE:
                if (exercises != null && exercises.size() > 0) {
                    showPracticeInfo();
                }
                break;
        }
    }

    @Override
    public void requestFiald(int requestCode, Object result) {
        switch (requestCode) {
            case GETLISTCODE:
                KQToast.makeText(ctx, getString(R.string.requestbad_str)).show();
                break;
        }
    }
    @Override
    public void initViewHeight() {
        // Acts only when the host is PublicLessonsDetailActivity with page 1 selected. measure(0,
        // 0) measures with no size limit in either direction, and a measured 0 is not cached and
        // is reported as 100.
        if (getActivity() instanceof PublicLessonsDetailActivity && ((PublicLessonsDetailActivity) getActivity()).currentSelectPage == 1) {
            if (viewHeight == 0) {
                the_practice_lay_id.measure(0, 0);
                viewHeight = the_practice_lay_id.getMeasuredHeight();
            }
            ((PublicLessonsDetailActivity) getActivity())
                    .initPageHeight(viewHeight == 0 ? 100 : viewHeight);
        }
    }

}
