/*
 * A FrameLayout base class that calls the overridable init from every constructor and gives
 * subclasses access to the hosting BaseActivity.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.obtenor.app.cocoppa.BaseActivity;

public abstract class CCBaseView extends FrameLayout {

    public CCBaseView(Context context) {
        super(context);

        init();
    }

    public CCBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CCBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Runs inside the superclass constructor, so a subclass override still sees its own fields at
     * their default values.
     */
    public void init() {

    }

    public BaseActivity getBaseActivity() {
        // Throws IllegalArgumentException when the view's context is not a BaseActivity.
        if (getContext() instanceof BaseActivity) {
            return (BaseActivity) getContext();
        } else {
            throw new IllegalArgumentException("context must be BaseActivity");
        }
    }
}
