/*
 * Lets the user choose between fade and slide wallpaper transitions while two ViewFlippers loop a
 * preview. onCreate loads the six animations and marks the stored choice as selected. It then
 * starts a Timer whose task posts to a main-thread Handler, which flips both previews back and
 * forth. Clicks on the option rows or the previews store "fade" or "slide" through LauncherPrefs
 * and raise ThemerPrefs' wallpaper-reload flag. onDestroy cancels the timer.
 */
package jp.obtenor.app.cocoppa.home.preferences.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.R;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Timer;
import java.util.TimerTask;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings;

/**
 * 壁紙切り替えアニメーションの設定
 *
 */

public class WallPaperTransitionActivity extends FragmentActivity implements OnClickListener {

	private LinearLayout fadeOption;
	private LinearLayout slideOption;
	private ViewFlipper primaryFlipper;
	private Animation primaryFadeIn;
	private Animation primarySlideIn;
	private Animation primarySlideOut;
	private Animation primaryFadeOut;
	private ViewFlipper secondaryFlipper;
	private Animation secondaryIn;
	private Animation secondaryOut;
	/**
	 * Created in onCreate and cancelled in onDestroy; it drives the preview flips.
	 */
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = getActionBar();
		actionBar.setLogo(R.drawable.ic_actionbar);
		setContentView(R.layout.activity_wallpaper_transition);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
		((TextView) mCustomView.findViewById(R.id.title)).setText(getString(R.string.pref_walpaper_transition));
		actionBar.setCustomView(mCustomView);

		primaryFadeIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in_animation);
		primarySlideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_animation);
		primarySlideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_animation);
		primaryFadeOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out_animation);
		secondaryIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		secondaryOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);

		fadeOption = (LinearLayout) findViewById(R.id.fade);
		fadeOption.setOnClickListener(this);
		slideOption = (LinearLayout) findViewById(R.id.slide);
		slideOption.setOnClickListener(this);
		// Any stored value other than "fade" selects the slide option.
		if (Settings.HomeScreenSettings.getWallpaperTransition(this).equals("fade")) {
			fadeOption.setSelected(true);
			slideOption.setSelected(false);
		} else {
			fadeOption.setSelected(false);
			slideOption.setSelected(true);
		}

		primaryFlipper = (ViewFlipper) findViewById(R.id.primary_flipper);
		primaryFlipper.setOnClickListener(this);
		secondaryFlipper = (ViewFlipper) findViewById(R.id.secondary_flipper);
		secondaryFlipper.setOnClickListener(this);
		secondaryFlipper.setInAnimation(secondaryIn);
		secondaryFlipper.setOutAnimation(secondaryOut);

		// The Handler is created on the UI thread here, so the runnables it receives touch the
		// flippers on that thread. The TimerTask itself runs on the Timer's own thread.
		final Handler handler = new Handler();
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The task alternates between two states. At child 0 it uses the fade
						// animations and moves forward to child 1. On the next tick, at child 1,
						// it uses the slide animations and moves back to 0. The first flip comes
						// 1000 ms after onCreate, then one every 2000 ms, so a full cycle takes 4
						// s. The secondary flipper steps in the same direction each time.
						if (primaryFlipper.getDisplayedChild() == 0) {
							primaryFlipper.setInAnimation(primaryFadeIn);
							primaryFlipper.setOutAnimation(primaryFadeOut);
							primaryFlipper.showNext();
							secondaryFlipper.showNext();
						} else {
							primaryFlipper.setInAnimation(primarySlideIn);
							primaryFlipper.setOutAnimation(primarySlideOut);
							primaryFlipper.showPrevious();
							secondaryFlipper.showPrevious();
						}
					}
				});
			}
		}, 1000, 2000);

	}

	@Override
	protected void onDestroy() {
		// Cancelled before super so the Timer stops posting flips once the activity is being
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Tapping the secondary preview counts as choosing fade, and tapping the primary preview
		// counts as choosing slide.
		if (view == secondaryFlipper || view == fadeOption) {
			fadeOption.setSelected(true);
			slideOption.setSelected(false);
			// fadeOption was just selected, so this branch stores "fade"; the slide branch below
			// stores "slide".
			LauncherPrefs.putPreference(this, "jp.obtenor.app.cocoppa.home.wallpaper_transistion",
					fadeOption.isSelected() ? "fade" : "slide");
		} else if (view == slideOption || view == primaryFlipper) {
			fadeOption.setSelected(false);
			slideOption.setSelected(true);
			LauncherPrefs.putPreference(this, "jp.obtenor.app.cocoppa.home.wallpaper_transistion",
					fadeOption.isSelected() ? "fade" : "slide");
		}
		// Runs for every click routed here, and each of the four registered views matches one of
		// the branches above.
		ThemerPrefs.setNeedWallpaperReload(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up reports RESULT_OK before closing; all other menu items go to the superclass.
				setResult(RESULT_OK);
				finish();
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

}
