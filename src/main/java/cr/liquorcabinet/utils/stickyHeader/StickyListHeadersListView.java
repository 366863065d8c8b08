package cr.liquorcabinet.utils.stickyHeader;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * An ExpandableListView that shows section headers. When the adapter implements
 * StickyListHeadersAdapter, the first group of each section (where getHeaderId changes from the
 * previous group) shows the section's header above its row, and the header of the section at the
 * top of the list stays pinned there while the list scrolls, pushed up by the next section's
 * header. Other adapters are shown as in a plain ExpandableListView.
 *
 * Group rows are wrapped in a vertical LinearLayout (header, then the adapter's row). The
 * adapter's getGroupView and getChildView get this list as their parent and, as convertView, only
 * rows they returned before.
 */
public class StickyListHeadersListView extends ExpandableListView {

    /**
     * The wrapper around the adapter given to setAdapter; null when that adapter has no headers.
     */
    private SectionAdapter sectionAdapter;

    private View pinnedHeader;
    private long pinnedHeaderId;
    private boolean pinnedHeaderValid = false;

    private final DataSetObserver headerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedHeaderValid = false;
            invalidate();
        }

        @Override
        public void onInvalidated() {
            pinnedHeaderValid = false;
            invalidate();
        }
    };

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (sectionAdapter != null) {
            sectionAdapter.adapter.unregisterDataSetObserver(headerObserver);
        }
        pinnedHeader = null;
        pinnedHeaderValid = false;

        if (adapter instanceof StickyListHeadersAdapter) {
            sectionAdapter = new SectionAdapter(adapter);
            adapter.registerDataSetObserver(headerObserver);
            super.setAdapter(sectionAdapter);
        } else {
            sectionAdapter = null;
            super.setAdapter(adapter);
        }
    }

    /**
     * position is a group position, as the side index passes it; the list scrolls so that the
     * group's row (with its section header) is at the top, whatever groups above it are expanded.
     */
    @Override
    public void setSelection(int position) {
        if (getExpandableListAdapter() != null && position >= 0
                && position < getExpandableListAdapter().getGroupCount()) {
            setSelectedGroup(position);
        } else {
            super.setSelection(position);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sectionAdapter == null || getChildCount() == 0) {
            return;
        }

        int first = getFirstVisiblePosition();
        long packed = getExpandableListPosition(first);
        int group = getPackedPositionGroup(packed);
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0) {
            return;
        }

        int top = getPaddingTop();
        // A section's first row lying whole at the top already shows its own header.
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP
                && sectionAdapter.isSectionStart(group) && getChildAt(0).getTop() >= top) {
            return;
        }

        View header = getPinnedHeader(group);
        int headerHeight = header.getHeight();

        // The next section's header pushes the pinned one up as it reaches the top.
        int headerTop = top;
        for (int i = 1; i < getChildCount(); i++) {
            long next = getExpandableListPosition(first + i);
            if (getPackedPositionType(next) == PACKED_POSITION_TYPE_GROUP
                    && sectionAdapter.isSectionStart(getPackedPositionGroup(next))) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < top + headerHeight) {
                    headerTop = nextTop - headerHeight;
                }
                break;
            }
        }

        int saveCount = canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), headerTop);
        header.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * The header for group's section, fetched again when the section or the data changes, and
     * laid out to the list's width. It is asked for the section's first group, as the header
     * shown in that group's row is.
     */
    private View getPinnedHeader(int group) {
        StickyListHeadersAdapter headers = (StickyListHeadersAdapter) sectionAdapter.adapter;
        long id = headers.getHeaderId(group);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (pinnedHeader == null || !pinnedHeaderValid || id != pinnedHeaderId
                || pinnedHeader.getWidth() != width) {
            int start = group;
            while (start > 0 && headers.getHeaderId(start - 1) == id) {
                start--;
            }
            pinnedHeader = headers.getHeaderView(start, pinnedHeader, this);
            pinnedHeaderId = id;
            pinnedHeaderValid = true;

            ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
            int heightSpec = (lp != null && lp.height > 0)
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());
        }
        return pinnedHeader;
    }

    /**
     * A group row: the section header (shown only for a section's first group) above the
     * adapter's own row.
     */
    private static class SectionRow extends LinearLayout {
        View header;
        View groupView;

        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void setGroupView(View v) {
            if (v != groupView) {
                if (groupView != null) {
                    removeView(groupView);
                }
                detach(v);
                addView(v);
                groupView = v;
            }
            fitLayoutParams(v);
        }

        void showHeader(View v) {
            if (v != header) {
                if (header != null) {
                    removeView(header);
                }
                detach(v);
                addView(v, 0);
                header = v;
            }
            fitLayoutParams(v);
            v.setVisibility(VISIBLE);
        }

        void hideHeader() {
            if (header != null) {
                header.setVisibility(GONE);
            }
        }

        /**
         * An adapter may give its view list layout params again when it rebinds it.
         */
        private void fitLayoutParams(View v) {
            if (!(v.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                v.setLayoutParams(generateLayoutParams(v.getLayoutParams()));
            }
        }

        private static void detach(View v) {
            ViewParent parent = v.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(v);
            }
        }
    }

    /**
     * Passes everything to the wrapped adapter (data observers too, so its notifyDataSetChanged
     * refreshes the list) and adds the section headers to the group rows.
     */
    private class SectionAdapter extends BaseExpandableListAdapter {
        final ExpandableListAdapter adapter;

        SectionAdapter(ExpandableListAdapter adapter) {
            this.adapter = adapter;
        }

        boolean isSectionStart(int groupPosition) {
            StickyListHeadersAdapter headers = (StickyListHeadersAdapter) adapter;
            return groupPosition == 0
                    || headers.getHeaderId(groupPosition) != headers.getHeaderId(groupPosition - 1);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SectionRow row = (convertView instanceof SectionRow) ? (SectionRow) convertView
                    : new SectionRow(getContext());
            row.setGroupView(adapter.getGroupView(groupPosition, isExpanded, row.groupView,
                    StickyListHeadersListView.this));
            if (isSectionStart(groupPosition)) {
                row.showHeader(((StickyListHeadersAdapter) adapter).getHeaderView(groupPosition, row.header,
                        StickyListHeadersListView.this));
            } else {
                row.hideHeader();
            }
            return row;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            return adapter.getChildView(groupPosition, childPosition, isLastChild, convertView,
                    StickyListHeadersListView.this);
        }

        @Override
        public int getGroupCount() {
            return adapter.getGroupCount();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return adapter.getChildrenCount(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return adapter.getGroup(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return adapter.getChild(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return adapter.getGroupId(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return adapter.getChildId(groupPosition, childPosition);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return adapter.isChildSelectable(groupPosition, childPosition);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
