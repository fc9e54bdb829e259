package jp.obtenor.app.cocoppa.home.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The square layout under the name the home screen's files use; it is
 * jp.obtenor.app.cocoppa.widget.SquareLayout.
 */
public class SquareLayout extends jp.obtenor.app.cocoppa.widget.SquareLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
