/*
 * Hosts the store screens. It sets the layout, shows the Up arrow in the action bar, and adds
 * StoreMenuFragment on first creation. The Up button pops the whole back stack back to that menu,
 * or closes the activity when the stack is empty.
 */
package jp.obtenor.app.cocoppa.store.info;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import jp.obtenor.app.ccplcommon.R;
import jp.obtenor.app.cocoppa.BaseActivity;

public class StoreInfoActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(jp.obtenor.app.cocoppa.R.layout.store_info_activity);

		ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);

		// On recreation the FragmentManager restores the menu fragment itself, so adding it again
		// would create a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.root, new StoreMenuFragment(), "container").commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				FragmentManager.BackStackEntry rootPoint = getSupportFragmentManager().getBackStackEntryAt(0);
				// POP_BACK_STACK_INCLUSIVE pops entry 0 and every entry above it. That leaves the
				// menu fragment, which was added without a back-stack entry.
				getSupportFragmentManager().popBackStack(rootPoint.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} else {
				finish();
			}
			break;
		}
		// Returns true for every item, so each selection counts as handled.
		return true;
	}
}
