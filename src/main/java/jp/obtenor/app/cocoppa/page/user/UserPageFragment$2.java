/*
 * Applies a follow change for the shown user. It stores the new isFollow and redraws the follow
 * button, then moves followerCount by one. If the count view exists, it shows the formatted count,
 * and it finally sends a FOLLOW_ON or FOLLOW_OFF widget event.
 */
package jp.obtenor.app.cocoppa.page.user;

import jp.obtenor.app.cocoppa.FollowManager;
import jp.obtenor.app.cocoppa.util.FormatUtil;
import jp.obtenor.app.cocoppa.widget.WidgetUpdater;

final class UserPageFragment$2 implements FollowManager.FollowChangeListener {
	private UserPageFragment owner;

	UserPageFragment$2(UserPageFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onFollowChanged(int isFollow) {
		owner.userDetail.isFollow = isFollow;
		this.owner.updateFollowButton();

		// Only 1 counts as followed; any other value decrements, so 10 followers become 9.
		if (isFollow == 1) {
			owner.userDetail.followerCount =owner.userDetail.followerCount + 1;
		} else {
			owner.userDetail.followerCount =owner.userDetail.followerCount - 1;
		}
	if (owner.followerCountView != null) {
		owner.followerCountView.setText(FormatUtil
					.formatCount(owner.userDetail.followerCount));
		}
	WidgetUpdater.update(isFollow == 1 ? WidgetUpdater.Event.FOLLOW_ON
				: WidgetUpdater.Event.FOLLOW_OFF);
	}
}
