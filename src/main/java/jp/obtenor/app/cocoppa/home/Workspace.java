package jp.obtenor.app.cocoppa.home;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;

/**
 * The home screen's pages (one CellLayout each) with the items placed on them. Items are
 * dragged from here or from the app drawer and dropped onto a free cell of the page under the
 * finger; a long press starts a drag, a tap opens the item.
 */
public class Workspace extends SmoothPagedView implements DragSource, DropTarget,
        View.OnClickListener, View.OnLongClickListener {

    private Launcher launcher;
    private WorkspaceScroller edgeScroller;
    /** The item that the next startDrag drags. */
    private Object dragItem;
    /** The item's view on a page, while it is dragged from there. */
    private View dragOrigin;
    private final int[] tmpCell = new int[2];
    /** Where the finger went down, and the span and middle of two fingers once the second went down. */
    private float downX, downY, startSpan, startMiddleY;
    private long lastTapTime;
    private boolean twoFingers;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setup(Launcher launcher) {
        this.launcher = launcher;
        edgeScroller = new WorkspaceScroller(launcher);
    }

    /** Makes the number of pages n. */
    void setPageCount(int n) {
        while (getChildCount() < n) {
            addView(new CellLayout(getContext()));
        }
        while (getChildCount() > n) {
            removeViewAt(getChildCount() - 1);
        }
    }

    public CellLayout getPage(int index) {
        return index >= 0 && index < getChildCount() ? (CellLayout) getChildAt(index) : null;
    }

    /** Removes every item view from the pages. */
    void clearItems() {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout page = getPage(i);
            while (page.getChildCount() > 0) {
                page.removeItemView(page.getChildAt(0));
            }
        }
    }

    /** Puts the item's view on its page at its cells; false when they are not free. */
    boolean addInScreen(View view, ItemInfo item) {
        CellLayout page = getPage(item.screen);
        if (page == null || !page.addItemView(view, item)) {
            return false;
        }
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return true;
    }

    /** The view showing the item with this id, or null. */
    public View findItemView(long id) {
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout page = getPage(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                View v = page.getChildAt(j);
                if (v.getTag() instanceof ItemInfo && ((ItemInfo) v.getTag()).id == id) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Removes the view of the item from its page. */
    void removeItem(ItemInfo item) {
        View v = findItemView(item.id);
        if (v != null) {
            ((CellLayout) v.getParent()).removeItemView(v);
        }
    }

    public void setDragItem(View v, Object item) {
        dragItem = item;
    }

    /** Starts dragging the item set with setDragItem, shown by the view v. */
    public void startDrag(View v, DragSource source) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        if (source == this) {
            dragOrigin = v;
            v.setVisibility(View.INVISIBLE);
        }
        launcher.setDragInProgress(true);
        launcher.getDragController().startDrag(v, b, source, dragItem, DragController.DRAG_ACTION_MOVE);
    }

    /** True while the pages scroll. */
    public boolean isBusy() {
        return isPageMoving();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (launcher != null && getChildCount() > 1 && getMeasuredWidth() > 0) {
            launcher.onWorkspaceScrolled((float) l / getChildOffset(getChildCount() - 1));
        }
    }

    @Override
    protected void onPageEndMoving() {
        if (launcher != null) {
            launcher.onWorkspacePageSettled(currentPage);
        }
    }

    @Override
    public void onClick(View v) {
        if (launcher.isInteractive() && !isBusy()) {
            launcher.onItemClicked(v, v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (!launcher.isInteractive() || isBusy() || launcher.getDragController().isDragging()) {
            return false;
        }
        setDragItem(v, v.getTag());
        startDrag(v, this);
        return true;
    }

    /**
     * Finds the gestures of the gesture settings as the fingers lift, in the order of their rows:
     * 0 swipe down, 1 swipe up, 2 double tap, 3 pinch in, 4 pinch out, 5 two-finger swipe down,
     * 6 two-finger swipe up.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float distance = getHeight() / 6f;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                twoFingers = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() == 2) {
                    twoFingers = true;
                    startSpan = span(ev);
                    startMiddleY = (ev.getY(0) + ev.getY(1)) / 2;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (ev.getPointerCount() == 2) {
                    float scale = span(ev) / Math.max(1, startSpan);
                    float moved = (ev.getY(0) + ev.getY(1)) / 2 - startMiddleY;
                    if (scale < 0.75f || scale > 1.33f) {
                        launcher.onGesture(scale < 1 ? 3 : 4);
                    } else if (Math.abs(moved) > distance) {
                        launcher.onGesture(moved > 0 ? 5 : 6);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!twoFingers && Math.abs(dy) > distance && Math.abs(dy) > 2 * Math.abs(dx)) {
                    launcher.onGesture(dy > 0 ? 0 : 1);
                } else if (!twoFingers && Math.abs(dx) < slop && Math.abs(dy) < slop) {
                    if (ev.getEventTime() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                        launcher.onGesture(2);
                        lastTapTime = 0;
                    } else {
                        lastTapTime = ev.getEventTime();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private static float span(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    // Drop target

    /** The cell of the current page under the drag's point. */
    private CellLayout cellUnder(DragController.DragObject d, int[] cell) {
        CellLayout page = getPage(currentPage);
        if (page == null) {
            return null;
        }
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(page, loc);
        page.pointToCell(d.x - loc[0], d.y - loc[1], cell);
        return page;
    }

    private static int spanX(Object info) {
        return info instanceof ItemInfo ? Math.max(1, ((ItemInfo) info).spanX) : 1;
    }

    private static int spanY(Object info) {
        return info instanceof ItemInfo ? Math.max(1, ((ItemInfo) info).spanY) : 1;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public boolean acceptDrag(DragController.DragObject d) {
        CellLayout page = cellUnder(d, tmpCell);
        if (page == null || !(d.dragInfo instanceof ItemInfo)) {
            return false;
        }
        ItemInfo own = d.dragSource == this && page.indexOfChild(dragOrigin) >= 0 ? (ItemInfo) d.dragInfo : null;
        return page.fits(tmpCell[0], tmpCell[1], spanX(d.dragInfo), spanY(d.dragInfo), own);
    }

    @Override
    public void onDropCompleted(DragController.DragObject d) {
        CellLayout page = cellUnder(d, tmpCell);
        if (d.dragSource == this && dragOrigin != null) {
            ItemInfo item = (ItemInfo) d.dragInfo;
            ((CellLayout) dragOrigin.getParent()).removeItemView(dragOrigin);
            item.screen = currentPage;
            item.cellX = tmpCell[0];
            item.cellY = tmpCell[1];
            page.addItemView(dragOrigin, item);
            dragOrigin.setVisibility(View.VISIBLE);
            LauncherModel.moveItem(getContext(), item);
            dragOrigin = null;
        } else if (d.dragInfo instanceof AppInfo) {
            ShortcutInfo2 shortcut = new ShortcutInfo2((AppInfo) d.dragInfo);
            shortcut.itemType = Favorites.ITEM_TYPE_APPLICATION;
            shortcut.container = Favorites.CONTAINER_DESKTOP;
            shortcut.screen = currentPage;
            shortcut.cellX = tmpCell[0];
            shortcut.cellY = tmpCell[1];
            if (LauncherModel.addItem(getContext(), shortcut, new ContentValues())) {
                addInScreen(launcher.createShortcutView(shortcut), shortcut);
            }
        }
    }

    @Override
    public void onDragEnter(DragController.DragObject d) {
    }

    /** Near the left or right edge, the neighbouring page comes after a short wait. */
    @Override
    public void onDragOver(DragController.DragObject d) {
        int edge = getMeasuredWidth() / 10;
        if (d.x < edge && currentPage > 0) {
            edgeScroller.setScrollTarget(getPage(currentPage - 1));
        } else if (d.x > getMeasuredWidth() - edge && currentPage < getChildCount() - 1) {
            edgeScroller.setScrollTarget(getPage(currentPage + 1));
        } else {
            edgeScroller.cancelScroll();
        }
    }

    @Override
    public void onDragExit(DragController.DragObject d) {
        edgeScroller.cancelScroll();
    }

    @Override
    public void onFlingToDelete(DragController.DragObject d, int x, int y, PointF vel) {
    }

    // Drag source

    @Override
    public boolean canDrop() {
        return true;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    /** A drag from a page ended: the item left it when the delete target took it, else it shows again. */
    @Override
    public void onDropCompleted(View target, DragController.DragObject d, boolean success, boolean flingToDelete) {
        if (dragOrigin != null) {
            if (success && target instanceof DeleteDropTarget) {
                ((CellLayout) dragOrigin.getParent()).removeItemView(dragOrigin);
            } else {
                dragOrigin.setVisibility(View.VISIBLE);
            }
            dragOrigin = null;
        }
        launcher.setDragInProgress(false);
    }
}
