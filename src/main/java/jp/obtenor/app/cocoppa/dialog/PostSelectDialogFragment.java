/*
 * Offers a choice of what to post and routes every choice through one shared click handler. Each
 * tap first dismisses the dialog. The icon, wallpaper and hot-search choices then start their
 * posting activities for a result from the host activity, and the etc choice opens the user's
 * board.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.page.myboard.MyBoardFragmentFactory;
import jp.obtenor.app.cocoppa.post.PostIconActivity;
import jp.obtenor.app.cocoppa.post.PostWpActivity;
import jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity;

public class PostSelectDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	
	@Override
	public int setLayoutFile() {
		return R.layout.post_select_dialog_fragment;
	}

	@Override
	public void onCreateDialogMain(Dialog dialog) {
		dialog.findViewById(R.id.post_icon).setOnClickListener(this);
		dialog.findViewById(R.id.post_wp).setOnClickListener(this);
		dialog.findViewById(R.id.post_hs).setOnClickListener(this);
		dialog.findViewById(R.id.post_etc).setOnClickListener(this);
		dialog.findViewById(R.id.close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Because dismissing happens before the switch, close, which has no case of its own, only
		// closes the dialog.
		dismiss();
		switch (v.getId()) {
		case R.id.post_icon: {
			Intent i = new Intent(getActivity(), PostIconActivity.class);
			// Each screen gets its own request code: 302 here, 303 for PostWpActivity and 301 for
			// PostHsActivity. This lets the host's onActivityResult tell them apart.
			getActivity().startActivityForResult(i, 302);
			break;
		}
		case R.id.post_wp: {
			Intent i = new Intent(getActivity(), PostWpActivity.class);
			getActivity().startActivityForResult(i, 303);
			break;
		}
		case R.id.post_hs: {
			Intent i = new Intent(getActivity(), PostHsActivity.class);
			getActivity().startActivityForResult(i, 301);
			break;
		}
		case R.id.post_etc:
			// マイボードに移動
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).nextFragment(MyBoardFragmentFactory.newFirstInstance(
						UserPrefs.getUserId(), UserPrefs.getUserImage()
				));
			}
			break;
		}
	}

}
