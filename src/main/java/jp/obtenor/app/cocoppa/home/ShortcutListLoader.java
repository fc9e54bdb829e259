/*
 * Loads, in the background, the mixed list of widget providers, add-on items and shortcut-creating
 * activities offered for picking, and reloads when the launcher observer reports operation 3.
 * onStartLoading registers this loader with the application's launcher observable and onReset
 * removes it, so updates arrive only between those two calls. The result is a List<Object> whose
 * entries can be what WidgetsFragment.loadProviders returns, HomeItem objects, ResolveInfo objects
 * or the string "other".
 */
package jp.obtenor.app.cocoppa.home;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.backup.ThemeRegistry;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.util.CachedLoader;

public class ShortcutListLoader extends CachedLoader implements Observer {
    private static final String TAG = ShortcutListLoader.class.getName();

	WidgetsFragment filter;

	@Override
	public Object loadInBackground() {
		return loadItems();
	}

	public ShortcutListLoader(Context context, WidgetsFragment filter) {
		super(context);
		this.filter = filter;
	}

	 @Override protected void onStartLoading() {
        super.onStartLoading();
        // The loader's context must be the MyApplication instance, otherwise this cast throws.
        MyApplication app = (MyApplication) getContext();
        if (app != null) {
            app.getLauncherObserver().addObserver(this);
        }
    }

	public List<Object> loadItems() {

		PackageManager packageManager = MyApplication.getInstance().getPackageManager();
		List<AppWidgetProviderInfo> widgetAndShortcuts = null;
		if (VersionUtil.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
			try {
				widgetAndShortcuts = AppWidgetManager.getInstance(MyApplication
						.getInstance()).getInstalledProviders();
			} catch (RuntimeException ex) {
				// A failure while querying the installed providers makes the whole load return
				// null instead of a partial list.
				return null;
			}
		}

		// Create actual list of widgets
		List<Object> widgetsAndShortcutsActual;
		if (widgetAndShortcuts != null) {
			widgetsAndShortcutsActual = filter.loadProviders(widgetAndShortcuts, false);
		} else {
			// Below Jelly Bean no providers are queried, and the list starts with the single
			// string entry "other".
			widgetsAndShortcutsActual = new ArrayList<Object>();
			widgetsAndShortcutsActual.add("other");
		}

        if (! ThemerPrefs.isProductMode()) {
            // アドオンウィジェット
            Collection<HomeItem> items = ThemeRegistry.createItemList();
            widgetsAndShortcutsActual.addAll(items);
        }

		// Shortcut activities are added and the list is sorted only on Jelly Bean and later, so
		// older devices get an unsorted list.
		if (VersionUtil.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
			List<ResolveInfo> shortcuts = packageManager
					.queryIntentActivities(new Intent(
							Intent.ACTION_CREATE_SHORTCUT), 0);
			widgetsAndShortcutsActual.addAll(shortcuts);
			Collections.sort(widgetsAndShortcutsActual,
					new AppComparators.TitleComparator(packageManager));

		}
		return widgetsAndShortcutsActual;
	}

    @Override
    public void update(Observable observable, Object data) {
        // data must be an Integer; any value other than 3 is ignored.
        final int operation = (Integer)data;
        if (operation == 3) {
            AppLog.debug(TAG, "update for " + operation);
            onContentChanged();
        }
    }

    @Override protected void onReset() {
        super.onReset();
        MyApplication app = (MyApplication) getContext();
        if (app != null) {
            app.getLauncherObserver().deleteObserver(this);
        }
    }


}
