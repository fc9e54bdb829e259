/*
 * Routes each touch gesture to one of several TouchDelegates. A down event is offered to the
 * delegates in the order they were added, and the first one to return true is remembered. Later
 * move, up and cancel events go only to that delegate. Nothing is forwarded until setEnabled(true)
 * is called, because enabled starts false.
 */
package jp.obtenor.app.cocoppa.home.themestore.menu;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

// Forwards a gesture to the first added delegate that accepts its down event.
public class MultiTouchDelegate extends TouchDelegate {
    /**
     * The base class requires bounds, but this class never uses its own.
     */
    private final static Rect emptyRect = new Rect();

    private final ArrayList<TouchDelegate> delegates = new ArrayList<TouchDelegate>();
    /**
     * Set when a delegate accepts a down event, and cleared on up, on cancel or in clearDelegates.
     */
    private TouchDelegate activeDelegate;

    private boolean enabled;

    public MultiTouchDelegate(View view) {
        super(emptyRect, view);
    }

    public void addDelegate(@NonNull TouchDelegate delegate) {
        delegates.add(delegate);
    }

    public void clearDelegates() {
        delegates.clear();
        activeDelegate = null;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (enabled) {
            TouchDelegate targetDelegate = null;
            // getAction() keeps the pointer index bits, so secondary-pointer events match no case
            // and return false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (int i = 0; i < delegates.size(); i++) {
                        TouchDelegate delegate = delegates.get(i);
                        if (delegate.onTouchEvent(event)) {
                            activeDelegate = delegate;
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Cleared before forwarding, so a stray move after the gesture reaches no
                    // delegate.
                    targetDelegate = activeDelegate;
                    activeDelegate = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    targetDelegate = activeDelegate;
                    break;
            }
            if (targetDelegate != null) {
                return targetDelegate.onTouchEvent(event);
            }
        }
        return false;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }
}
