/*
 * Click handler that always opens the empty myboard list variant for the fragment's userId,
 * without looking at any loaded myboard data.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import jp.obtenor.app.cocoppa.page.myboard.MyboardListFragment;

final class UserPageFragment$9 implements View.OnClickListener {
	private UserPageFragment fragment;

	UserPageFragment$9(UserPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.nextFragment(MyboardListFragment
				.newEmptyInstance(fragment.userId));
	}
}
