/*
 * Shows three buttons, each tied to one companion app package, and lets the user either open that
 * app or get it. On every resume, refreshInstallStatus checks whether each package is installed
 * and writes a matching label and a tag of "installed" or "not_installed" on its button. onClick
 * reads that tag to choose between launching the app and opening its install page (a click URL for
 * one button, the market page for the other two). Analytics events are sent for two of the
 * buttons.
 */
package jp.obtenor.app.cocoppa.home;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;
import jp.obtenor.app.cocoppa.home.util.UriRouter;
import jp.obtenor.app.cocoppa.home.themestore.BaseStoreActivity;

public class CocoPPaAppsActivity extends BaseStoreActivity implements View.OnClickListener {

	/**
	 * Each button's tag is written only by refreshInstallStatus, and onClick compares it to
	 * "installed".
	 */
	private Button playButton;
	private Button potButton;
	private Button memoryButton;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cocoppa_apps);

		setTitleText(getString(R.string.category_cocoppa_apps));

		playButton = (Button)findViewById(R.id.btn_cocoppa_play);
		playButton.setOnClickListener(this);
		potButton = (Button)findViewById(R.id.btn_cocoppa_pot);
		potButton.setOnClickListener(this);
		memoryButton = (Button)findViewById(R.id.btn_cocoppa_memory);
		memoryButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Install state is re-checked on every resume, so the labels and tags are up to date after
		// the user returns from installing or removing an app.
		refreshInstallStatus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// super is not called and the menu is emptied, so this screen adds no options items.
		menu.clear();
		return true;
	}

	@Override
	public void onClick(View v) {
		((MyApplication)getApplication()).setSharedFlag(true);

		// Any tag other than "installed", including a null tag, takes the install branch below.
		if (v.getTag() != null && v.getTag().equals("installed")){
			if(v == playButton){
				AnalyticsTracker.sendEvent(this, "誘導関連", "CocoPPaPlay (Open)");
				IntentUtil.startAppByPackage(this, "com.unitedfun.prod.apollo");
			} else if (v == potButton) {
				AnalyticsTracker.sendEvent(this, "誘導関連", "CocoPPaPot (Open)");
				IntentUtil.startAppByPackage(this, "jp.obtenor.app.cocoppa_pot");
			} else if (v == memoryButton) {
				// No analytics event is sent for this button in either branch.
				IntentUtil.startAppByPackage(this, "jp.obtenor.app.kanahei.memory");
			}
		} else {
			if(v == playButton){
				AnalyticsTracker.sendEvent(this, "誘導関連", "CocoPPaPlay (Detail)");
				// For this button the install route opens a fixed click URL through UriRouter with
				// the "default" argument, not the market page.
				UriRouter.openUri(this, "default", "https://PUBLISHER_ID.api-03.com/serve?action=click&publisher_id=PUBLISHER_ID&site_id=SITE_ID&agency_id=184&my_campaign=CocoPPa_Android&my_site=CCPH_Apps");
			} else if (v == potButton) {
				AnalyticsTracker.sendEvent(this, "誘導関連", "CocoPPaPot (Detail)");
				IntentUtil.openMarketPage(this, "jp.obtenor.app.cocoppa_pot");
			} else if (v == memoryButton) {
				IntentUtil.openMarketPage(this, "jp.obtenor.app.kanahei.memory");
			}
		}
	}

	/**
	 * The label and the tag are always set together for each package, so the tag that onClick
	 * reads matches the text the user sees.
	 */
	private void refreshInstallStatus(){
		if(IntentUtil.isPackageInstalled(this, "com.unitedfun.prod.apollo")){
			playButton.setText(getString(R.string.start_app));
			playButton.setTag("installed");
		} else {
			playButton.setText(getString(R.string.install));
			playButton.setTag("not_installed");
		}

		if(IntentUtil.isPackageInstalled(this, "jp.obtenor.app.cocoppa_pot")){
			potButton.setText(getString(R.string.start_app));
			potButton.setTag("installed");
		} else {
			potButton.setText(getString(R.string.install));
			potButton.setTag("not_installed");
		}

		if(IntentUtil.isPackageInstalled(this, "jp.obtenor.app.kanahei.memory")){
			memoryButton.setText(getString(R.string.start_app));
			memoryButton.setTag("installed");
		} else {
			memoryButton.setText(getString(R.string.install));
			memoryButton.setTag("not_installed");
		}

	}

}
