/*
 * Decides once per process whether the status bar can be transparent and whether it is transparent
 * by default. The first call to any static getter builds the singleton. Its constructor looks for
 * a vendor flag, then combines it with the SDK level and the notification bar preference. Later
 * calls return the stored static values unchanged.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;

public class TransparencyHelper {
	private static final String TAG = TransparencyHelper.class.getName();
	
	private static int transparencyFlag = 0;
	private static boolean defaultTransparency = true;

	private static TransparencyHelper instance = null;

	private TransparencyHelper(Context context) {
		// detect
		detectSystemFlag(context);
		// resolve transparency
		resolveTransparency(context);
	}
	
	private void detectSystemFlag(Context context){
		String flag = null;
		// check touchwiz
		PackageManager pm = context.getPackageManager();
		String[] libraries = pm.getSystemSharedLibraryNames();
		if (libraries != null) {
			int count = libraries.length;
			for (int i = 0 ; i < count; ++i) {
				// The reflective lookup runs only when a system shared library has this exact
				// name; otherwise the flag stays 0.
				if (libraries[i].equals("touchwiz")) {
					flag = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
					break;
				}
			}
		}
		// detect finally
		if (flag != null) {
			try {
				// Reads a public static field of View by reflection; a missing or non-int field,
				// or any exception, leaves the flag at 0.
				Field field = View.class.getField(flag);
				if (field.getType() == int.class) {
					transparencyFlag = field.getInt(null);
				}
			} catch(Exception e) {
				// do nothing
			}
		}
	}
	
	private void resolveTransparency(Context context) {
		// Transparency is supported on KitKat and later, or on exactly API 18 when a vendor flag
		// was found. Supported devices default to transparent only when the notification bar
		// setting says hidden; all other devices get false.
		if (VersionUtil.isSdkAtLeast(Build.VERSION_CODES.KITKAT) ||
				(VersionUtil.isSdkEqual(Build.VERSION_CODES.JELLY_BEAN_MR2) && transparencyFlag != 0)) {
			if (LauncherPrefs.Settings.NotificationBarSettings.isNotificationBarVisible(context)) {
				defaultTransparency = false;
			} else {
				defaultTransparency = true;
			}
		} else {
			defaultTransparency = false;
		}
	}

	public static boolean getDefaultTransparency(Context context) {
		if (instance == null) {
			instance = new TransparencyHelper(context);
		}
		AppLog.debug(TAG, "getDefaultTransparency "+defaultTransparency);
		return defaultTransparency;
	}
	
	public static int getTransparencyFlag(Context context) {
		if (instance == null) {
			instance = new TransparencyHelper(context);
		}
		return transparencyFlag;
	}
	
	public static boolean isTransparencySupported(Context context) {
		if (instance == null) {
			instance = new TransparencyHelper(context);
		}
		return VersionUtil.isSdkAtLeast(Build.VERSION_CODES.KITKAT) ||
				(VersionUtil.isSdkEqual(Build.VERSION_CODES.JELLY_BEAN_MR2) && transparencyFlag != 0);
	}
	
}
