package jp.obtenor.app.cocoppa.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that scales its picture to fit the view, keeping its proportions.
 */
public class AutoScaleView extends ImageView {

    public AutoScaleView(Context context) {
        this(context, null);
    }

    public AutoScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
