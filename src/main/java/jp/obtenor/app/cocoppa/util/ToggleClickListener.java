/*
 * Forwards each click on a view to the CollapseToggle it was created for, which then flips between
 * expanded and collapsed.
 */
package jp.obtenor.app.cocoppa.util;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	private final ViewHelpers.CollapseToggle target;

	private ToggleClickListener(ViewHelpers.CollapseToggle target) {
		this.target = target;
	}

	public static View.OnClickListener create(ViewHelpers.CollapseToggle toggle) {
		return new ToggleClickListener(toggle);
	}

	@Override
	public void onClick(View v) {
		target.toggle(v);
	}
}
