/*
 * Shows favourites as rows with the lesson name, a banner image and play and download buttons.
 * Both buttons carry the lesson id as tag and share the caller's click listener, so the caller
 * tells them apart by view and reads the id from the tag. Banners load through Universal Image
 * Loader at a URL built from the application's small-image width.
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
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.CollectionBean;
import com.cynolor.kquestions.entity.FavBean;

import java.lang.ref.SoftReference;
import java.util.List;

public class CollectionRecycleAdapter extends AdapterBase {

    View.OnClickListener clickListener;
    private List<CollectionBean> list;
    int width = 0;

    public CollectionRecycleAdapter(SoftReference<Context> softReferenceContext, List list, View.OnClickListener clickListener) {
        super(softReferenceContext, list);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.collection_item_layout, null);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.text);
            holder.playBtn = (ImageView) convertView.findViewById(R.id.play_id);
            holder.downBtn = (ImageView) convertView.findViewById(R.id.download_btn);
            holder.img_load = (ImageView) convertView.findViewById(R.id.img_load);

            // The small-image width is read when a row is first inflated and is passed to
            // getWindowWidthByUrl to size each banner URL.
            width = KQApplication.getInstance().getSmallImgWidth();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Items must be FavBean; any other type fails this cast.
        FavBean model = (FavBean) mList.get(position);
        // A favourite without its lesson has nothing to show or play, so its row is left as it is.
        if (model != null && model.getLesson() != null) {
            holder.tvTitle.setText(model.getLesson().getName());

            // The caller's listener reads this lesson id to know which lesson to play or download.
            holder.playBtn.setTag(model.getLesson().getId());
            holder.playBtn.setOnClickListener(clickListener);

            holder.downBtn.setTag(model.getLesson().getId());
            holder.downBtn.setOnClickListener(clickListener);

            // A null banner from the lesson also counts as empty for TextUtils.isEmpty and takes
            // the default-picture branch.
            String banner = "";
            if (model.getLesson() != null) {
                banner = model.getLesson().getBanner();
            }

            // Rows with an empty banner show the default picture, not the one a recycled view last
            // showed.
            if (!TextUtils.isEmpty(banner)) {
                ImageLoader.getInstance().displayImage(KQApplication.getInstance().getWindowWidthByUrl(banner, width), holder.img_load, KQApplication.getOptions());
            } else {
                // Cancelling the pending load keeps a late image for the row's previous item from
                // replacing the default picture.
                ImageLoader.getInstance().cancelDisplayTask(holder.img_load);
                holder.img_load.setImageResource(R.mipmap.video_default);
            }
        }
        return convertView;
    }

    public static final class ViewHolder {
        public TextView tvTitle;
        public ImageView playBtn;
        public ImageView downBtn;
        public ImageView img_load;
    }
}
