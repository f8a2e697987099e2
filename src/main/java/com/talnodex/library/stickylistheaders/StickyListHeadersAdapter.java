package com.talnodex.library.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter interface to be used with StickyListHeadersListView. Same as a
 * ListAdapter but you also need to supply a View for the headers
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * Get the id of the header for the item at the specified position.
     *
     * @param position The position of the item within the adapter's data set.
     * @return The header id; items with the same id share one header.
     */
    long getHeaderId(int position);

    /**
     * Get a View that displays the header data at the specified position in the
     * data set. You can either create a View manually or inflate it from an XML
     * layout file. See {@link android.widget.Adapter#getView} for more
     * information.
     *
     * @param position       The position of the item within the adapter's data set of
     *                       the header item whose view we want.
     * @param convertView    The old view to reuse, if possible. Note: You should check
     *                       that this view is non-null and of an appropriate type before
     *                       using. If it is not possible to convert this view to display
     *                       the correct data, this methoth can create a new view.
     * @param parent         The parent that this view will eventually be attached to
     * @return A View corresponding to the header at the specified position.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
