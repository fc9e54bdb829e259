/*
 * Builds the account settings screen and sends each tap to the screen for that setting. The mail,
 * password and name items start their own activities. The block list and wallpaper size push
 * fragments through nextFragment. Log out and delete account start activities for a result.
 */
package jp.obtenor.app.cocoppa.extra.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.entry.DeleteAccountActivity;
import jp.obtenor.app.cocoppa.entry.LogoutActivity;

/**
 * The account settings menu: mail address (or adding a cocoppa account to an SNS login),
 * password, name, block list, wallpaper size, log out and deleting the account.
 */
public class SettingFragment extends BaseNavigationFragment implements View.OnClickListener {

	/**
	 * Every id must exist in fragment_setting, because onCreateView sets listeners on findViewById
	 * results without a null check. An id added here also needs a case in onClick, or tapping it
	 * does nothing.
	 */
	private static final int[] ITEMS = { R.id.setting_mail, R.id.setting_pass, R.id.setting_name,
			R.id.setting_block, R.id.setting_resolution, R.id.setting_logout, R.id.setting_delete };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setUpActionBar(getString(R.string.badge_setting), true);
		View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		for (int id : ITEMS) {
			rootView.findViewById(id).setOnClickListener(this);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_mail:
			// A member signed in through an SNS has no mail address yet: it adds a cocoppa account.
			if (TextUtils.isEmpty(UserPrefs.getMailAddress())) {
				startActivity(new Intent(getActivity(), EntryCcActivity.class));
			} else {
				Intent intent = new Intent(getActivity(), ModifyMailActivity.class);
				// The current address goes along under the key key_mailaddress.
				intent.putExtra("key_mailaddress", UserPrefs.getMailAddress());
				startActivity(intent);
			}
			break;
		case R.id.setting_pass:
			startActivity(new Intent(getActivity(), ModifyPassActivity.class));
			break;
		case R.id.setting_name:
			startActivity(new Intent(getActivity(), ModifyPNameActivity.class));
			break;
		case R.id.setting_block:
			nextFragment(new BlockListFragment());
			break;
		case R.id.setting_resolution:
			nextFragment(new ResolutionFragment());
			break;
		case R.id.setting_logout:
			// This starts on the activity, not the fragment, so the activity's onActivityResult
			// receives REQUEST_LOGOUT. Deleting the account uses the same request code, so both
			// results arrive under one request.
			getActivity().startActivityForResult(new Intent(getActivity(), LogoutActivity.class), REQUEST_LOGOUT);
			break;
		case R.id.setting_delete:
			getActivity().startActivityForResult(new Intent(getActivity(), DeleteAccountActivity.class),
					REQUEST_LOGOUT);
			break;
		}
	}
}
