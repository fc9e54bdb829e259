/*
 * Full-screen activity that hosts NewsFragment for a notification type taken from the KEY_NOTIFY
 * intent extra, falling back to "like" when the extra is absent.
 */
package jp.obtenor.app.cocoppa.extra.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseActivity;

public class NewsActivity extends BaseActivity {

	/**
	 * Name of the intent extra read in onCreate to choose the news type.
	 */
	public static final String KEY_NOTIFY = "key_type";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate runs.
		isFullScreenActivity = true;
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		String type = "like";

		if (i != null && i.getStringExtra(KEY_NOTIFY) != null) {
			type = i.getStringExtra(KEY_NOTIFY);
		}
		setContentView(R.layout.activity_base);
		setTitle(getString(R.string.news));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fm = getSupportFragmentManager();
		// The whole back stack is popped before the replace, so only the new NewsFragment remains.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction().replace(jp.obtenor.app.ccplcommon.R.id.root, NewsFragment.init(type), "container").commit();
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the home-up path, leaves with a fade-in and slide-out-bottom
		// animation.
		overridePendingTransition(R.anim.fade_in, R.anim.slide_out_bottom);
	}

}
