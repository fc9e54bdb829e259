package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.home.dialog.ParentAppDialogActivity;

/**
 * A labelled button of the drop target bar that items can be dropped on. It shows while a drag
 * runs; subclasses decide what a drop does. By itself it is the edit target: an app, shortcut or
 * folder dragged from the pages and dropped here opens that item's icon menu.
 */
public class ButtonDropTarget extends TextView implements DropTarget, DragController.DragListener {

    /** How long the hover cross-fade of the icon takes, in ms. */
    protected final int transitionDuration = 150;
    protected Launcher launcher;
    protected SearchDropTargetBar dropTargetBar;
    /** Whether drops are taken now. */
    protected boolean active;
    protected int hoverColor = 0;

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setSearchDropTargetBar(SearchDropTargetBar searchDropTargetBar) {
        dropTargetBar = searchDropTargetBar;
    }

    /** The drawable shown left of the label. */
    protected Drawable getCurrentDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        for (Drawable d : drawables) {
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Where, in drag layer coordinates, the target's icon sits, as a rect of the dragged view's
     * size (viewWidth x viewHeight) centred on an icon of drawableWidth x drawableHeight.
     */
    Rect getIconRect(int viewWidth, int viewHeight, int drawableWidth, int drawableHeight) {
        DragLayer dragLayer = launcher.getDragLayer();
        Rect to = new Rect();
        dragLayer.getViewRectRelativeToSelf(this, to);
        int left = to.left + getPaddingLeft();
        int top = to.top + (getMeasuredHeight() - drawableHeight) / 2;
        to.set(left, top, left + drawableWidth, top + drawableHeight);
        int xOffset = -(viewWidth - drawableWidth) / 2;
        int yOffset = -(viewHeight - drawableHeight) / 2;
        to.offset(xOffset, yOffset);
        return to;
    }

    @Override
    public boolean isDropEnabled() {
        return active;
    }

    @Override
    public boolean acceptDrag(DragController.DragObject d) {
        return true;
    }

    /** Opens the icon menu of the dropped item, which stays where it was. */
    @Override
    public void onDropCompleted(DragController.DragObject d) {
        launcher.startActivity(new Intent(launcher, ParentAppDialogActivity.class)
                .putExtra("id", (int) ((ItemInfo) d.dragInfo).id).putExtra("key_drawer", false));
    }

    @Override
    public void onDragEnter(DragController.DragObject d) {
    }

    @Override
    public void onDragOver(DragController.DragObject d) {
    }

    @Override
    public void onDragExit(DragController.DragObject d) {
    }

    @Override
    public void onFlingToDelete(DragController.DragObject d, int x, int y, PointF vel) {
    }

    /**
     * A drag of the item started from the source: the target gets ready for it. The edit target
     * shows only for an app, shortcut or folder of the pages.
     */
    public void onDrop(DragSource source, Object info, int dragAction) {
        active = (source instanceof Workspace)
                && ((info instanceof ShortcutInfo2) || (info instanceof FolderInfo));
        setVisibility(active ? VISIBLE : GONE);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        onDrop(source, info, dragAction);
    }

    @Override
    public void onDragEnd() {
    }
}
