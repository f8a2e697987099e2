/*
 * Shows grade and city picker dialogs for an activity. Each confirmed choice is written into the
 * given TextView and also reported through the SelecterCallback. The grade dialog places an index
 * picker over R.array.grade beside a year picker. The city dialog lists a fixed array of names,
 * and a tap both picks a city and closes the dialog.
 */
package com.cynolor.kquestions.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cynolor.kquestions.R;

import java.util.Calendar;

/**
 * Grade (R.array.grade index + enrolment year) and city pickers in plain dialogs.
 */
public class SelecterUtil {
    private static final String[] CITIES = {"北京", "上海", "天津", "重庆", "石家庄", "太原", "呼和浩特", "沈阳",
            "长春", "哈尔滨", "南京", "杭州", "合肥", "福州", "南昌", "济南", "郑州", "武汉", "长沙", "广州", "南宁",
            "海口", "成都", "贵阳", "昆明", "拉萨", "西安", "兰州", "西宁", "银川", "乌鲁木齐", "香港", "澳门", "台北"};
    /**
     * Years back from the current year shown by the year picker: the range is current year minus
     * 20 up to the current year, so 21 values.
     */
    private static final int YEARS = 20;
    private Activity act;
    private SelecterCallback callback;

    private SelecterUtil(Activity act, SelecterCallback callback) {
        this.act = act;
        this.callback = callback;
    }

    public static SelecterUtil initNewSelecterUtil(Activity act, SelecterCallback callback) {
        return new SelecterUtil(act, callback);
    }

    /**
     * Shows the choice in the TextView as KQApplication.getGradeInfo does, and delivers
     * "gradeType,year" to gradeSelect.
     */
    public void showGradeSelecter(final TextView textView) {
        final String[] grades = act.getResources().getStringArray(R.array.grade);
        final int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        final NumberPicker gradePicker = new NumberPicker(act);
        gradePicker.setMinValue(0);
        // The range matches the displayed array, so getValue() later is always a valid index into
        // grades.
        gradePicker.setMaxValue(grades.length - 1);
        gradePicker.setDisplayedValues(grades);
        final NumberPicker yearPicker = new NumberPicker(act);
        yearPicker.setMinValue(thisYear - YEARS);
        yearPicker.setMaxValue(thisYear);
        // Starts on the current year, the newest enrolment year on offer.
        yearPicker.setValue(thisYear);
        LinearLayout layout = new LinearLayout(act);
        layout.addView(gradePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        new AlertDialog.Builder(act).setTitle("选择年级").setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int type = gradePicker.getValue();
                        int year = yearPicker.getValue();
                        // Index 0 is shown alone, with no year. Any other entry shows its text
                        // followed by the year and a fixed suffix.
                        textView.setText(type == 0 ? grades[type] : grades[type] + year + "年入学");
                        // The year is sent even for index 0; for example, type 0 with year Y gives
                        // "0,Y".
                        callback.gradeSelect(type + "," + year);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void showCitySelecter(final TextView textView) {
        new AlertDialog.Builder(act).setTitle("选择城市")
                .setItems(CITIES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index, and setItems lists CITIES in array
                        // order.
                        textView.setText(CITIES[which]);
                        callback.selected(CITIES[which]);
                    }
                })
                .show();
    }

    public interface SelecterCallback {
        void selected(String selectedResult);

        void gradeSelect(String selectResult);
    }
}
