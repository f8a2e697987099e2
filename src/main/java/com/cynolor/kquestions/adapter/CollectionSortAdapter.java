/*
 * Array adapter of strings that keeps its own reference to the list it was built on and returns it
 * from getData.
 */
package com.cynolor.kquestions.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class CollectionSortAdapter extends ArrayAdapter {

    ArrayList<String> list;

    public CollectionSortAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> objects) {
        super(context, resource, textViewResourceId, objects);
        list = objects;
    }

    public ArrayList<String> getData() {
        return list;
    }
}
