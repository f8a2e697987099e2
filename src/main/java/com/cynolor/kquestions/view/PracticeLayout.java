/*
 * Builds the view for one multiple-choice question from an Exercises object: a parent layout
 * holding the numbered question text and one tappable row per option, labelled (A) to (D). Tapping
 * a row stores its option index in selectedAnws and shows a status icon on that row alone.
 * getAnwsResult later paints correct and wrong icons against exercises.getAnswer() and reports
 * whether the stored selection matches. The result methods read childAnws, so createContentViews
 * must have run first.
 */
package com.cynolor.kquestions.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.entity.Exercises;

import java.util.ArrayList;
import java.util.List;

public class PracticeLayout extends LinearLayout {
    public static int EXPAND_TIME = 300;
    public static int COLLAPSE_TIME = 300;
    /**
     * Option rows in the order they were added, so a row's list position equals its option index,
     * which is the index compared with selectedAnws and getAnswer().
     */
    List<View> childAnws = new ArrayList<View>();
    private String optionLabels[] = {"(A)", "(B)", "(C)", "(D)"};
    /**
     * -1 means no option chosen yet; noSelected tests for exactly this value.
     */
    private int selectedAnws = -1;
    public boolean expanded = false;
    Context ctx;
    private LayoutInflater inflater;
    Exercises exercises;

    public PracticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Only this constructor sets exercises; a view built from XML keeps it null, so
     * createContentViews returns null for it.
     */
    public PracticeLayout(Context context, Exercises exercises) {
        super(context);
        this.ctx = context;
        this.exercises = exercises;
        inflater = LayoutInflater.from(ctx);
    }

    public static PracticeLayout newInstance(Context ctx, Exercises exercises) {
        return new PracticeLayout(ctx, exercises);
    }

    /**
     * 填充
     */
    public View createContentViews(int index) {
        View promInfoItem = null;
        // Returns null when no exercise is attached; index is the zero-based question position and
        // only affects the displayed number.
        if (this.exercises != null) {
            // Options go in A, B, C, D order so array position lines up with optionLabels and with
            // the answer index.
            String[] options = {this.exercises.getOption_a(), this.exercises.getOption_b(), this.exercises.getOption_c(), this.exercises.getOption_d()};
            promInfoItem = this.createPromInfoItem(this.exercises.getBody(), options, index);
        }
        return promInfoItem;
    }

    private View createPromInfoItem(String body, String[] options, int indexs) {
        View comboItem = inflater.inflate(R.layout.practice_parent, null);
        RelativeLayout layout = (RelativeLayout) comboItem.findViewById(R.id.combo_title_container);
        TextView nickNameView = (TextView) comboItem
                .findViewById(R.id.combo_nick_name_text);
        CollapsableLinearLayout childContainer = (CollapsableLinearLayout) comboItem
                .findViewById(R.id.combo_products_container);
        if (options != null && options.length > 0) {
            for (int i = 0; i < options.length; i++) {
                String child = options[i];
                // Each row is both shown in the collapsible container and kept in childAnws for
                // later icon updates.
                View childView = createComboChildItem(child, i);
                childContainer.addView(childView);
                childAnws.add(childView);
            }
        }

        // Numbering is one-based, so index 0 shows as "1. " followed by the body.
        nickNameView.setText((indexs + 1) + ". " + body);
        return comboItem;
    }

    private View createComboChildItem(String option, final int index) {
        View comboChildItem = inflater.inflate(R.layout.practice_child, null);
        RelativeLayout product_linear = (RelativeLayout) comboChildItem.findViewById(R.id.product_linear);
        // The option index rides on the row's tag so the shared click logic knows which row was
        // tapped.
        product_linear.setTag(index);
        TextView childNameView = (TextView) comboChildItem
                .findViewById(R.id.combo_product_name);
        // optionLabels has four entries, so index must be 0 to 3; index 1 with text "x" shows
        // "(B)x".
        childNameView.setText(optionLabels[index] + option);
        product_linear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = Integer.valueOf(v.getTag().toString());
                // Tapping the already selected row does nothing; any other row becomes the
                // selection.
                if (-1 == index || selectedAnws != index) {
                    selectedAnws = index;
                    v.setVisibility(View.VISIBLE);
                    normalAnwsStatus(index);
                }
            }
        });
        return comboChildItem;
    }

    /**
     * Shows the status icon only on the row at index, hides it on all others, then gives the
     * chosen row the presence icon as a plain selection mark.
     */
    private void normalAnwsStatus(int index) {
        for (int i = 0; i < childAnws.size(); i++) {
            View childView = childAnws.get(i);
            childView.findViewById(R.id.anws_status_id).setVisibility(index == i ? View.VISIBLE : View.GONE);
        }
        ImageView img = (ImageView) childAnws.get(index).findViewById(R.id.anws_status_id);
        img.setImageResource(android.R.drawable.presence_online);
    }

    /**
     * Returns 1 when the selection matches the answer and 0 otherwise; calling it also repaints
     * the status icons.
     */
    public int getAnwsResult() {
        return showAnwsStatusFromSelectAnws() ? 1 : 0;
    }

    /**
     * Walks rows up to the correct one: earlier rows get the wrong icon if selected or are hidden,
     * the correct row gets the correct icon and decides the result, and the loop stops there. With
     * answer 2 and selection 3, rows 0 and 1 are hidden, row 2 shows correct, row 3 is not
     * revisited and the result is false. An answer outside 0 to 3 never breaks the loop and yields
     * false.
     */
    private boolean showAnwsStatusFromSelectAnws() {
        boolean result = false;
        for (int i = 0; i < childAnws.size(); i++) {
            ImageView img = (ImageView) childAnws.get(i).findViewById(R.id.anws_status_id);
            if (this.exercises.getAnswer() == i) {
                img.setImageResource(R.mipmap.correct);
                img.setVisibility(View.VISIBLE);
                result = selectedAnws == i;
                break;
            }
            if (selectedAnws == i) {
                img.setImageResource(R.mipmap.wrong);
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }
        }
        return result;
    }

    /**
     * Returns 1 when nothing was selected, 0 otherwise.
     */
    public int noSelected() {
        return selectedAnws == -1 ? 1 : 0;
    }
}
