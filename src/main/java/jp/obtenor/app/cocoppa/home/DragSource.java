package jp.obtenor.app.cocoppa.home;

import android.view.View;

/**
 * Where a drag starts (the workspace, the app drawer): told how the drop ended.
 */
public interface DragSource {

    /** Whether items may be dropped back onto this source. */
    boolean canDrop();

    /** The dragged item was flung onto the delete target and is gone. */
    void onFlingToDeleteCompleted();

    /**
     * The drag ended on target (null when it ended nowhere); success tells whether the target
     * took the item.
     */
    void onDropCompleted(View target, DragController.DragObject d, boolean success, boolean flingToDelete);
}
