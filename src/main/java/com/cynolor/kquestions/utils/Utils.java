/*
 * Static, stateless helpers used across the app. They restrict receiver registration to the app,
 * format timestamps, check the cached membership and token expiry against the clock, and format
 * byte sizes as text. They also measure views, hide the keyboard, turn a picked image Uri into a
 * file path by querying content providers, and show a one-line text input dialog.
 */
package com.cynolor.kquestions.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.cynolor.kquestions.application.KQApplication;
import com.talnodex.library.utils.Str2DataUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Registers a receiver for the app's own broadcasts only: not exported on SDK 33+, and behind
     * the app's signature permission below that.
     */
    public static void registerOwnReceiver(Context ctx, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists only from API 33; older releases use the
        // permission-restricted overload instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // The trailing null is the Handler, so onReceive runs on the main thread.
            ctx.registerReceiver(receiver, filter, ctx.getPackageName() + ".permission.C2D_MESSAGE", null);
        }
    }

    /**
     * Unix seconds to a date string in the given pattern.
     */
    public static String TimeStamp2Date(String timestamp, String format) {
        return Str2DataUtil.str2Data(timestamp, format);
    }

    /**
     * Unix seconds to yyyy-MM-dd.
     */
    public static String getTimeStr(String timestamp) {
        return Str2DataUtil.str2Data(timestamp);
    }

    /**
     * True while today is not after the cached user's membership end (period_end, yyyyMMdd).
     * Throws when there is no user or no membership.
     */
    public static boolean dateCompare() {
        String end = KQApplication.getInstance().getUserInfo().getSubscriptions().get(0).getPeriod_end();
        // Locale.US keeps ASCII digits so parseLong works. A later day always gives a larger
        // yyyyMMdd number, so numeric order is calendar order, and because of <= the end day
        // itself still counts.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return Long.parseLong(today) <= Long.parseLong(end);
    }

    /**
     * True when the expiry (unix seconds) has passed, i.e. the token needs refreshing.
     */
    public static boolean compareTime(long expirySeconds) {
        // Seconds are scaled to milliseconds to match the clock; an expiry exactly equal to now
        // already counts as passed.
        return expirySeconds * 1000 <= System.currentTimeMillis();
    }

    public static String bytes2kb(long bytes) {
        // The threshold is 1 MiB: 1048576 bytes gives "1.00MB", while 1048575 gives "1024.00KB"
        // after rounding.
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / 1048576.0);
        }
        return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
    }

    public static boolean checkFileExists(String path) {
        return new File(path).exists();
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, so 0 is returned instead of a
        // failing lookup.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hide_keyboard_from(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ViewUtil.setListViewHeightBasedOnChildren(listView);
    }

    /**
     * File path of a picked image: file Uris, document Uris (external storage, downloads, media)
     * and plain content Uris.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids look like "type:rest"; split[1] is the segment after the first colon.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A "raw:" downloads id carries a full file path after the prefix. Other ids are
                // treated as numeric rows of the public downloads table.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media documents are looked up by _ID in the external images table, whatever
                // their type prefix says.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        }
        // Handles non-document content Uris, and also documents from authorities not matched
        // above.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Text input dialog; a non-empty entry goes to cb.selected.
     */
    public static void changeEmailDialog(Activity ctx, final SelecterUtil.SelecterCallback cb, String title) {
        final EditText edit = new EditText(ctx);
        edit.setSingleLine(true);
        new AlertDialog.Builder(ctx).setTitle(title).setView(edit)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes whitespace-only input count as empty, so it is dropped;
                        // the dialog closes either way.
                        String text = edit.getText().toString().trim();
                        if (!TextUtils.isEmpty(text)) {
                            cb.selected(text);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
