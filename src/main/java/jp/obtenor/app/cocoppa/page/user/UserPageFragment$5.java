/*
 * Starts PostHsActivity from the owning fragment under request code 301, the same code as the
 * other hs post button, so their results cannot be told apart by code.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.content.Intent;
import android.view.View;

import jp.obtenor.app.cocoppa.post.hs.PostHsActivity;

final class UserPageFragment$5 implements View.OnClickListener {
	private UserPageFragment fragment;

	UserPageFragment$5(UserPageFragment userPageFragment) {
		this.fragment = userPageFragment;
	}

	@Override
	public void onClick(View view) {
	Intent intent = new Intent(this.fragment.getActivity(),
				PostHsActivity.class);
		this.fragment.startActivityForResult(intent, 301);
	}
}
