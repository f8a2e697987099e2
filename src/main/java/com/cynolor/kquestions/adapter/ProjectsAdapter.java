/*
 * Lists a section's public contents as rows with a brief and a banner. Each item is stored as the
 * tag of the row's clickable layout, so the shared listener reads it from the view and opens
 * ProjectDetailActivity with titleTxt and the item's url and id. setTitleTxt has to be called
 * before a tap for a title to be passed.
 */
package com.cynolor.kquestions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynolor.kquestions.R;
import com.cynolor.kquestions.activity.ProjectDetailActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.RecordsBean;

import java.lang.ref.SoftReference;
import java.util.List;

public class ProjectsAdapter extends AdapterBase {

    int width = 0;
    /**
     * Read at click time, so a later setTitleTxt applies to later taps; it is null until set.
     */
    String titleTxt;

    public ProjectsAdapter(SoftReference<Context> softReferenceContext, List list) {
        super(softReferenceContext, list);
    }

    public void setTitleTxt(String titleTxt) {
        this.titleTxt = titleTxt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The small-image width is read when a row is inflated and sizes the banner URL.
            width = KQApplication.getInstance().getSmallImgWidth();
            convertView = getLayoutInflater().inflate(R.layout.item_projects, null);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.imgTitle = (ImageView) convertView.findViewById(R.id.imgTitle);
            holder.time_id = (TextView) convertView.findViewById(R.id.time_id);
            holder.theclick_layout_id = (RelativeLayout) convertView.findViewById(R.id.theclick_layout_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecordsBean.SectionsBean.PublicContentsBean model = (RecordsBean.SectionsBean.PublicContentsBean) mList.get(position);
        if (model != null) {

            holder.tvTitle.setText(model.getBrief());

            // Nothing is loaded for an empty banner.
            if (!TextUtils.isEmpty(model.getBanner())) {
                ImageLoader.getInstance().displayImage(KQApplication.getInstance().getWindowWidthByUrl(model.getBanner(), width), holder.imgTitle, KQApplication.getOptions());
            }
        }

        // This is outside the null check; a null item leaves a null tag, which the listener skips.
        holder.theclick_layout_id.setTag(model);
        holder.theclick_layout_id.setOnClickListener(jump);
        return convertView;
    }

    View.OnClickListener jump = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any exception while reading the tag or starting the activity is swallowed, and the
            // tap does nothing.
            try {
                RecordsBean.SectionsBean.PublicContentsBean content = (RecordsBean.SectionsBean.PublicContentsBean) v.getTag();
                if (content != null) {
                    v.getContext().startActivity(ProjectDetailActivity.getIntent(titleTxt, content.getUrl(), content.getId()));
                }
            } catch (Exception e) {

            }

        }
    };

    public static final class ViewHolder {
        public TextView tvTitle;
        public ImageView imgTitle;
        public TextView time_id;
        public RelativeLayout theclick_layout_id;
    }
}
