/*
 * Thin wrappers around Build.VERSION.SDK_INT, plus a lookup of this app's versionCode.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.obtenor.app.cocoppa.home.log.AppLog;

public class VersionUtil {
	private static final String TAG = VersionUtil.class.getName();

	public static boolean isSdkAtLeast(int version) {
		return (getSdkVersion() >= version);
	}

	public static boolean isSdkEqual(int version) {
		return (getSdkVersion() == version);
	}

	public static int getSdkVersion() {
		return (Build.VERSION.SDK_INT);
	}

	public static int getVersionCode(Context context) {
		// Integer.MAX_VALUE is returned, and an error logged, when the package lookup fails, so a
		// failed lookup compares as newer than any real version.
		int result = Integer.MAX_VALUE;
		try {
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.error(TAG, "error", e);
		}
		return result;
	}
}
