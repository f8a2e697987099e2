/*
 * Stores strings, JSON arrays and Serializable objects as one file per key under the app cache
 * dir, with each file named by the key's hashCode. Every write replaces the whole file, and every
 * read loads the whole file into memory before decoding it. Failed writes are ignored without
 * notice. Each get builds a new instance over the same folder, so all instances see the same
 * entries.
 */
package com.talnodex.library.utils;

import android.content.Context;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * The app's local store: one file per key in the "ACache" folder of the app's cache dir. Missing
 * or unreadable entries read as null.
 */
public class ACache {
    /**
     * Strings are turned into bytes and back as UTF-8 in both directions.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Called on every get; it does nothing when the folder already exists.
        dir.mkdirs();
    }

    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        // The key's hashCode becomes the file name; key "a", for example, becomes file "97". The
        // key must not be null.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    private void write(String key, byte[] data) {
        try {
            // FileOutputStream truncates the file first, so a shorter value fully replaces a
            // longer one.
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(data);
            } finally {
                // Closed in finally, so the handle is released even if the write throws.
                out.close();
            }
        } catch (Exception e) {
        }
    }

    private byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Reads in 8 KB chunks until read returns -1 at the end of the file.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void put(String key, String value) {
        // value must not be null, because getBytes is called on it.
        write(key, value.getBytes(UTF8));
    }

    public void put(String key, JSONArray value) {
        // Stored as JSON text, so getAsString returns that text and getAsJSONArray parses it back.
        put(key, value.toString());
    }

    public void put(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closed before toByteArray so that buffered object data is flushed into the bytes.
            out.close();
            write(key, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        // A missing file gives null, and an empty file gives "".
        return data == null ? null : new String(data, UTF8);
    }

    public JSONArray getAsJSONArray(String key) {
        try {
            String s = getAsString(key);
            // Text that is not a JSON array yields null instead of an exception.
            return s == null ? null : new JSONArray(s);
        } catch (Exception e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            // The caller casts the result; any class or stream error yields null.
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public void clear() {
        // listFiles returns null when the folder is missing or cannot be listed.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Delete results are ignored, so files that cannot be deleted stay.
                f.delete();
            }
        }
    }
}
