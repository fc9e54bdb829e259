/*
 * Keeps an in-memory map from "package@@label" to the last launch time, and notifies local
 * listeners when launched packages change. loadLastUsedTimes seeds the map from the stored recent
 * apps. onAppLaunched updates the map, broadcasts the launched packages while the screen is on,
 * and forwards the intent to UsageStore for counting.
 */
package jp.obtenor.app.cocoppa.home.session;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import jp.obtenor.app.cocoppa.home.log.AppLog;

public class UsageTracker {
	private static UsageTracker instance;
	private Context context;
	private final PowerManager powerManager;
	
    /**
     * Keyed by package name, "@@" and activity label; entries loaded from the store and entries
     * set on launch use the same format.
     */
    private HashMap<String, Long> lastUsed = new HashMap<String, Long>();
	/**
	 * Packages launched while the screen was off, sent out with the next launch that happens while
	 * the screen is on.
	 */
	private HashSet<String> screenOffPackages = new HashSet<String>();

	public UsageTracker(Context c) {
		this.context = c;
		this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
	}
	/**
	 * Created lazily; the first caller's context is kept.
	 */
	public static UsageTracker getInstance(Context c) {
		if (instance == null) {
			instance = new UsageTracker(c);
		}
		return instance;
	}
	 public void loadLastUsedTimes() {
    	ArrayList<ShortcutEntry> recentAppsList = UsageStore.getInstance(context).getRecentApps(Integer.MAX_VALUE);
    	if(recentAppsList != null && !recentAppsList.isEmpty()) {
    		for(ShortcutEntry entry : recentAppsList) {
    			// The value stored as the last-used time is whatever getTimestamp returns for
    			// the entry.
    			this.lastUsed.put(entry.getPackageName() +"@@"+entry.getTitle(), entry.getTimestamp());
    		}
    	}
    }
	public long getLastUsedTime(String packageName,String title) {
        Long lastUsedTime = this.lastUsed.get(new String(packageName+"@@"+title));
		// A pair with no recorded time returns 1, not 0.
		long result = lastUsedTime != null ? lastUsedTime.longValue() : 1L;
		
		AppLog.debug("AppUsageProvider", "getLastUsedTime :" +result+"; with package:" + packageName);
		return result;
	}
	private void broadcastUpdate(String[] packages) {
		Intent intent = new Intent("jp.obtenor.app.cocoppa.home.MSG_LASTUSEDTIME_UPDATE");
		intent.putExtra("packages",packages);
		LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
	}
	public void onAppLaunched(Intent intent) {
		if(intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)){
			PackageManager packageManager = context.getPackageManager();
			// Any failure, such as an unknown component, is swallowed; steps already done before
			// it stay done.
			try {
				ActivityInfo info = packageManager.getActivityInfo(intent.getComponent(), 0);
				String app_title = info.loadLabel(packageManager).toString();
				Long nowtime = Long.valueOf(System.currentTimeMillis());
				this.lastUsed.put(new StringBuilder().append(info.packageName).append("@@").append(app_title).toString(), nowtime);
				// With the screen on, this package and any collected while the screen was off go
				// out in one broadcast, and the set is emptied. With the screen off, the package
				// only waits in the set.
				if(powerManager.isScreenOn()) {
					screenOffPackages.add(info.packageName);
					broadcastUpdate(screenOffPackages.toArray(new String[screenOffPackages.size()]));
					screenOffPackages.clear();
				} else {
					screenOffPackages.add(info.packageName);
				}
				// For recording mostused
				UsageStore ac=UsageStore.getInstance(context);
		    	ac.recordUsage(intent);
			} catch (Exception e) {

			}
			
		} 
	}


}
