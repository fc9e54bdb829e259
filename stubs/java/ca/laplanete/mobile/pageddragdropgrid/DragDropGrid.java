/*
 * Stand-in for the paged drag-and-drop grid library (ca.laplanete.mobile.pageddragdropgrid), which
 * cannot be had here. One page of a PagedDragDropGrid: lays its cells out in the adapter's columns
 * and rows; a cell being dragged follows the finger, and passing over another cell swaps the two
 * (in the view order and through adapter.swapItems); letting go ends the drag (adapter.endDrag).
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DragDropGrid extends ViewGroup {

	private final PagedDragDropGridAdapter adapter;
	private final int page;
	private View dragged;
	private float downX, downY;

	public DragDropGrid(Context context, PagedDragDropGridAdapter adapter, int page) {
		super(context);
		this.adapter = adapter;
		this.page = page;
	}

	private int columns() {
		return Math.max(1, adapter.columnCount());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellWidth = width / columns();
		int cellHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
		}
		int rows = Math.max(adapter.rowCount(), (getChildCount() + columns() - 1) / columns());
		setMeasuredDimension(width, resolveSize(rows * cellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (r - l) / columns();
		int rows = Math.max(1, Math.max(adapter.rowCount(), (getChildCount() + columns() - 1) / columns()));
		int cellHeight = (b - t) / rows;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = (i % columns()) * cellWidth;
			int top = (i / columns()) * cellHeight;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	boolean startDrag(View cell) {
		dragged = cell;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		return dragged != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragged == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				dragged.setTranslationX(event.getX() - downX);
				dragged.setTranslationY(event.getY() - downY);
				int target = indexAt(event.getX(), event.getY());
				int from = indexOfChild(dragged);
				if (target >= 0 && target != from) {
					swapCells(from, target);
					downX = event.getX();
					downY = event.getY();
					dragged.setTranslationX(0);
					dragged.setTranslationY(0);
				}
				return true;
			// Letting go only ends the drag: no cell is ever deleted or moved to another page
			// here, while the library's grid offers a delete drop zone and moves cells across page
			// edges.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragged.setTranslationX(0);
				dragged.setTranslationY(0);
				dragged = null;
				adapter.endDrag();
				return true;
			default:
				return true;
		}
	}

	private int indexAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != dragged && x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	private void swapCells(int from, int to) {
		View a = getChildAt(from);
		View b = getChildAt(to);
		int first = Math.min(from, to);
		int second = Math.max(from, to);
		View firstView = first == from ? a : b;
		View secondView = first == from ? b : a;
		removeViewAt(second);
		removeViewAt(first);
		addView(secondView, first);
		addView(firstView, second);
		adapter.swapItems(page, from, to);
	}
}
