/*
 * A TextView that offers every key-down and key-up event to KeyEventHelper.handleTabKeyEvent
 * first. When the helper reports the event handled, the view returns true and the event stops
 * there; otherwise normal TextView key handling runs.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * キー操作に対応したタブのView
 */
public class AccessibleTabView extends TextView {

    public AccessibleTabView(Context context) {
        super(context);
    }

    public AccessibleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessibleTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true here keeps TextView from also acting on a key the helper has already
        // handled.
        if (KeyEventHelper.handleTabKeyEvent(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEventHelper.handleTabKeyEvent(this, keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
