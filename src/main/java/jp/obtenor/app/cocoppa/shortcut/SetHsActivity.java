/*
 * Hosts HomescreenDownloadFragment for an HsDetail. createIntent packs the HsDetail under
 * key_hs_data. onCreate copies it, plus the key_hs_id long (0 when absent), into the fragment's
 * arguments, and adds the fragment to the root container only on a fresh start.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.HsDetail;

public class SetHsActivity extends BaseActivity {

	public static Intent createIntent(Activity activity, HsDetail hsData) {
		Intent intent = new Intent(activity, SetHsActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("key_hs_data", hsData);
		intent.putExtras(b);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_set_hs);
		getActionBar().setTitle(getString(R.string.make_hs));

		FragmentManager fragmentManager = getSupportFragmentManager();
		HomescreenDownloadFragment fragment_ = new HomescreenDownloadFragment();
		Bundle bundle = new Bundle();
		Intent intent = getIntent();
		if (intent != null) {
			HsDetail hsData = (HsDetail) intent.getExtras().getSerializable("key_hs_data");
			if (hsData != null) {
				bundle.putSerializable("key_hs_data", hsData);
			}
			// The id is copied even when no HsDetail was passed.
			bundle.putLong("key_hs_id", intent.getLongExtra("key_hs_id", 0));
		}
		fragment_.setArguments(bundle);
		// On recreation the fragment manager restores the earlier fragment, so adding again would
		// stack a second one; the fragment built above is then simply dropped.
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction().add(jp.obtenor.app.ccplcommon.R.id.root, fragment_, "container").commit();
		}
	}
}
