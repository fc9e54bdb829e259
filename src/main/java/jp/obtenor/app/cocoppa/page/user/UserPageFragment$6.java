/*
 * Click handler that toggles a target view between GONE and VISIBLE and reports the new expanded
 * state to AnalyticsTracker. An INVISIBLE target counts as shown and collapses to GONE.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import jp.obtenor.app.cocoppa.analytics.AnalyticsTracker;

final class UserPageFragment$6 implements View.OnClickListener {
	private View target;

	UserPageFragment$6(UserPageFragment fragment, View view) {

		this.target = view;
	}

	@Override
	public void onClick(View v) {
		if (this.target.getVisibility() == View.GONE) {
		this.target.setVisibility(View.VISIBLE);
			AnalyticsTracker.trackExpanded(true);
		} else {
		this.target.setVisibility(View.GONE);
			AnalyticsTracker.trackExpanded(false);
		}
	}
}
