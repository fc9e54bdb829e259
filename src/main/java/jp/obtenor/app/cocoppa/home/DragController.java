package jp.obtenor.app.cocoppa.home;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag and drop on the home screen: the dragged image follows the finger in the drag
 * layer, the drop target under the finger is told when the drag enters, moves over and leaves
 * it, and on release it gets the drop; the source then hears how the drop ended.
 */
public class DragController {

    public static final int DRAG_ACTION_MOVE = 0;
    public static final int DRAG_ACTION_COPY = 1;

    /** What is being dragged, and where. */
    public static class DragObject {
        public int x;
        public int y;
        /** True once the item has been released. */
        public boolean dragComplete;
        public DragView dragView;
        public Object dragInfo;
        public DragSource dragSource;
        /** Set by a source that cleans up the dragged view itself. */
        public boolean deferCleanup;
    }

    /** Told when a drag starts and ends. */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private final Launcher launcher;
    private DragLayer dragLayer;
    private final ArrayList<DragListener> listeners = new ArrayList<DragListener>();
    private final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private ButtonDropTarget deleteDropTarget;

    private DragObject dragObject;
    private DropTarget lastTarget;
    private boolean dragging;
    private int offsetX;
    private int offsetY;

    public DragController(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    public void addDragListener(DragListener l) {
        listeners.add(l);
    }

    public void removeDragListener(DragListener l) {
        listeners.remove(l);
    }

    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    public void setDeleteDropTarget(ButtonDropTarget target) {
        deleteDropTarget = target;
    }

    public boolean isDragging() {
        return dragging;
    }

    public DragObject getDragObject() {
        return dragObject;
    }

    /**
     * Starts dragging the item shown by v, with the image b under the finger at the view's
     * place.
     */
    public void startDrag(View v, Bitmap b, DragSource source, Object dragInfo, int dragAction) {
        int[] loc = new int[2];
        dragLayer.getLocationInDragLayer(v, loc);
        dragObject = new DragObject();
        dragObject.dragSource = source;
        dragObject.dragInfo = dragInfo;
        dragObject.x = loc[0] + v.getWidth() / 2;
        dragObject.y = loc[1] + v.getHeight() / 2;
        offsetX = v.getWidth() / 2;
        offsetY = v.getHeight() / 2;
        dragObject.dragView = new DragView(launcher, b);
        dragObject.dragView.show(dragLayer, dragObject.x - offsetX, dragObject.y - offsetY);
        dragging = true;
        lastTarget = null;
        for (DragListener l : new ArrayList<DragListener>(listeners)) {
            l.onDragStart(source, dragInfo, dragAction);
        }
    }

    /** The enabled drop target whose view lies under (x, y) of the drag layer, or null. */
    DropTarget findDropTarget(int x, int y) {
        Rect r = new Rect();
        int[] loc = new int[2];
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget t = dropTargets.get(i);
            if (!t.isDropEnabled() || !(t instanceof View)) {
                continue;
            }
            View v = (View) t;
            if (v.getVisibility() != View.VISIBLE || !v.isShown()) {
                continue;
            }
            dragLayer.getLocationInDragLayer(v, loc);
            r.set(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
            if (r.contains(x, y)) {
                return t;
            }
        }
        return null;
    }

    private void moveTo(int x, int y) {
        dragObject.x = x;
        dragObject.y = y;
        dragObject.dragView.move(x - offsetX, y - offsetY);
        DropTarget target = findDropTarget(x, y);
        if (target != lastTarget) {
            if (lastTarget != null) {
                lastTarget.onDragExit(dragObject);
            }
            if (target != null) {
                target.onDragEnter(dragObject);
            }
            lastTarget = target;
        }
        if (target != null) {
            target.onDragOver(dragObject);
        }
    }

    private void drop(int x, int y) {
        moveTo(x, y);
        DragObject d = dragObject;
        DropTarget target = lastTarget;
        d.dragComplete = true;
        boolean accepted = false;
        if (target != null) {
            target.onDragExit(d);
            if (target.acceptDrag(d)) {
                accepted = true;
                target.onDropCompleted(d);
            }
        }
        d.dragSource.onDropCompleted(target instanceof View ? (View) target : null, d, accepted, false);
        endDrag();
    }

    /** Ends the drag without a drop. */
    public void cancelDrag() {
        if (!dragging) {
            return;
        }
        DragObject d = dragObject;
        if (lastTarget != null) {
            lastTarget.onDragExit(d);
        }
        d.dragComplete = true;
        d.dragSource.onDropCompleted(null, d, false, false);
        endDrag();
    }

    private void endDrag() {
        if (!dragging) {
            return;
        }
        dragging = false;
        lastTarget = null;
        if (dragObject != null && dragObject.dragView != null && !dragObject.deferCleanup
                && dragLayer.getAnimatedView() != dragObject.dragView) {
            dragObject.dragView.remove();
        }
        for (DragListener l : new ArrayList<DragListener>(listeners)) {
            l.onDragEnd();
        }
    }

    /** The finger stayed outside any page too long: the drag ends without a drop. */
    public void onExitTimeout() {
        if (dragging && lastTarget == null) {
            cancelDrag();
        }
    }

    /** The fling-to-delete animation ended: the source hears of it. */
    public void onFlingToDeleteFinished(DragObject d) {
        d.dragSource.onFlingToDeleteCompleted();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                moveTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }
}
