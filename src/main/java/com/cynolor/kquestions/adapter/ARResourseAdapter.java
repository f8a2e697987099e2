/*
 * Binds each AR resource row to its download state and lets a tap either download the resource or
 * open it in the Unity scanner. getView looks up the row's detail in the map, hands it to the
 * ARResourseDownload for that group and sub id pair, and labels the row by whether the files are
 * already there. A tap on the row goes to Download, which repeats that check and either calls scan
 * or starts a download whose ArListener writes progress back into the row. Rows are recycled, so
 * each bind resets the label, and ArListener reads the label's position tag before touching the
 * row.
 */
package com.cynolor.kquestions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.ar.UnityPlayerNativeActivity;
import com.cynolor.kquestions.entity.ARResourse;
import com.cynolor.kquestions.entity.ARSourseDetail;
import com.cynolor.kquestions.listener.ARDownloadListener;
import com.cynolor.kquestions.listener.NoDoubleClickListener;
import com.cynolor.kquestions.utils.ARResourseDownload;
import com.cynolor.kquestions.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

public class ARResourseAdapter extends AdapterBase {

    View.OnClickListener clickListener;
    Map<String, ARSourseDetail> detailList;
    int width = 0;
    int ARRESOURSECODE = 0;

    public ARResourseAdapter(SoftReference<Context> softReferenceContext, List list, Map<String, ARSourseDetail> detailList, View.OnClickListener clickListener) {
        super(softReferenceContext, list);
        this.clickListener = clickListener;
        this.detailList = detailList;
        // scan starts the scanner activity from this context; get() returns null once the soft
        // reference has been cleared.
        this.ctx = softReferenceContext.get();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.ar_item_layout, null);
            holder.title_id = (TextView) convertView.findViewById(R.id.title_id);
            holder.remark_txt_id = (TextView) convertView.findViewById(R.id.remark_txt_id);
            holder.download_txt_id = (TextView) convertView.findViewById(R.id.download_txt_id);
            holder.vip_play_id = (ImageView) convertView.findViewById(R.id.vip_play_id);
            holder.file_size_id = (TextView) convertView.findViewById(R.id.file_size_id);
            holder.item_ar_id = convertView.findViewById(R.id.item_ar_id);

