/*
 * Fills a search-result list with course rows and opens a course's detail screen when its title is
 * tapped. getView inflates or recycles a row, shows the record's name, shows the VIP icon only for
 * a price above zero, and stores the record as the title's tag. The shared jump listener reads
 * that tag back, so a click knows its record without a position lookup. A paid course opens
 * PublicLessonsDetailActivity only after it passes both the user role check and
 * Utils.dateCompare().
 */
package com.cynolor.kquestions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.activity.PublicLessonsDetailActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.CourseSerachBean;
import com.cynolor.kquestions.utils.Utils;
import com.cynolor.kquestions.view.KQToast;

import java.lang.ref.SoftReference;
import java.util.List;

public class SerachCourseAdapter extends AdapterBase {

    public SerachCourseAdapter(SoftReference<Context> softReferenceContext, List list) {
        super(softReferenceContext, list);
    }

    /**
     * Replaces the ctx that the toast in jump uses, so it should hold a usable Context before a
     * non-VIP user can click a paid row.
     */
    public void setContext(Context ctx){
        this.ctx = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.serach_lsit_item, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.text_id);
            holder.is_vip = (ImageView) convertView.findViewById(R.id.is_vip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseSerachBean.RecordsBean model = (CourseSerachBean.RecordsBean) mList.get(position);
        if (model != null) {
            holder.tvTitle.setText(model.getName());
            // Both branches are needed because a recycled row keeps its previous visibility. A
            // price of 5 shows the icon, while 0 makes it INVISIBLE, which keeps its space
            // reserved.
            if(model.getPrice().getPrice() > 0){
                holder.is_vip.setVisibility(View.VISIBLE);
            }else{
                holder.is_vip.setVisibility(View.INVISIBLE);
            }
        }
        holder.tvTitle.setTag(model);
        holder.tvTitle.setOnClickListener(jump);
        return convertView;
    }

    View.OnClickListener jump = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CourseSerachBean.RecordsBean index = null;
            try {
                // A tag that is not a RecordsBean is swallowed here and leaves index null, so the
                // click does nothing.
                index = (CourseSerachBean.RecordsBean) v.getTag();
            } catch (Exception e) {
            }

            if (index != null) {
                /**
                 * 付费内容需检查用户权限
                 * */
                if (index.getPrice().getPrice() > 0) {
                    if (!KQApplication.getInstance().checkUserRole()) {
                        KQToast.makeText(ctx, "您还不是VIP会员哦！").show();
                        return;
                    }
                    try {
                        // If Utils.dateCompare() returns false or throws, the click stops without
                        // opening the detail screen.
                        if(!Utils.dateCompare()){
                            return;
                        }
                    }catch (Exception e){
                        return;
                    }

                }
                /**判断用户成功
                 * 跳转到详情
                 * */
                v.getContext().startActivity(PublicLessonsDetailActivity.newInstance(index.getId(), index.getName()));
            }
        }
    };

    public static final class ViewHolder {
        public TextView tvTitle;
        public ImageView is_vip;
    }

}
