package jp.obtenor.app.cocoppa.home.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The header and footer grid under the name the item picker uses; it is
 * home.ui.GridViewWithHeaderAndFooter.
 */
public class HeaderFooterGridView extends jp.obtenor.app.cocoppa.home.ui.GridViewWithHeaderAndFooter {

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
