/*
 * Extends GridView by wrapping the caller's adapter in HeaderFooterAdapter whenever a header or
 * footer exists. The wrapper gives each header and footer a full row of cells, rounds the item
 * count up to whole rows, and maps grid positions back to the inner adapter. Adding or removing a
 * header or footer calls rewrap, which passes the stored original adapter through setAdapter
 * again. Because of this, headers and footers take effect whether they are added before or after
 * setAdapter.
 */
package jp.obtenor.app.cocoppa.home.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid with header and footer views that take whole rows above and below the items. Each
 * header or footer fills the first cell of its row at the grid's full width; the other cells of
 * that row are empty.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final ArrayList<View> headers = new ArrayList<View>();
    private final ArrayList<View> footers = new ArrayList<View>();
    /**
     * The unwrapped adapter, kept so rewrap can wrap it again.
     */
    private ListAdapter original;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        headers.add(v);
        // rewrap does nothing until an adapter is set; a header added earlier is picked up by that
        // later setAdapter.
        rewrap();
    }

    public void addFooterView(View v) {
        footers.add(v);
        rewrap();
    }

    public boolean removeFooterView(View v) {
        // remove returns false for a view that was never added, but the grid is still rewrapped.
        boolean removed = footers.remove(v);
        rewrap();
        return removed;
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public int getFooterViewCount() {
        return footers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter previous = getAdapter();
        // Detaches the old wrapper's observer from its inner adapter, so that adapter's changes no
        // longer reach a wrapper that is out of use.
        if (previous instanceof HeaderFooterAdapter) {
            HeaderFooterAdapter wrapper = (HeaderFooterAdapter) previous;
            wrapper.adapter.unregisterDataSetObserver(wrapper.observer);
        }
        original = adapter;
        // With no headers or footers the adapter is set as is, so getAdapter returns it unwrapped;
        // a null adapter is also set as is.
        super.setAdapter(adapter == null || (headers.isEmpty() && footers.isEmpty()) ? adapter
                : new HeaderFooterAdapter(adapter));
    }

    /** The adapter given to setAdapter, without the header and footer rows. */
    public ListAdapter getOriginalAdapter() {
        return original;
    }

    private void rewrap() {
        if (original != null) {
            setAdapter(original);
        }
    }

    /**
     * A value under 1 counts as one column, so the divisions and modulos below never use zero.
     */
    int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** Holds a header or footer at the grid's width inside one cell. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces the holder to the grid's measured width minus the holder's own padding.
            // Before the grid has been measured the width is 0 or less, and the given spec is
            // kept.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private class HeaderFooterAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        private DataSetObserver observer;

        HeaderFooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // The observer is kept so setAdapter can unregister it; it forwards the inner
            // adapter's changes to the grid.
            adapter.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * Rounds the items up to whole rows: 7 items in 3 columns give (7 + 2) / 3 * 3 = 9 cells.
         */
        private int itemCells() {
            int n = adapter.getCount();
            int c = columns();
            return (n + c - 1) / c * c;
        }

        @Override
        public int getCount() {
            // For example 1 header, 1 footer, 3 columns and 7 items give (1 + 1) * 3 + 9 = 15
            // cells.
            return (headers.size() + footers.size()) * columns() + itemCells();
        }

        @Override
        public Object getItem(int position) {
            // Positions are shifted past the header cells; header, footer and filler cells have no
            // item and give null.
            int p = position - headers.size() * columns();
            return p >= 0 && p < adapter.getCount() ? adapter.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = position - headers.size() * columns();
            return p >= 0 && p < adapter.getCount() ? adapter.getItemId(p) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = position - headers.size() * columns();
            return p >= 0 && p < adapter.getCount() && adapter.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int p = position - headers.size() * columns();
            // Header, footer and filler cells are marked as ignored, so the grid never recycles
            // them as item views.
            return p >= 0 && p < adapter.getCount() ? adapter.getItemViewType(p) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int c = columns();
            int headerCells = headers.size() * c;
            int p = position - headerCells;
            if (p >= 0 && p < adapter.getCount()) {
                return adapter.getView(p, convertView, parent);
            }
            View row = null;
            if (p < 0) {
                // Each header fills c cells: with 3 columns, position 4 is in header 1.
                row = headers.get(position / c);
            } else if (p >= itemCells()) {
                // With 1 header, 7 items and 3 columns, positions 12 to 14 give p 9 to 11; minus
                // the 9 item cells and divided by 3, that is footer 0.
                row = footers.get((p - itemCells()) / c);
            }
            // Only a row's first cell holds the view, wrapped in a new holder each time. The view
            // is first removed from any earlier holder, because a view can have only one parent.
            if (row != null && position % c == 0) {
                FullWidthLayout holder = new FullWidthLayout(parent.getContext());
                if (row.getParent() instanceof ViewGroup) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                holder.addView(row);
                return holder;
            }
            // A cell after the last item is an unseen item view, so its row keeps the items' height.
            View empty = row == null ? adapter.getView(adapter.getCount() - 1, null, parent) : new View(parent.getContext());
            // Invisible, so the cell keeps its space without drawing anything.
            empty.setVisibility(View.INVISIBLE);
            if (row != null) {
                // Makes the row's other cells at least as tall as the header or footer was at its
                // last layout; before that first layout this height is 0.
                empty.setMinimumHeight(row.getHeight());
            }
            return empty;
        }
    }
}
