/*
 * An ImageButton subclass that adds no behaviour; its three constructors let it be created in code
 * or inflated from layout XML with attributes and a style.
 */
package jp.obtenor.app.cocoppa.home.themestore.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round action button of a FloatingActionsMenu.
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context) {
		super(context);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
