/*
 * Stand-in for the paged drag-and-drop grid library (ca.laplanete.mobile.pageddragdropgrid), which
 * cannot be had here. What a PagedDragDropGrid asks of the data behind it.
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter {

	int pageCount();

	int itemCountInPage(int page);

	View view(int page, int index);

	int rowCount();

	int columnCount();

	void printLayout();

	void swapItems(int page, int index1, int index2);

	void moveItemToPreviousPage(int page, int index);

	void moveItemToNextPage(int page, int index);

	void deleteItem(int page, int index);

	int deleteDropZoneLocation();

	boolean showRemoveDropZone();

	void endDrag();
}
