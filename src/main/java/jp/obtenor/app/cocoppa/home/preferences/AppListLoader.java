/*
 * On a background load, queries the launcher activities, sorts them by label and wraps each one in
 * an AppEntry.
 */
package jp.obtenor.app.cocoppa.home.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;

/**
 * Loads the launchable apps, sorted by label, each marked selected when its badge is enabled in
 * ThemerPrefs. Delivers an ArrayList of AppEntry.
 */
public class AppListLoader extends AsyncTaskLoader<Object> {

	public AppListLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		// Every start of the loader loads again; no earlier result is kept.
		forceLoad();
	}

	@Override
	public Object loadInBackground() {
		final PackageManager pm = getContext().getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> infos = pm.queryIntentActivities(main, 0);
		Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));
		ArrayList<String> enabled = ThemerPrefs.getBadgeEnabledApps();
		ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
		for (ResolveInfo info : infos) {
			AppEntry entry = new AppEntry();
			entry.resolveInfo = info;
			// Matched by package name, so all launcher activities of one package share the same
			// selected state.
			entry.selected = enabled.contains(info.activityInfo.packageName);
			// The index in this sorted list, 0 for the first app.
			entry.position = entries.size();
			entries.add(entry);
		}
		return entries;
	}
}
