/*
 * Lists offline video downloads, shows the state of each one, and starts or stops them through
 * DownloadVideoUtils. The refresh runnable given to each started download and the service
 * connection, once bound, both redraw from the same data list the caller passed in. A download
 * counts as finished only when its size is known and every byte is in.
 */
package com.cynolor.kquestions.polyv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolor.kquestions.services.PolyvDemoService;
import com.cynolor.kquestions.utils.DownloadVideoUtils;
import com.cynolor.kquestions.utils.Utils;

import java.util.LinkedList;

/**
 * Rows (framework simple_list_item_2): title, and progress or state. Binds PolyvDemoService while
 * the list is shown; the activity unbinds getSerConn().
 */
public class PolyvDownloadListAdapter extends BaseAdapter {
    private Context ctx;
    private LinkedList<PolyvDownloadInfo> data;
    /**
     * Given to DownloadVideoUtils.start so that download progress can trigger a redraw.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };
    private final ServiceConnection serConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public PolyvDownloadListAdapter(Context ctx, LinkedList<PolyvDownloadInfo> data, ListView listView) {
        this.ctx = ctx;
        this.data = data;
        ctx.bindService(new Intent(ctx, PolyvDemoService.class), serConn, Context.BIND_AUTO_CREATE);
    }

    public ServiceConnection getSerConn() {
        return serConn;
    }

    /**
     * A total of 0 means the size is not yet known, so such a row is never finished, even with
     * percent also 0. For example, 5000 of 5000 bytes is finished.
     */
    private static boolean finished(PolyvDownloadInfo info) {
        return info.getTotal() != 0 && info.getTotal() == info.getPercent();
    }

    /**
     * Starts every unfinished download; true if any started.
     */
    public boolean downloadAllFile() {
        boolean started = false;
        for (PolyvDownloadInfo info : data) {
            // Finished rows are skipped by the short-circuit, so start is never called for them.
            // started becomes true if any call to start returns true.
            if (!finished(info) && DownloadVideoUtils.start(ctx, info, refresh)) {
                started = true;
            }
        }
        return started;
    }

    public void stopAll() {
        for (PolyvDownloadInfo info : data) {
            DownloadVideoUtils.stop(info.getVid());
        }
    }

    /**
     * Redraws every row so that each label shows the current downloading state.
     */
    public void updateAllButton(boolean isStop) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row view when the list supplies one.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PolyvDownloadInfo info = data.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getTitle());
        String state;
        if (finished(info)) {
            state = "已下载 " + Utils.bytes2kb(info.getTotal());
        } else {
            // Multiplies the bytes done by 100 and divides by the total in long integer
            // arithmetic: 2,500 of 10,000 gives 25. A zero total gives 0 rather than a division by
            // zero.
            long percent = info.getTotal() == 0 ? 0 : info.getPercent() * 100 / info.getTotal();
            state = (DownloadVideoUtils.isDownloading(info.getVid()) ? "下载中 " : "未完成 ") + percent + "%";
        }
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(state);
        return convertView;
    }
}
