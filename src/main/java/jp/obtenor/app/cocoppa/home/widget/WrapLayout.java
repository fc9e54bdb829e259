package jp.obtenor.app.cocoppa.home.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wrapping layout under the name the home screen's files use; it is
 * jp.obtenor.app.customviews.WrapLayout.
 */
public class WrapLayout extends jp.obtenor.app.customviews.WrapLayout {

    public WrapLayout(Context context) {
        super(context);
    }

    public WrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
