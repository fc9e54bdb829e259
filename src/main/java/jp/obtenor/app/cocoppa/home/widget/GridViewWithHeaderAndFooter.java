package jp.obtenor.app.cocoppa.home.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The header and footer grid under the name some home screen files use; it is
 * home.ui.GridViewWithHeaderAndFooter.
 */
public class GridViewWithHeaderAndFooter extends jp.obtenor.app.cocoppa.home.ui.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
