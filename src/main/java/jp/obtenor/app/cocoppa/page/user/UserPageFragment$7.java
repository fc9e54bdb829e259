/*
 * Click handler whose action code picks the step. Action 1 starts PostIconActivity under request
 * 302, and action 2 starts PostWpActivity under 303. Actions 3 and 4 both push
 * SearchDetailFragment for "icon".
 */
package jp.obtenor.app.cocoppa.page.user;

import android.content.Intent;
import android.view.View;

import jp.obtenor.app.cocoppa.post.PostIconActivity;
import jp.obtenor.app.cocoppa.post.PostWpActivity;
import jp.obtenor.app.cocoppa.search.SearchDetailFragment;

//post an icon or wallpaper, or search icons
final class UserPageFragment$7 implements View.OnClickListener {
	private UserPageFragment fragment;
	private int action;

	UserPageFragment$7(UserPageFragment fragment, int action) {
		this.fragment = fragment;
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		
		// Any action code other than 1 to 4 makes the click do nothing.
		switch (action) {
		case 1:
			fragment.startActivityForResult(new Intent(this.fragment
					.getActivity(), PostIconActivity.class), 302);
			break;
		case 2:
			fragment.startActivityForResult(new Intent(this.fragment
					.getActivity(), PostWpActivity.class), 303);
			break;
		case 3:
		case 4:
			this.fragment.nextFragment(SearchDetailFragment.newInstance(
					"icon", ""));
			break;

		}
	}
}
