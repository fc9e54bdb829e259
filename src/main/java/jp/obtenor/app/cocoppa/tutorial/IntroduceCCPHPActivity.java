/*
 * Shows a one-screen introduction with two buttons that behave the same way. Either button opens
 * MainTopActivity, records that the introduction was seen, and closes this screen. Nothing else in
 * the screen holds state.
 */
package jp.obtenor.app.cocoppa.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;

public class IntroduceCCPHPActivity extends FragmentActivity {

	private ImageButton startImageButton;
	private Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce_ccphp);

		startImageButton = (ImageButton) findViewById(R.id.tutorial15);
		// The image button and the text button run the same three steps, so a change to one
		// listener must be copied to the other.
		startImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IntroduceCCPHPActivity.this,MainTopActivity.class));
				// The flag is stored before finish(), so a later check of AppPrefs sees the
				// introduction as done even though this activity is already closing.
				AppPrefs.setIntroduceCcphpFlag(1);
				// finish() takes this screen off the back stack, so pressing back from
				// MainTopActivity does not return here.
				finish();
			}
		});

		startButton = (Button) findViewById(R.id.tutorial_start_button);
		startButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IntroduceCCPHPActivity.this,MainTopActivity.class));
				AppPrefs.setIntroduceCcphpFlag(1);
				finish();
			}
		});

	}



}
