package jp.obtenor.app.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ScaleImageView as inflated from a layout: width fitted, ratio kept.
 */
public class DefaultScaleImageView extends ScaleImageView {

    public DefaultScaleImageView(Context context) {
        super(context);
    }

    public DefaultScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
