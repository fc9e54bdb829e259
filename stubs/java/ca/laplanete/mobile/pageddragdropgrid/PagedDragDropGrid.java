/*
 * Stand-in for the paged drag-and-drop grid library (ca.laplanete.mobile.pageddragdropgrid), which
 * cannot be had here. A row holding one DragDropGrid per page (child index = page index), each
 * filled from the adapter; a long press on a cell (onLongClick) starts dragging it. No paging by
 * swipe: the app uses one page.
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PagedDragDropGrid extends LinearLayout implements View.OnLongClickListener {

	private PagedDragDropGridAdapter adapter;

	public PagedDragDropGrid(Context context) {
		this(context, null);
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
		notifyDataSetChanged();
	}

	/** Builds the pages again from the adapter. */
	public void notifyDataSetChanged() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int page = 0; page < adapter.pageCount(); page++) {
			DragDropGrid grid = new DragDropGrid(getContext(), adapter, page);
			addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			for (int i = 0; i < adapter.itemCountInPage(page); i++) {
				grid.addView(adapter.view(page, i));
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (!isEnabled() || !(v.getParent() instanceof DragDropGrid)) {
			return false;
		}
		return ((DragDropGrid) v.getParent()).startDrag(v);
	}
}
