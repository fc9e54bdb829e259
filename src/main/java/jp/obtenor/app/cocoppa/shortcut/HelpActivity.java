/*
 * Shows the help layout, clears the touch listeners on its five ScaleImageViews, and turns on the
 * action bar's home-as-up button.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.os.Bundle;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.customviews.ScaleImageView;

public class HelpActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		((ScaleImageView) findViewById(R.id.big_01)).setOnTouchListener(null);
		((ScaleImageView) findViewById(R.id.big_02)).setOnTouchListener(null);
		((ScaleImageView) findViewById(R.id.small_01)).setOnTouchListener(null);
		((ScaleImageView) findViewById(R.id.small_02)).setOnTouchListener(null);
		((ScaleImageView) findViewById(R.id.small_03)).setOnTouchListener(null);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
