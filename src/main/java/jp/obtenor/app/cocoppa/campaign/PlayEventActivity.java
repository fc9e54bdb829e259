/*
 * Hosts PlayEventFragment and keeps a boolean launch flag in the app's shared preferences. Callers
 * build the launch intent with createIntent. Its two booleans decide whether the up button shows
 * and whether WallpaperPresentFragment opens straight away. PlayEventFragment writes the flag
 * through setLaunchFlg.
 */
package jp.obtenor.app.cocoppa.campaign;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;

public class PlayEventActivity extends BaseActivity {

	private static final String PREF_LAUNCH = "_pref_launch_";

	private static final String INTENT_FROM_ENTRY = "_intent_from_entry_";
	private static final String INTENT_GO_TO_PRESENT = "_intent_go_to_present_";

	/**
	 * 起動時に参照するflg
	 */
	public static final void setLaunchFlg(boolean flg) {
		// commit() writes synchronously, so a getLaunchFlg call right after returns the new value.
		MyApplication.getPrefs().edit().putBoolean(PREF_LAUNCH, flg).commit();
	}

	public static final boolean getLaunchFlg() {
		// Returns false until setLaunchFlg has stored a value.
		return MyApplication.getPrefs().getBoolean(PREF_LAUNCH, false);
	}

	/**
	 * @param transportView
	 *            : 登録時かどうか
	 * @param goNext
	 *            : そのままプレゼント画面へ遷移するか
	 */
	public static final Intent createIntent(Context context, boolean transportView, boolean goNext) {
		Intent intent = new Intent(context, PlayEventActivity.class);
		intent.putExtra(INTENT_FROM_ENTRY, transportView);
		intent.putExtra(INTENT_GO_TO_PRESENT, goNext);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_drawer_no_actionbar);

		// A missing extra counts as coming from entry, so an intent not built by createIntent
		// shows no up button; goToPresent defaults to false.
		boolean isFromEntry = getIntent().getBooleanExtra(INTENT_FROM_ENTRY, true);
		boolean goToPresent = getIntent().getBooleanExtra(INTENT_GO_TO_PRESENT, false);

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(!isFromEntry);
		actionBar.setDisplayHomeAsUpEnabled(!isFromEntry);

		// The replace runs on every onCreate, recreation included, and passes isFromEntry on as
		// the fragment's argument.
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_root, PlayEventFragment.init(isFromEntry), "")
				.commit();

		// Requested only after the play event fragment's replace has been committed.
		if (goToPresent) {
			nextFragment(new WallpaperPresentFragment(), false, false, null);
		}
	}
}
