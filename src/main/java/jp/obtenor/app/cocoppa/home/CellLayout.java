/*
 * Lays out one home page as a fixed grid sized by the cell counts from AppComparators, and tracks
 * which cells are taken in the occupied array. addItemView checks fits before adding a view and
 * marking its cells. removeItemView frees the cells of the view's ItemInfo tag before removing it,
 * which keeps the array in step with the children. onMeasure sizes each child to the cell size
 * times its spans, and onLayout puts it at its cell's top-left corner.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the home screen: a grid of cells in which each item takes spanX x spanY cells from
 * (cellX, cellY). It keeps which cells are taken.
 */
public class CellLayout extends ViewGroup {

    private final int countX;
    private final int countY;
    /**
     * The array is indexed [x][y], and true marks a taken cell. Views added with a plain addView
     * call do not mark it.
     */
    private final boolean[][] occupied;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        countX = AppComparators.getCellCountX();
        countY = AppComparators.getCellCountY();
        occupied = new boolean[countX][countY];
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    /** Where a child sits in the grid. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onMeasure and onLayout cast every child's params to this class, so each child needs
        // these params.
        return p instanceof LayoutParams;
    }

    /** Adds the item's view at its cells; false when they are outside the grid or taken. */
    public boolean addItemView(View view, ItemInfo item) {
        if (!fits(item.cellX, item.cellY, item.spanX, item.spanY, null)) {
            return false;
        }
        // removeItemView reads this tag back to know which cells to free.
        view.setTag(item);
        addView(view, new LayoutParams(item.cellX, item.cellY, item.spanX, item.spanY));
        markCells(item.cellX, item.cellY, item.spanX, item.spanY, true);
        return true;
    }

    /** Removes the item's view and frees its cells. */
    public void removeItemView(View view) {
        Object tag = view.getTag();
        if (tag instanceof ItemInfo) {
            markCellsFree((ItemInfo) tag);
        }
        removeView(view);
    }

    public void markCellsFree(ItemInfo item) {
        markCells(item.cellX, item.cellY, item.spanX, item.spanY, false);
    }

    public void markCellsOccupied(ItemInfo item) {
        markCells(item.cellX, item.cellY, item.spanX, item.spanY, true);
    }

    private void markCells(int x, int y, int spanX, int spanY, boolean value) {
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                // Cells outside the grid are skipped, so an item lying partly off the page marks
                // only the cells inside it.
                if (i >= 0 && i < countX && j >= 0 && j < countY) {
                    occupied[i][j] = value;
                }
            }
        }
    }

    public boolean isOccupied(int x, int y) {
        return occupied[x][y];
    }

    /** Whether the span fits at (x, y) on free cells, counting the ignored item's cells as free. */
    public boolean fits(int x, int y, int spanX, int spanY, ItemInfo ignore) {
        // With the 4 x 5 grid, a 2 x 1 span at x = 3 gives 3 + 2 > 4, so it is refused before any
        // cell is read.
        if (x < 0 || y < 0 || x + spanX > countX || y + spanY > countY) {
            return false;
        }
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                // Cells inside the ignored item's own rectangle count as free, so an item can be
                // tested at a new place that overlaps where it sits now.
                boolean own = ignore != null && i >= ignore.cellX && i < ignore.cellX + ignore.spanX
                        && j >= ignore.cellY && j < ignore.cellY + ignore.spanY;
                if (occupied[i][j] && !own) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Finds the first free place for the span, row by row, into out; false when there is none. */
    public boolean hasVacantCell(int[] out, int spanX, int spanY) {
        // The search runs rows outer and columns inner, so the top row wins, then the leftmost
        // cell. For example, with only (0,0) taken, a 1 x 1 span gives out = {1, 0}.
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (fits(x, y, spanX, spanY, null)) {
                    if (out != null) {
                        out[0] = x;
                        out[1] = y;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** The cell under the point (x, y) of this page. */
    public void pointToCell(int x, int y, int[] out) {
        // Math.max(1, ...) avoids dividing by zero before the page is measured. Clamping maps
        // points outside the page to the nearest edge cell.
        int cellW = Math.max(1, getMeasuredWidth() / countX);
        int cellH = Math.max(1, getMeasuredHeight() / countY);
        out[0] = Math.max(0, Math.min(countX - 1, x / cellW));
        out[1] = Math.max(0, Math.min(countY - 1, y / cellH));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // This is integer division, so a 1082 px wide page gives 270 px cells and 2 px left unused
        // at the right.
        int cellW = width / countX;
        int cellH = height / countY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(cellW * lp.cellHSpan, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellH * lp.cellVSpan, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellW = getMeasuredWidth() / countX;
        int cellH = getMeasuredHeight() / countY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = lp.cellX * cellW;
            int top = lp.cellY * cellH;
            // Each child is placed at its cell and keeps the span-sized measure from onMeasure.
            // For example, a 2 x 1 item at cell (1, 0) with 270 px cells covers x = 270 to 810.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
