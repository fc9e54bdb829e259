/*
 * Lets the user turn the home-screen page indicator and automatic status-bar coloring on or off,
 * and opens a color picker for each. onCreate sets up the action bar and reads the stored settings
 * into two switches. It shows or hides the dependent color rows to match. Each switch listener
 * writes its flag through LauncherPrefs and sets ThemerPrefs' drawer-reload flag so the workspace
 * rebuilds. onResume repaints the indicator preview and the status-bar previews from stored
 * values. It relies on onCreate having already assigned statusBarSwitch, statusBarView and
 * statusBarLayout.
 */
package jp.obtenor.app.cocoppa.home.preferences.activity;

import android.app.ActionBar;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.R;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.home.TransparencyHelper;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings;
import jp.obtenor.app.cocoppa.home.preferences.dialog.ColorPickerDialog;
import jp.obtenor.app.cocoppa.home.widget.SquareLayout;

public class OnOffActivity extends FragmentActivity {

	private Switch indicatorSwitch;
	private Switch statusBarSwitch;

	public SquareLayout statusBarLayout;

	public SquareLayout indicatorLayout;
	/**
	 * Oval drawn in the stored indicator color and used as the background of indicator_preview; a
	 * new one is built on every onResume.
	 */
	public ShapeDrawable indicatorDrawable;

	/**
	 * Preview strip whose background follows either the automatic theme color or the stored
	 * notification bar color, depending on the status-bar switch.
	 */
	public View statusBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = getActionBar();
		actionBar.setLogo(R.drawable.ic_actionbar);
		setContentView(R.layout.activity_homescreen_permission);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
		((TextView) mCustomView.findViewById(R.id.title)).setText(getString(R.string.pref_on_off));
		actionBar.setCustomView(mCustomView);

		indicatorDrawable = new ShapeDrawable(new OvalShape());
		indicatorDrawable.getPaint().setColor(Settings.HomeScreenSettings.getIndicatorColor(this));
		// An 8 by 8 intrinsic size gives the oval a size of its own when it is used as a view
		// background.
		indicatorDrawable.setIntrinsicHeight(8);
		indicatorDrawable.setIntrinsicWidth(8);
		findViewById(R.id.indicator_preview).setBackground(indicatorDrawable);

