package jp.obtenor.app.cocoppa.home;

import android.graphics.PointF;

/**
 * A place an item can be dropped on (the workspace, the delete target): the drag controller
 * tells it when the drag enters, moves over and leaves it, and hands it the drop.
 */
public interface DropTarget {

    boolean isDropEnabled();

    /** Whether the target takes this item here. */
    boolean acceptDrag(DragController.DragObject d);

    /** Takes the dropped item. */
    void onDropCompleted(DragController.DragObject d);

    void onDragEnter(DragController.DragObject d);

    void onDragOver(DragController.DragObject d);

    void onDragExit(DragController.DragObject d);

    /** The item was flung at this target at (x, y) with the given velocity. */
    void onFlingToDelete(DragController.DragObject d, int x, int y, PointF vel);
}
