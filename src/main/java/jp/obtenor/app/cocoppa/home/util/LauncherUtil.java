/*
 * Answers package and home-screen questions through the package manager: whether a package is
 * installed, its label and launch component, which app handles the home intent, and whether a
 * home-settings screen exists. Every method but isCocoppaDefaultHome uses the application
 * instance's package manager rather than the passed context. The three single-package lookups turn
 * failures into false, an empty string or null.
 */
package jp.obtenor.app.cocoppa.home.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.DebugLog;

public class LauncherUtil {


    public static final String[] launcherPackages = {
            "jp.obtenor.app.cocoppa",
            "com.unitedfun.prod.apollo",
            "jp.obtenor.app.cocoppa_pot",
            "com.gau.go.launcherex",
            "com.teslacoilsw.launcher",
            "com.apusapps.launcher",
            "com.campmobile.launcher",
            "com.buzzpia.aqua.launcher",
            "com.cfinc.launcher2",
            "com.google.android.launcher",
            "home.solo.launcher.free",
            "com.mycolorscreen.themer",
            "com.zeroteam.zerolauncher",
            "com.hola.launcher",
            "jp.co.a_tm.android.launcher",
            "com.anddoes.launcher",
            "org.adw.launcher"
    };

    public static boolean isAppInstalled(String packageName) {

        boolean installed;
        try {
            DebugLog.debug("isAppInstall","packageName="+packageName);
            // The returned ApplicationInfo is discarded; only whether NameNotFoundException is
            // thrown matters.
            MyApplication.getInstance().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isApolloInstalled() {
        return isAppInstalled("com.unitedfun.prod.apollo");
    }

    public static boolean isCocoppaDefaultHome(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When several home apps exist and none is set as default, this resolves to the system
        // chooser, whose package does not match, so the result is false.
        final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        final String currentHomePackage = resolveInfo.activityInfo.packageName;
        return currentHomePackage.equals("jp.obtenor.app.cocoppa");
    }


    public static String getAppLabel(Context context, String appPackageName) {
        String name = "";
        // A null or empty name returns the empty string without a package lookup.
        if (TextUtils.isEmpty(appPackageName)) {
            return name;
        }

        try {
            PackageManager packageManager = MyApplication.getInstance().getPackageManager();
            name = packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA).loadLabel(packageManager)
                    .toString();

        } catch (Exception e) {
            name = "";
        }
        return name;
    }

    public static ComponentName getLaunchComponent(Context context, String packageName) {
        ComponentName cmp = null;
        try {
            // getLaunchIntentForPackage gives null for packages without a launch activity; the
            // resulting exception is swallowed, so these packages, like unknown ones, yield null.
            cmp = MyApplication.getInstance().getPackageManager()
                    .getLaunchIntentForPackage(packageName).getComponent();
        } catch (Exception e) {
        }
        return cmp;
    }

    public static boolean isHomeSettingsAvailable() {
        List<ResolveInfo> rview = MyApplication.getInstance().getPackageManager().queryIntentActivities(new Intent(android.provider.Settings.ACTION_HOME_SETTINGS),
                PackageManager.GET_RESOLVED_FILTER);

        // Both must hold: at least one activity answers the home-settings intent, and the device
        // runs Lollipop or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && rview.size() > 0;
    }
}