		indicatorSwitch = (Switch) findViewById(R.id.indicator_switch);
		indicatorSwitch.setSwitchTextAppearance(this, R.style.switchtextappearance);
		boolean isChecked = Settings.HomeScreenSettings.isHomescreenIndicatorVisible(this);
		indicatorSwitch.setChecked(isChecked);
		// When the indicator is off, the color row is GONE, which collapses its space. The
		// on_off_activity view is only INVISIBLE, so the layout keeps its place.
		findViewById(R.id.indicator_color_option).setVisibility(isChecked ? View.VISIBLE : View.GONE);
		findViewById(R.id.on_off_activity).setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
		// The listener is attached after the initial setChecked, so loading the stored state does
		// not write the preference back or set the reload flag.
		indicatorSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				findViewById(R.id.on_off_activity).setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
				findViewById(R.id.indicator_color_option).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				LauncherPrefs.putPreference(OnOffActivity.this, "jp.obtenor.app.cocoppa.home.homescreen_indicator_visibility", isChecked);
				ThemerPrefs.setDrawerReloadWorkspace(true);
			}
		});

		indicatorLayout = (SquareLayout) findViewById(R.id.indicator_color);
		indicatorLayout.setBackgroundColor(Settings.HomeScreenSettings.getIndicatorColor(this));

		// The picker learns which color it edits from the key_is_indicator argument.
		findViewById(R.id.indicator_color_option).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ColorPickerDialog mColorDialog = new ColorPickerDialog();
				Bundle args = new Bundle();
				args.putBoolean("key_is_indicator", true);
				mColorDialog.setArguments(args);
				mColorDialog.show(getFragmentManager(), "dialog");
			}
		});

		statusBarSwitch = (Switch) findViewById(R.id.statusbad_switch);
		statusBarSwitch.setSwitchTextAppearance(this, R.style.switchtextappearance);
		boolean statusBarChecked = Settings.NotificationBarSettings.isNotificationBarAutoColor(this);
		statusBarSwitch.setChecked(statusBarChecked);
		// The visibility is the inverse of the switch: a manual color row is offered only when
		// automatic coloring is off.
		findViewById(R.id.statusbar_color_option).setVisibility(statusBarChecked ? View.GONE : View.VISIBLE);
		// The initial setChecked runs before this listener is attached, so it cannot fire while
		// statusBarView is still null.
		statusBarSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the automatic theme color in the preview. Unchecked shows the
				// stored notification bar color and brings back the row for choosing it.
				if (isChecked) {
					findViewById(R.id.statusbar_color_option).setVisibility(View.GONE);
					statusBarView.setBackgroundColor(Settings.HomeScreenSettings.getAutoSimpleThemeColor(OnOffActivity.this));
				} else {
					findViewById(R.id.statusbar_color_option).setVisibility(View.VISIBLE);
					statusBarView.setBackgroundColor(Settings.NotificationBarSettings.getNotificationBarColor(OnOffActivity.this));
				}
				LauncherPrefs.putPreference(OnOffActivity.this, "jp.obtenor.app.cocoppa.home.notification_bar_auto_color", isChecked);
				ThemerPrefs.setDrawerReloadWorkspace(true);
			}
		});

		statusBarLayout = (SquareLayout) findViewById(R.id.statusbar_color);
		statusBarLayout.setBackgroundColor(Settings.HomeScreenSettings.getIndicatorColor(this));

		findViewById(R.id.statusbar_color_option).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ColorPickerDialog mColorDialog = new ColorPickerDialog();
				Bundle args = new Bundle();
				// Same picker as the indicator row, told by key_is_statusbar to edit the
				// status-bar color.
				args.putBoolean("key_is_statusbar", true);
				mColorDialog.setArguments(args);
				mColorDialog.show(getFragmentManager(), "dialog");
			}
		});

		statusBarView = findViewById(R.id.status_bar_view);
		// With transparency support, the status-bar preview, its margin and the switch row are
		// shown and the detail layout is hidden. Without it the reverse holds, and GONE removes
		// the unused rows from the layout.
		if (TransparencyHelper.isTransparencySupported(this)) {
			statusBarView.setVisibility(View.VISIBLE);
			findViewById(R.id.actionbar_margin_view).setVisibility(View.VISIBLE);
			findViewById(R.id.linearLayoutStatusbarDetail).setVisibility(View.INVISIBLE);
			findViewById(R.id.statusbadswitch).setVisibility(View.VISIBLE);
		} else {
			statusBarView.setVisibility(View.GONE);
			findViewById(R.id.actionbar_margin_view).setVisibility(View.GONE);
			findViewById(R.id.linearLayoutStatusbarDetail).setVisibility(View.VISIBLE);
			findViewById(R.id.statusbadswitch).setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt from the stored color so the preview shows the current value each time the
		// activity comes back to the foreground.
		indicatorDrawable = new ShapeDrawable(new OvalShape());
		indicatorDrawable.getPaint().setColor(Settings.HomeScreenSettings.getIndicatorColor(this));
		indicatorDrawable.setIntrinsicHeight(8);
		indicatorDrawable.setIntrinsicWidth(8);
		findViewById(R.id.indicator_preview).setBackground(indicatorDrawable);

		// Reads the switch, not the preference, so the preview matches what the screen currently
		// shows.
		if (statusBarSwitch.isChecked()) {
			statusBarView.setBackgroundColor(Settings.HomeScreenSettings.getAutoSimpleThemeColor(this));
		} else {
			statusBarView.setBackgroundColor(Settings.NotificationBarSettings.getNotificationBarColor(this));
		}

		statusBarLayout.setBackgroundColor(Settings.NotificationBarSettings.getNotificationBarColor(this));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
			// The action bar's Up button simply closes this screen.
			case android.R.id.home:
				finish();
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

}
