/*
 * Helpers about home-screen apps. isDefaultLauncher asks the PackageManager which activity answers
 * the home intent and checks whether it is this app's Launcher activity. LAUNCHERS is a fixed
 * table of other launcher packages, each held as a LauncherInfo record with a label and read and
 * write permission names.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import jp.obtenor.app.cocoppa.home.log.AppLog;

public class LauncherUtil {

	public static class LauncherInfo {
		public String label, packageName, readPermission, writePermission;

		public LauncherInfo(String label, String packageName, String readPermission, String writePermission) {
			this.label = label;
			this.packageName = packageName;
			this.readPermission = readPermission;
			this.writePermission = writePermission;
		}
	}

	public static boolean isDefaultLauncher(PackageManager pm) {

		boolean result = false;

		// Create the home screen intent
		final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);

		// Now, try to find a Activity or Intent handler for the base intent above in the resolver
		final ResolveInfo defaultLauncherInfo = pm.resolveActivity(homeIntent, 0);

		// With flags 0, resolveActivity gives the preferred home activity. A match from the
		// android system package, where the platform chooser lives when no default is set, counts
		// as not default.
		if (defaultLauncherInfo.activityInfo != null && !"android".equals(defaultLauncherInfo.activityInfo.packageName)) {
			AppLog.debug("OtherLauncherUtil", "isThemerDefault: " + defaultLauncherInfo.activityInfo.packageName + ", "
					+ defaultLauncherInfo.activityInfo.name);

			// Both the package and the exact activity class must match; any other activity of that
			// package leaves the result false.
			if (defaultLauncherInfo.activityInfo.packageName.equals("jp.obtenor.app.cocoppa")
					&& defaultLauncherInfo.activityInfo.name.equals("jp.obtenor.app.cocoppa.home.Launcher")) {

				result = true;
			}

		}

		return result;
	}

	/**
	 * Nine entries, each with a display label and permission names; some entries reuse another
	 * package's permission names rather than their own.
	 */
	public static LauncherInfo[] LAUNCHERS = { 
		new LauncherInfo("Apex Launcher", "com.anddoes.launcher", "com.anddoes.launcher.permission.READ_SETTINGS", "com.anddoes.launcher.permission.WRITE_SETTINGS"),
		new LauncherInfo("Nova Launcher", "com.teslacoilsw.launcher", "com.teslacoilsw.launcher.permission.READ_SETTINGS", "com.teslacoilsw.launcher.permission.WRITE_SETTINGS"),
		new LauncherInfo("ADW.Launcher", "org.adw.launcher", "org.adw.launcher.permission.READ_SETTINGS", "org.adw.launcher.permission.WRITE_SETTINGS"),
		new LauncherInfo("Native Launcher", "com.android.launcher", "com.android.launcher.permission.READ_SETTINGS", "com.android.launcher.permission.WRITE_SETTINGS"),
		new LauncherInfo("HTC Sense", "com.htc.launcher", "com.htc.launcher.permission.READ_SETTINGS", "com.htc.launcher.permission.WRITE_SETTINGS"),
		new LauncherInfo("Samsung Trebuchet", "com.cyanogenmod.trebuchet", "com.android.launcher.permission.READ_SETTINGS", "com.android.launcher.permission.WRITE_SETTINGS"),
		new LauncherInfo("Samsung TouchWiz", "com.sec.android.app.launcher", "com.android.launcher.permission.READ_SETTINGS", "com.android.launcher.permission.WRITE_SETTINGS"),
		new LauncherInfo("Huawei Launcher", "com.huawei.android.launcher", "com.huawei.android.launcher.permission.READ_SETTINGS", "com.huawei.android.launcher.permission.WRITE_SETTINGS"),
		new LauncherInfo("Google Now", "com.google.android.googlequicksearchbox", "com.google.android.launcher.permission.READ_SETTINGS", "com.google.android.launcher.permission.WRITE_SETTINGS")
	};
	
	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			LAUNCHERS[LAUNCHERS.length - 1] = new LauncherInfo("Google Now", "com.google.android.googlequicksearchbox", "com.google.android.launcher.permission.READ_SETTINGS", "com.google.android.launcher.permission.WRITE_SETTINGS");
		}
	}
}
