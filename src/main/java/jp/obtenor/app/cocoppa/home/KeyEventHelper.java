/*
 * Moves focus among sibling tabs with the d-pad, and clicks the focused tab when centre or enter
 * is released. It returns whether the key was consumed.
 */
package jp.obtenor.app.cocoppa.home;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Key handling of tabs: left and right move the focus to the neighbouring tab, and releasing
 * the centre or enter key selects the focused one.
 */
class KeyEventHelper {

    static boolean handleTabKeyEvent(View tab, int keyCode, KeyEvent event) {
        if (!(tab.getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) tab.getParent();
        int index = parent.indexOfChild(tab);
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        // Left and right are consumed on both down and up whenever a neighbour exists, but focus
        // moves only on down. At an end tab they fall through: left on index 0 returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (down && index > 0) {
                    parent.getChildAt(index - 1).requestFocus();
                }
                return index > 0;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (down && index < parent.getChildCount() - 1) {
                    parent.getChildAt(index + 1).requestFocus();
                }
                return index < parent.getChildCount() - 1;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (!down) {
                    tab.performClick();
                }
                return true;
            default:
                return false;
        }
    }
}
