/*
 * Fills a search-result list with project rows and opens a project's detail page on tap. getView
 * inflates or recycles a row. It fills in the brief, an optional publish date and a banner image
 * sized to the width from getSmallImgWidth(), then tags the clickable layout with the row's
 * record. The shared jump listener reads that tag and starts ProjectDetailActivity with titleTxt
 * and the record's URL and id, so setTitleTxt should be called before any row is clicked.
 */
package com.cynolor.kquestions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynolor.kquestions.R;
import com.cynolor.kquestions.activity.ProjectDetailActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.Projects;
import com.cynolor.kquestions.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.List;

public class SerachProjectsAdapter extends AdapterBase{

    /**
     * Passed unchanged to every detail page opened from this list, and null until setTitleTxt is
     * called.
     */
    String titleTxt;

    /**
     * Refreshed only when a new row is inflated, and reused for every banner request after that.
     */
    int width = 0;

    public SerachProjectsAdapter(SoftReference<Context> softReferenceContext, List list) {
        super(softReferenceContext, list);
    }

    public void setTitleTxt(String titleTxt) {
        this.titleTxt = titleTxt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            width = KQApplication.getInstance().getSmallImgWidth();
            convertView = getLayoutInflater().inflate(R.layout.item_projects, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.imgTitle = (ImageView) convertView.findViewById(R.id.imgTitle);
            holder.time_id = (TextView)convertView.findViewById(R.id.time_id);
            holder.theclick_layout_id = convertView.findViewById(R.id.theclick_layout_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Projects.RecordsBean model = (Projects.RecordsBean) mList.get(position);
        if (model != null) {
            holder.tvTitle.setText(model.getBrief());
            String time = String.valueOf(model.getPublished_at());
            // A publish time of 0 becomes the string "0" and counts as unset, so the date view is
            // GONE and takes no space. Any other timestamp is formatted as yyyy-MM-dd.
            if(!TextUtils.isEmpty(time) && !"0".equals(time)){
                holder.time_id.setVisibility(View.VISIBLE);
                holder.time_id.setText(Utils.TimeStamp2Date(time, "yyyy-MM-dd"));
            }else{
                holder.time_id.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(model.getBanner())) {
                ImageLoader.getInstance().displayImage(KQApplication.getInstance().getWindowWidthByUrl(model.getBanner(), width),holder.imgTitle, KQApplication.getOptions());
            }else{
                // Cancelling matters for recycled rows: a load still pending for this ImageView
                // from its previous row could otherwise replace the default image.
                ImageLoader.getInstance().cancelDisplayTask(holder.imgTitle);
                holder.imgTitle.setImageResource(R.mipmap.video_default);
            }
        }
        holder.theclick_layout_id.setTag(model);
        holder.theclick_layout_id.setOnClickListener(jump);
        return convertView;
    }

    View.OnClickListener jump= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Projects.RecordsBean content = null;
            try{
                // A tag of the wrong type is ignored and leaves content null, so no page opens.
                content =(Projects.RecordsBean) v.getTag();
            }catch (Exception e){}

            if(content != null){
                v.getContext().startActivity(ProjectDetailActivity.getIntent(titleTxt, content.getUrl(), content.getId()));
            }

        }
    };

    public static final class ViewHolder {
        public TextView tvTitle;
        public ImageView imgTitle;
        public TextView time_id;
        public View theclick_layout_id;
    }
}
