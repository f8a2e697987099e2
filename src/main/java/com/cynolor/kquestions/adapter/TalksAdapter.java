/*
 * Shows a feedback conversation as a list of message rows and picks a layout for each message.
 * getItemViewType maps each message's response flag to type 0 (talk_item_layout) or type 1
 * (talk_item_right_layout). getViewTypeCount declares those two types, so the list hands back only
 * recycled rows that have the matching layout and holder. getView builds the holder for a new row
 * or reads the tagged one, and sets the message text in either case.
 */
package com.cynolor.kquestions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.FeedBackBeans;
import com.cynolor.kquestions.utils.Xutils;

import java.util.List;

public class TalksAdapter extends AdapterBase {

    /**
     * The same list reference that was handed to the superclass, read directly by getView and
     * getItemViewType.
     */
    private List<FeedBackBeans> feedBackBeanses;
    private LayoutInflater mInflater;

    String TAG = TalksAdapter.class.getName();

    public TalksAdapter(Context ctx, List list) {
        super(ctx, list);
        feedBackBeanses = list;
        // Obtained once here and reused for every row that is inflated.
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeedBackBeans msg = feedBackBeanses.get(position);
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case 0:
                    ViewHolderLeft holder = new ViewHolderLeft();
                    convertView = mInflater.inflate(R.layout.talk_item_layout, null);
                    holder.title_id = (TextView) convertView.findViewById(R.id.title_id);
                    holder.title_id.setText(msg.getText());
                    convertView.setTag(holder);
                    break;
                case 1:
                    ViewHolderRitht holderRight = new ViewHolderRitht();
                    convertView = mInflater.inflate(R.layout.talk_item_right_layout, null);
                    holderRight.title_id = (TextView) convertView.findViewById(R.id.title_id);
                    holderRight.theicon_id = (ImageView) convertView.findViewById(R.id.theicon_id);
                    holderRight.title_id.setText(msg.getText());
                    convertView.setTag(holderRight);

                    // The current user's avatar is loaded only when a right-side row is created. A
                    // recycled type-1 row keeps the image already bound, and only its text is
                    // reset below.
                    Xutils.getInstance().bindCircularImage(holderRight.theicon_id, KQApplication.getInstance().getUserInfo().getAvatar_url(), true, 50, R.mipmap.user_head, R.mipmap.user_head);
                    break;
            }

        } else {
            switch (type) {
                case 0:
                    ViewHolderLeft holderLeft = (ViewHolderLeft) convertView.getTag();
                    holderLeft.title_id.setText(msg.getText());
                    break;
                case 1:
                    ViewHolderRitht holderRight = (ViewHolderRitht) convertView.getTag();
                    holderRight.title_id.setText(msg.getText());
                    break;
            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        FeedBackBeans msg = feedBackBeanses.get(position);
        // A message with is_response true gets type 0, the left layout with no icon. A message
        // with is_response false gets type 1, the right layout with the avatar.
        return msg.isIs_response() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values that getItemViewType returns. Otherwise the
        // cast of a recycled row's tag in getView could meet the wrong holder class.
        return 2;
    }

    class ViewHolderLeft {
        private TextView title_id;
    }

    class ViewHolderRitht {
        private TextView title_id;
        private ImageView theicon_id;
    }
}
