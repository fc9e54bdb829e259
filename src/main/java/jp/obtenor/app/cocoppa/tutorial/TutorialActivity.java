/*
 * Hosts the four-page tutorial: a ViewPager fed by TutorialPagerAdapter, a row of page indicator
 * images, and a roughly 30 fps animation loop. The activity is its own Runnable. Each tick reposts
 * itself on the Handler and advances only the page view whose id matches the current item. At
 * startup it also requests a device key in the background; on success, applyTrialConfig records
 * the terminal and seeds trial counts. Page views are tracked at most once per activity instance.
 */
package jp.obtenor.app.cocoppa.tutorial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.TrialCounter;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.util.JsonUtil;

import org.jdeferred.android.AndroidDeferredManager;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialActivity extends Activity implements Runnable {

	ViewPager pager;
	TutorialPagerAdapter adapter;
	Handler handler = new Handler();

	/**
	 * Holds page-view names already sent, so swiping back and forth reports each page only once
	 * for the life of this activity.
	 */
	Set<String> trackedPages = new HashSet<String>();

	void trackPage(String pv) {
		if (!trackedPages.contains(pv)) {
			AppPrefs.trackPageView(pv);
			trackedPages.add(pv);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tutorial);

		this.pager = (ViewPager)findViewById(R.id.view_pager);
		final LinearLayout indicators = (LinearLayout)findViewById(R.id.indicator);

		((ImageView)indicators.getChildAt(0)).setImageResource(R.drawable.on);

		adapter = new TutorialPagerAdapter(this);
		this.pager.setAdapter(adapter);

		this.pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so page index 2 is reported as "pv_tutorial_3".
				trackPage("pv_tutorial_" + String.valueOf(position + 1));

				int childs = indicators.getChildCount();
				// Lights exactly the indicator at the selected index and dims all others, which
				// assumes one ImageView child per page in the same order.
				for(int i =0; i< childs;i++){
					if(position == i)
						((ImageView) indicators.getChildAt(i)).setImageResource(R.drawable.on);
					else
						((ImageView) indicators.getChildAt(i)).setImageResource(R.drawable.off);
				}
			}
		});

		// アニメーション
		this.handler.postDelayed(this, 33);

		trackPage("pv_tutorial_1");

		// buildDeviceKey runs through the manager. The done callback fires only if it returns
		// normally; a thrown exception rejects the promise and nothing in the trial config is
		// applied.
		new AndroidDeferredManager()
				.when(DeviceKeyCallable.create(this))
				.done(TrialConfigCallback.getInstance());
	}

	final String buildDeviceKey() throws Exception {
		// Sends the screen size as "widthxheight", for example "1080x1920", and returns whatever
		// checkResponse makes of the raw reply.
		String result = ApiClient2.initTerminal(
				MyApplication.getScreenWidth(this) + "x" + MyApplication.getScreenHeight(this));
		return ApiClient2.checkResponse(result);
	}

	static void applyTrialConfig(String result) {
		AppPrefs.markTerminalSuccess();
		AppPrefs.saveAppVersionCode();

		// Trial counts are only seeded while the icon count is negative, so values already stored
		// are never overwritten by later launches.
		if (TrialCounter.getTrialCount("icon") < 0) {
			try {
				JSONObject json = new JSONObject(JsonUtil.getResult(result));
				TrialCounter.setTrialCount("icon", json.getInt("trial_icon_count"));
				TrialCounter.setTrialCount("wp" , json.getInt("trial_wp_count"));
			} catch (JSONException e) {
				// The fallback sets both counts together. If "trial_icon_count" parses but
				// "trial_wp_count" is missing, icon still ends up at 3 and wp at 1.
				TrialCounter.setTrialCount("icon", 3);
				TrialCounter.setTrialCount("wp" , 1);
			}
		}
	}

	/**
	 * Left empty on purpose in effect: the back key does nothing, so the tutorial cannot be left
	 * this way.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void run() {
		// Reposting before the update keeps the loop running every 33 ms even when the current
		// page view is not found yet.
		this.handler.postDelayed(this, 33);
		// The lookup works because TutorialPagerAdapter gives each page view an id equal to its
		// position.
		TutorialPageView pageView = (TutorialPageView)this.pager.findViewById(this.pager.getCurrentItem());
		if (pageView != null) {
			pageView.update();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending callback stops the self-reposting loop; without it the Handler
		// would keep calling run on a destroyed activity.
		this.handler.removeCallbacks(this);
	}
}
