package cr.liquorcabinet.utils.stickyHeader;

import android.view.View;
import android.view.ViewGroup;

/**
 * Implemented by the expandable adapters shown in a StickyListHeadersListView. Consecutive groups
 * with the same header id form one section; the first group of a section shows the header above
 * its row, and the header of the topmost section stays pinned at the top of the list.
 */
public interface StickyListHeadersAdapter {

    /**
     * The header for the section that groupPosition belongs to. convertView is a header view
     * returned earlier by this method, or null. Header views must not be focusable.
     */
    View getHeaderView(int groupPosition, View convertView, ViewGroup parent);

    /**
     * Groups with equal ids next to each other share one header.
     */
    long getHeaderId(int groupPosition);
}
