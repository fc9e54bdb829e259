/*
 * Hosts a swipeable picker whose pages let the user choose a themer action, an installed app or a
 * shortcut, and hands the choice back to the caller as this activity's result. The optional "mode"
 * extra decides the pages: "nothemeractions" gives two (apps, shortcuts) and hides the title
 * indicator, while any other value gives three, with themer actions first. Shortcut picking takes
 * two steps through onActivityResult: request 7 picks a shortcut-creating activity, request 1
 * receives its shortcut, and buildShortcut wraps that shortcut in an intent addressed to the
 * launcher. Clearing returns RESULT_OK with no data, and back returns RESULT_CANCELED.
 */
package jp.obtenor.app.cocoppa.home.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.viewpagerindicator.TitlePageIndicator;

import jp.obtenor.app.ccplcommon.R;

public class HotspotBrowseActivity extends FragmentActivity {

	protected Context appContext;
	private ViewPager pager;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Empty by default, which selects the three-page layout.
	 */
	private String mode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before anything else, so the adapter built below and every getItem, getPageTitle
		// and getCount call see the final mode.
		if(getIntent().hasExtra("mode")) {
			mode = getIntent().getStringExtra("mode");
		}
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android only accepts window feature requests
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_action_activity);

		appContext = getApplicationContext();
		pager = (ViewPager) findViewById(R.id.view_pager);
		pagerAdapter = createAdapter();
		pager.setAdapter(pagerAdapter);

		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setSelectedColor(getResources().getColor(R.color.black));

		if(mode.equals("nothemeractions")) {
			indicator.setVisibility(View.GONE);
		}
		
		
		findViewById(R.id.choose_action_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_OK with no data, which the caller can tell apart from a cancel and from a
				// picked item that carries an intent.
				setResult(RESULT_OK, null);
				finish();
			}
		});
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.account_header).findViewById(R.id.back_action_barLL);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setting a result, so the caller receives Android's default
				// RESULT_CANCELED.
				finish();
			}
		});
		
	}

	protected FragmentPagerAdapter createAdapter() {
		return new HotspotPagerAdapter(getSupportFragmentManager());
	}

	/**
	 * Called by ShortcutListFragment on a tap. It asks the system chooser for an activity that
	 * handles ACTION_CREATE_SHORTCUT, and the chosen component comes back to onActivityResult
	 * under request code 7.
	 */
	public void pickShortcut() {
		String title = getString(R.string.select_shortcut);

		Bundle extras = new Bundle();

		// Create shortcut picker intent.
		Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
		Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		pickIntent.putExtra(Intent.EXTRA_INTENT, shortcutIntent);
		pickIntent.putExtra(Intent.EXTRA_TITLE, title);

		startActivityForResult(pickIntent, 7);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result from either step is dropped and this activity stays open.
		if (resultCode == RESULT_OK) {
			if (requestCode == 7) {
				// The picker's result is an intent for the chosen shortcut creator. Starting it
				// lets that app build its shortcut, which comes back under request code 1.
				startActivityForResult(data, 1);
			} else if (requestCode == 1) {
				setResult(RESULT_OK, buildShortcut(data));
				finish();
			}
		}
	}

	/**
	 * Expects data to hold EXTRA_SHORTCUT_INTENT and EXTRA_SHORTCUT_NAME, as a shortcut creator
	 * returns them. The inner intent is flattened with toUri(0) into a string extra, and the
	 * wrapper is addressed to the launcher's Launcher component.
	 */
	private Intent buildShortcut(Intent data) {
		final Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

		Intent shortcut = new Intent();

		// Appending the current time in milliseconds gives each built shortcut its own action. For
		// example, two shortcuts built one second apart differ by 1000 in the suffix.
		String uniqueAction = "jp.obtenor.app.cocoppa.home.ACTION_SHORTCUT" + System.currentTimeMillis();

		shortcut.setAction(uniqueAction);
		shortcut.setComponent(new ComponentName("jp.obtenor.app.cocoppa", "jp.obtenor.app.cocoppa.home.Launcher"));

		shortcut.putExtra("jp.obtenor.app.cocoppa.home.EXTRA_SHORTCUT_ACTION", intent.toUri(0));
		shortcut.putExtra("HOTSPOT_APP_NAME", name);
		// Both name extras carry the same shortcut name.
		shortcut.putExtra("HOTSPOT_APP_DISPLAY_NAME", name);

		return shortcut;
	}

	/**
	 * Maps pager positions to fragments according to mode. Each fragment is created on first
	 * request and kept in its field, so later getItem calls for that page return the same
	 * instance.
	 */
	private class HotspotPagerAdapter extends FragmentPagerAdapter {

		private Fragment appFragment = null;
		private Fragment shortcutFragment = null;
		private Fragment themerFragment = null;

		public HotspotPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if(mode.equals("nothemeractions")) {
				switch (position) {
				case 0:
					if (appFragment == null)
						appFragment = new AppListFragment();
					return appFragment;
				case 1:
					if (shortcutFragment == null)
						shortcutFragment = new ShortcutListFragment();
					return shortcutFragment;
				}
			} else {
				switch (position) {
				case 0:
					if (themerFragment == null)
						themerFragment = new ThemerActionFragment();
					return themerFragment;
				case 1:
					if (appFragment == null)
						appFragment = new AppListFragment();
					return appFragment;
				case 2:
					if (shortcutFragment == null)
						shortcutFragment = new ShortcutListFragment();
					return shortcutFragment;
				}
			}
			// Reached only for a position beyond the current mode's page count.
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if(mode.equals("nothemeractions")) {
				switch (position) {
				case 0:
					return AppListFragment.getTitle(appContext);
				case 1:
					return ShortcutListFragment.getTitle(appContext);
				}
			} else {
				switch (position) {
				case 0:
					return ThemerActionFragment.getTitle(appContext);
				case 1:
					return AppListFragment.getTitle(appContext);
				case 2:
					return ShortcutListFragment.getTitle(appContext);
				}
			}
			// The same fallback as getItem for positions beyond the page count.
			return "";
		}

		@Override
		public int getCount() {
			if(mode.equals("nothemeractions")) {
				return 2;
			} else {
				return 3;
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Sets RESULT_CANCELED explicitly before the default back handling finishes the activity.
		setResult(RESULT_CANCELED, null);
		super.onBackPressed();
	}
	
}
