package jp.obtenor.app.cocoppa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.analytics.UserPrefs;

/**
 * Opened by the cocoppa://cocoppa/oauth link of CocoPPa Play: asks the member to link the two
 * apps, and on consent hands the member's id back to Play by its scheme, with the
 * refer type it was opened with.
 */
public class ConnectCcplayActivity extends BaseActivity implements View.OnClickListener {

	private static final String KEY_REFER_TYPE = "key_refer_type";

	public static Intent createIntent(Context context, int referType) {
		Intent intent = new Intent(context, ConnectCcplayActivity.class);
		intent.putExtra(KEY_REFER_TYPE, referType);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_ccplay);
		((TextView) findViewById(R.id.connect_ccplay_message)).setText(UserPrefs.isLoggedIn()
				? getString(R.string.connect_ccplay_message, UserPrefs.getUserName())
				: getString(R.string.connect_ccplay_login));
		findViewById(R.id.connect_ccplay_ok).setEnabled(UserPrefs.isLoggedIn());
		findViewById(R.id.connect_ccplay_ok).setOnClickListener(this);
		findViewById(R.id.connect_ccplay_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.connect_ccplay_ok) {
			Uri uri = Uri.parse("cocoppaplay://oauth").buildUpon()
					.appendQueryParameter("user_id", Long.toString(UserPrefs.getUserId()))
					.appendQueryParameter("refer_type", Integer.toString(getIntent().getIntExtra(KEY_REFER_TYPE, 0)))
					.build();
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (!getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
				startActivity(intent);
			}
		}
		finish();
	}
}
