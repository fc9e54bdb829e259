/*
 * Hosts HsAuthorFragment for the "key_id" extra (0 if absent) with up navigation; pressing back
 * closes the activity directly instead of popping fragments.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.app.ActionBar;
import android.os.Bundle;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseActivity;

public class PostCompleteActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		
		ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		
		// On recreation the fragment manager restores the existing fragment, so it is added only
		// on first creation.
		if (savedInstanceState == null) {
		getSupportFragmentManager().beginTransaction().replace(R.id.root,
		    HsAuthorFragment.newInstance(getIntent().getLongExtra("key_id", 0)),
		    "container").commit();
		}
	}
	
	@Override
	public void onBackPressed() {
	    finish();
	}
}