            width = KQApplication.getInstance().getSmallImgWidth();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ARResourse model = (ARResourse) mList.get(position);
        if (model != null) {

            holder.title_id.setText(model.getSubName());
            holder.remark_txt_id.setText(model.getSubRemarks());
            // ArListener.showsItem reads this position tag later to tell whether the row still
            // shows the item its download belongs to.
            holder.download_txt_id.setTag(position);
            // A recycled row's label may still be disabled by a download or open the scanner for
            // the item it showed before, so it starts each bind plain.
            holder.download_txt_id.setOnClickListener(null);
            holder.download_txt_id.setClickable(false);
            holder.download_txt_id.setEnabled(true);

            // Sub id 10 hides the play icon; every other sub id shows it.
            if (model.getSubId() == 10) {
                holder.vip_play_id.setVisibility(View.GONE);
            } else {
                holder.vip_play_id.setVisibility(View.VISIBLE);
            }

            // The key concatenates the two ids as text, so group 3 with sub 10 gives "310"; a key
            // absent from the map yields a null detail.
            ARSourseDetail detail = detailList.get("" + model.getGroupId() + model.getSubId());

            //初始化
            ARResourseDownload arResourseDownload = ARResourseDownload.getArResourseDownload(model.getGroupId(), model.getSubId());
            // getArResourseDownload is called with the same pair here, in Download, in ArListener
            // and in scan, so all of them reach this item's downloader through it.
            arResourseDownload.setDownloadDetail(detail);
            boolean downloaded = arResourseDownload.checkDownloadSuccess();
            if (downloaded) {
                holder.download_txt_id.setText("进入扫描");
                holder.download_txt_id.setTag(position);

                long filesize = 0;
                try {
                    // If measuring the folder throws, the size stays 0 and bytes2kb formats that
                    // 0.
                    filesize = arResourseDownload.getFolderSize(arResourseDownload.getDownloadFile());
                } catch (Exception e) {

                }
                holder.file_size_id.setText(Utils.bytes2kb(filesize));
            } else {
                holder.download_txt_id.setText("未下载");
                holder.download_txt_id.setTag(position);
            }
            // The whole row, not the label, receives the click, through a new Download bound to
            // this item's pair and detail.
            holder.item_ar_id.setOnClickListener(new Download(convertView, detail, model.getGroupId(), model.getSubId()));
        }
        return convertView;
    }

    /**
     * Handles a row tap for the pair captured at bind time; holder is the row view, used to find
     * the label.
     */
    class Download extends NoDoubleClickListener {

        View holder;
        ARSourseDetail detail;
        int subId, groupId;

        public Download(View holder, ARSourseDetail detail, int groupId, int subId) {
            this.holder = holder;
            this.detail = detail;
            this.subId = subId;
            this.groupId = groupId;
        }

        @Override
        public void onNoDoubleClick(View view) {

            ARResourseDownload arResourseDownload = ARResourseDownload.getArResourseDownload(groupId, subId);
            arResourseDownload.setDownloadDetail(detail);
            // The check is repeated at tap time because the files may have changed since the row
            // was bound.
            boolean downloaded = arResourseDownload.checkDownloadSuccess();

            if (downloaded) {
                scan(groupId, subId);
            } else {
                TextView download_txt_id = (TextView) holder.findViewById(R.id.download_txt_id);
                // The label is disabled while downloading and is enabled again by ArListener's
                // onSuccess or onError.
                arResourseDownload.startDownload(new ArListener(holder, groupId, subId));
                download_txt_id.setEnabled(false);
                download_txt_id.setText("下载中");
            }
        }
    }

    /**
     * Updates the row view it was created with while that row still shows its item; once the row
     * has been recycled for another item, the list is redrawn from the files instead.
     */
    public class ArListener implements ARDownloadListener {

        View holder;
        int subId, groupId;
        TextView download_txt_id, file_size_id;

        public ArListener(View holder, int groupId, int subId) {
            this.holder = holder;
            this.groupId = groupId;
            this.subId = subId;
            // The views are found once, so this listener keeps writing into this row view even
            // after it is rebound to another item; showsItem guards each write.
            download_txt_id = (TextView) holder.findViewById(R.id.download_txt_id);
            file_size_id = (TextView) holder.findViewById(R.id.file_size_id);
        }

        /** Whether the row still shows this listener's item; the label's tag holds its position. */
        private boolean showsItem() {
            // Example: a download started on position 4 for pair (2,5); if the view is rebound to
            // position 9 holding (2,7), the tag reads 9 and the check is false.
            ARResourse shown = (ARResourse) mList.get((Integer) download_txt_id.getTag());
            return shown.getGroupId() == groupId && shown.getSubId() == subId;
        }

        @Override
        public void onStart() {
            if (showsItem()) {
                download_txt_id.setText("下载中");
            }
        }

        @Override
        public void onSuccess() {
            if (!showsItem()) {
                // notifyDataSetChanged makes the list rebind its visible rows, each of which
                // re-reads its download state from the files.
                notifyDataSetChanged();
                return;
            }
            download_txt_id.setText("进入扫描");
            ARResourseDownload arResourseDownload = ARResourseDownload.getArResourseDownload(groupId, subId);
            long filesize = 0;
            try {
                filesize = arResourseDownload.getFolderSize(arResourseDownload.getDownloadFile());
            } catch (Exception e) {

            }
            file_size_id.setText(Utils.bytes2kb(filesize));

            // Besides the row's listener, the label now opens the scanner directly; the next bind
            // clears this listener again.
            download_txt_id.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    scan(groupId, subId);
                }
            });
            download_txt_id.setEnabled(true);
        }

        @Override
        public void onError() {
            // If the row shows another item, nothing changes here; that item's own bind already
            // chose its label.
            if (showsItem()) {
                download_txt_id.setText("未下载");
                download_txt_id.setEnabled(true);
            }
        }
    }

    /**
     * Opens UnityPlayerNativeActivity on the pair's download path; called from Download and from
     * the label listener set in onSuccess.
     */
    private void scan(int groupId, int subId) {

        ARResourseDownload arResourseDownload = ARResourseDownload.getArResourseDownload(groupId, subId);
        String filePath = arResourseDownload.getDownloadFile();
        ctx.startActivity(UnityPlayerNativeActivity.newInstance(ctx, filePath));
    }

    /**
     * Caches one row's child views; it is stored as the row's tag.
     */
    public static final class ViewHolder {
        public TextView title_id;
        public TextView remark_txt_id;
        public TextView download_txt_id;
        public ImageView vip_play_id;
        public TextView file_size_id;
        public View item_ar_id;
    }
}
