/*
 * Keeps the offline video download list in an SQLite table, one row per vid, with the bytes done
 * and the total size. Each method runs one statement and then closes the helper, so no database
 * stays open between calls.
 */
package com.cynolor.kquestions.polyv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;

/**
 * Download records, one row per vid.
 */
public class PolyvDBservice extends SQLiteOpenHelper {

    public PolyvDBservice(Context context) {
        super(context, "downloadlist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With vid as the primary key, a second insert of the same vid collides, and INSERT OR
        // IGNORE in addDownloadFile turns that into a no-op.
        db.execSQL("CREATE TABLE downloadlist (vid TEXT PRIMARY KEY, title TEXT, percent INTEGER, total INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Keeps an existing record of the same vid as it is.
     */
    public void addDownloadFile(PolyvDownloadInfo info) {
        getWritableDatabase().execSQL("INSERT OR IGNORE INTO downloadlist (vid, title, percent, total) VALUES (?, ?, ?, ?)",
                new Object[]{info.getVid(), info.getTitle(), info.getPercent(), info.getTotal()});
        close();
    }

    public void updatePercent(PolyvDownloadInfo info) {
        // If no row has this vid, the update changes nothing and reports nothing, so
        // addDownloadFile has to run first.
        getWritableDatabase().execSQL("UPDATE downloadlist SET percent = ?, total = ? WHERE vid = ?",
                new Object[]{info.getPercent(), info.getTotal(), info.getVid()});
        close();
    }

    public LinkedList<PolyvDownloadInfo> getDownloadFiles() {
        LinkedList<PolyvDownloadInfo> infos = new LinkedList<>();
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor c = getReadableDatabase().rawQuery("SELECT vid, title, percent, total FROM downloadlist", null);
        while (c.moveToNext()) {
            // The column indices follow the SELECT list, and percent and total are read back as
            // long.
            infos.add(new PolyvDownloadInfo(c.getString(0), c.getString(1), c.getLong(2), c.getLong(3)));
        }
        c.close();
        close();
        return infos;
    }
}
