/*
 * Click handler that starts PostHsActivity from the owning fragment with request code 301, so the
 * result comes back to that fragment's onActivityResult.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.content.Intent;
import android.view.View;

import jp.obtenor.app.cocoppa.post.hs.PostHsActivity;

final class UserPageFragment$4 implements View.OnClickListener {
	private UserPageFragment fragment;

	UserPageFragment$4(UserPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(fragment.getActivity(),
				PostHsActivity.class);
		fragment.
		startActivityForResult(intent, 301);
	}
}
