/*
 * Shows the launcher settings menu, where each row logs an analytics event and starts the matching
 * settings screen. onCreate sets up the action bar and layout, logs an event when this launcher is
 * not the default home, and marks the settings screen as seen in ThemerPrefs. Click listeners are
 * bound in onResume through bindMenuListeners, so they are attached after the content view exists
 * and are set again each time the screen returns. The default-home section is also re-checked at
 * that point. Request code 101 links the web page started from one row to onActivityResult.
 */
package jp.obtenor.app.cocoppa.home.preferences.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.R;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.dialog.HomeSettingsDialog;
import jp.obtenor.app.cocoppa.home.util.LauncherUtil;
import jp.obtenor.app.cocoppa.home.preferences.GesturePrefActivity;
import jp.obtenor.app.cocoppa.home.preferences.AppBadgeSettingActivity;
import jp.obtenor.app.cocoppa.home.themestore.WebViewActivity;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;

public class SettingsActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which comes later in this method; requesting a window
		// feature after content is added throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		ActionBar actionBar = getActionBar();
		actionBar.setLogo(R.drawable.ic_actionbar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
		((TextView) mCustomView.findViewById(R.id.title)).setText(getString(R.string.title_activity_settings));
		actionBar.setCustomView(mCustomView);
		setContentView(R.layout.activity_launchar_settings);
		// The event is sent only when this launcher is not the default home, which is the case in
		// which the default-home panel is shown.
		if (!LauncherUtil.isCocoppaDefaultHome(this)) {
			AnalyticsTracker.sendEvent(this, "ランチャー設定 -> デフォルトダイアログ", "表示");
		}
		ThemerPrefs.setLauncherSettingSeen(true);

	}

	/**
	 * setOnClickListener replaces any earlier listener, so calling this on every resume leaves one
	 * handler per row rather than stacking them.
	 */
	private void bindMenuListeners() {
		findViewById(R.id.menu_workspace).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticsTracker.sendEvent(SettingsActivity.this, "メニュー -> ランチャー設定", "Icon Size / Text");
				// IconEditActivity serves two rows: key_is_workspace true edits the home screen,
				// and false, in the next listener, edits the app drawer.
				Intent intent = new Intent(SettingsActivity.this, IconEditActivity.class);
				intent.putExtra("key_is_workspace", true);
				startActivity(intent);
			}
		});

		findViewById(R.id.menu_app_drawer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticsTracker.sendEvent(SettingsActivity.this, "メニュー -> ランチャー設定", "App drawer");
				Intent intent = new Intent(SettingsActivity.this, IconEditActivity.class);
				intent.putExtra("key_is_workspace", false);
				startActivity(intent);
			}
		});

		findViewById(R.id.menu_unread).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticsTracker.sendEvent(SettingsActivity.this, "メニュー -> ランチャー設定", "Enable / Disable");
				Intent intent = new Intent(SettingsActivity.this, AppBadgeSettingActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.menu_badge).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticsTracker.sendEvent(SettingsActivity.this, "メニュー -> ランチャー設定", "Appearance");
				Intent intent = new Intent(SettingsActivity.this, BadgeSettingActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.menu_on_off).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticsTracker.sendEvent(SettingsActivity.this, "メニュー -> ランチャー設定", "Others");
				Intent intent = new Intent(SettingsActivity.this, OnOffActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.menu_wallpaper_transition).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticsTracker.sendEvent(SettingsActivity.this, "メニュー -> ランチャー設定", "Wallpaper Transition");
				Intent intent = new Intent(SettingsActivity.this, WallPaperTransitionActivity.class);
				startActivity(intent);
			}
		});

		// This row opens NotificationActivity instead of a status-bar screen.
		findViewById(R.id.linearLayoutStatusbarDetail).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticsTracker.sendEvent(SettingsActivity.this, "メニュー -> ランチャー設定", "Notfication Settings");
				Intent intent = new Intent(SettingsActivity.this, NotificationActivity.class);
				startActivity(intent);

			}
		});

		findViewById(R.id.menu_gesture).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticsTracker.sendEvent(SettingsActivity.this, "メニュー -> ランチャー設定", "Gesture Settings");
				Intent intent = new Intent(SettingsActivity.this, GesturePrefActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.menu_coconot_appearance).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// This row logs no analytics event. It waits for a result under request code 101,
				// which onActivityResult checks for.
				Intent intent = WebViewActivity.createIntent(SettingsActivity.this, "http://home-app.example/Pages/display/fa_ccp");
				startActivityForResult(intent, 101);
			}
		});

		// Re-checked on each resume, so the panel disappears once this launcher has become the
		// default home while the screen was in the background.
		if (!LauncherUtil.isCocoppaDefaultHome(this)) {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutROMChange);
			linearLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.linearLayoutROMAttention).setVisibility(View.GONE);
			((TextView) linearLayout.findViewById(R.id.set_default_btn)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					AnalyticsTracker.sendEvent(SettingsActivity.this, "ランチャー設定 -> デフォルトダイアログ", "タップ");
					// Clears the badge flag, then hands control back to the caller with
					// launchExternalDialog set to changeHome and closes. Acting on that extra is
					// left to whichever activity started this one.
					ThemerPrefs.setBadgeMenuLauncherSetting(false);
					setResult(RESULT_OK, new Intent().putExtra("launchExternalDialog", "changeHome"));
					finish();
				}
			});

			((TextView) linearLayout.findViewById(R.id.HelpChangeHomeApp)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Any exception from building or showing the dialog is printed and swallowed,
					// so a failed tap just does nothing visible.
					try {
						HomeSettingsDialog mHomeSettingsDialog = new HomeSettingsDialog();
						Bundle args = new Bundle();
						args.putString("key_title", getString(R.string.home_apps_list));
						mHomeSettingsDialog.setArguments(args);
						mHomeSettingsDialog.show(getFragmentManager(), "dialog");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			findViewById(R.id.linearLayoutROMChange).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a RESULT_OK from the request 101 web page flags a restart and closes settings;
		// every other result is ignored.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			ThemerPrefs.setRestart(true);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		bindMenuListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal;
		switch (item.getItemId()) {
			// The Up button closes the screen without setting a result.
			case android.R.id.home:
				finish();
				returnVal = true;
				break;
			default:
				returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;
	}

}
