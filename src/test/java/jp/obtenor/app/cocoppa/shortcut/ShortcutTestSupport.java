package jp.obtenor.app.cocoppa.shortcut;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.etsy.android.grid.StaggeredGridView;

import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.store.StoreTestSupport;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** An app on the device to point shortcuts at, and the shortcut that the app asks the home screen for. */
public abstract class ShortcutTestSupport extends StoreTestSupport {

	private static final int ICON = 0x7f020001;

	/** The app keeps the device's app list for the life of its process: each test is a new one. */
	@Before
	public void forgetApps() {
		MyApplication.setShortcutItems(null);
	}

	/** An installed app with one launchable activity. */
	protected static void installApp(String label, String pkg, String cls) throws Exception {
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName main = new ComponentName(pkg, cls);
		pm.addActivityIfNotPresent(main);
		PackageInfo app = pm.getInternalMutablePackageInfo(pkg);
		app.applicationInfo.icon = ICON;
		for (ActivityInfo activity : app.activities) {
			activity.nonLocalizedLabel = label;
			activity.icon = ICON;
		}
		pm.addDrawableResolution(pkg, ICON, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap(Color.GREEN)));
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	/** Taps the app of this label in the app grid of the icon screen. */
	protected static void pickApp(StaggeredGridView grid, String label) {
		for (int i = grid.getHeaderViewsCount(); i < grid.getAdapter().getCount() - grid.getFooterViewsCount(); i++) {
			if (label.equals(((AppEntry) grid.getAdapter().getItem(i)).getLabel())) {
				grid.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no app " + label);
	}

	protected static Bitmap bitmap(int color) {
		Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	protected static Bitmap red() {
		return bitmap(Color.RED);
	}

	/**
	 * The label and intent of the shortcut requested last: from the app's own home screen when it
	 * is the default home (the INSTALL_SHORTCUT request it starts), else from the system's
	 * pinned-shortcut request.
	 */
	protected static Object[] requestedShortcut(Activity from) {
		Intent started;
		while ((started = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(started.getAction())) {
				return new Object[] {started.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
						started.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)};
			}
		}
		List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
		if (pinned.isEmpty()) {
			return null;
		}
		ShortcutInfo last = pinned.get(pinned.size() - 1);
		return new Object[] {last.getShortLabel().toString(), last.getIntent()};
	}
}
