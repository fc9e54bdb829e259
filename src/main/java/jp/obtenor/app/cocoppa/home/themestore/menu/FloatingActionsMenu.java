package jp.obtenor.app.cocoppa.home.themestore.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of action buttons under a toggle button (added last, at the bottom): the toggle shows
 * or hides the others, and collapse() hides them. Starts collapsed.
 */
public class FloatingActionsMenu extends LinearLayout {

	private FloatingActionButton toggle;
	private boolean expanded;

	public FloatingActionsMenu(Context context) {
		this(context, null);
	}

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		toggle = new FloatingActionButton(context);
		toggle.setImageResource(android.R.drawable.ic_input_add);
		toggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded) {
					collapse();
				} else {
					expand();
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(toggle);
		collapse();
	}


	public void expand() {
		setButtonsVisibility(VISIBLE);
		expanded = true;
	}

	public void collapse() {
		setButtonsVisibility(GONE);
		expanded = false;
	}

	private void setButtonsVisibility(int visibility) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != toggle) {
				child.setVisibility(visibility);
			}
		}
	}
}
