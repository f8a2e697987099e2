package com.cynolor.kquestions.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Base of the list adapters: holds the rows in mList. The context comes from the soft reference
 * when one was given, else from ctx; subclasses may set ctx themselves.
 */
public abstract class AdapterBase extends BaseAdapter {

    /**
     * The caller's list, kept by reference: rows it adds show up after notifyDataSetChanged.
     */
    protected List mList;
    protected Context ctx;
    private SoftReference<Context> softReference;

    public AdapterBase(SoftReference<Context> softReference, List list) {
        this.softReference = softReference;
        this.mList = list;
    }

    public AdapterBase(Context ctx, List list) {
        this.ctx = ctx;
        this.mList = list;
    }

    private Context getCtx() {
        // The soft reference can be cleared under memory pressure. It then falls back to ctx,
        // which stays null after the SoftReference constructor unless a subclass sets it.
        Context c = softReference != null ? softReference.get() : null;
        return c != null ? c : ctx;
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getCtx());
    }

    protected Resources getResoures() {
        return getCtx().getResources();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever rows move.
        return position;
    }
}
