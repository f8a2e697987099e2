/*
 * Lists courses as a title over a banner sized to most of the screen width; tapping a banner opens
 * ProjectsListActivity for that row. getImageParms sizes the image once per inflated row, while
 * the position tag and listener are set on every bind so a recycled view opens the entry it
 * currently shows.
 */
package com.cynolor.kquestions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynolor.kquestions.R;
import com.cynolor.kquestions.activity.ProjectsListActivity;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.Course;
import com.cynolor.kquestions.view.DialogUtils;

import java.lang.ref.SoftReference;
import java.util.List;

public class ExplorationAdapter extends AdapterBase {

    public ExplorationAdapter(SoftReference<Context> softReferenceContext, List list) {
        super(softReferenceContext, list);
        this.ctx = softReferenceContext.get();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_exploration, null);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.imgTitle = (ImageView) convertView.findViewById(R.id.imgTitle);
            getImageParms(holder.imgTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Course.Records model = (Course.Records) mList.get(position);

        if (model != null) {

            holder.tvTitle.setText(model.getName());

            ImageLoader.getInstance().displayImage(KQApplication.getInstance().getWindowWidthByUrl(model.getBanner(), 0), holder.imgTitle, KQApplication.getOptions());
        }

        // The tag is set outside the null check, so every row's image is clickable.
        holder.imgTitle.setTag(position);
        holder.imgTitle.setOnClickListener(jump);
        return convertView;
    }

    View.OnClickListener jump = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag holds the list position, so ProjectsListActivity receives a position, not a
            // course id.
            int index = (int) v.getTag();
            v.getContext().startActivity(ProjectsListActivity.newInstants(index));

        }
    };


    /**
     * Example: a display 1080 wide gives width 993 (0.92 × 1080 = 993.6, truncated) and height 568
     * (993 / 1.747 ≈ 568.4).
     */
    private void getImageParms(View image) {

        ViewGroup.LayoutParams para;
        para = image.getLayoutParams();
        int width = DialogUtils.getInstance(ctx).getDisplayWidth();
        para.width = (int) (width * 0.92);
        para.height = (int) (para.width / 1.747);
        image.setLayoutParams(para);
    }

    public static final class ViewHolder {
        public TextView tvTitle;
        public ImageView imgTitle;
    }
}
