/*
 * Renders comments as rows with the poster's nickname, the comment text, its creation date and a
 * circular avatar. Rows are inflated once and then rebound through a cached ViewHolder; the poster
 * object supplies both the nickname and the avatar URL.
 */
package com.cynolor.kquestions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.entity.Comments;
import com.cynolor.kquestions.utils.Utils;
import com.cynolor.kquestions.utils.Xutils;

import java.lang.ref.SoftReference;
import java.util.List;

public class CommentsAdapter extends AdapterBase {

    public CommentsAdapter(SoftReference<Context> softReferenceContext, List list) {
        super(softReferenceContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.comments_layout, null);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.content_id = (TextView) convertView.findViewById(R.id.content_id);
            holder.create_time_id = (TextView) convertView.findViewById(R.id.create_time_id);
            holder.imgTitle = (ImageView) convertView.findViewById(R.id.imgTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items must be Comments; a null item leaves the recycled row as it was.
        Comments model = (Comments) mList.get(position);
        if (model != null) {

            holder.tvTitle.setText(model.getPoster().getNick());
            holder.content_id.setText(model.getText());
            // The pattern writes year, month and day, each followed by its Chinese unit character.
            holder.create_time_id.setText(Utils.TimeStamp2Date(model.getCreated_at(), "yyyy年MM月dd日"));
            // Xutils binds the avatar as a circle, using the user_head picture for both of the two
            // resource arguments.
            Xutils.getInstance().bindCircularImage(holder.imgTitle, model.getPoster().getAvatar_url(), true, 50, R.mipmap.user_head, R.mipmap.user_head);
        }
        return convertView;
    }

    public static final class ViewHolder {
        public TextView tvTitle;
        public TextView content_id;
        public TextView create_time_id;
        public ImageView imgTitle;
    }
}
