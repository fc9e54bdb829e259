package jp.obtenor.app.cocoppa.home;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Puts shortcuts that other apps ask for on the home screen: the old INSTALL_SHORTCUT broadcast
 * (its intent, name and icon extras) and, from Android O, pinned shortcuts. A pinned shortcut is
 * stored as an intent with the PINNED_SHORTCUT category and its id and package as extras, which
 * ShortcutInfo2.readPinnedShortcut reads back.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {

    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String CATEGORY_PINNED_SHORTCUT = "jp.obtenor.app.cocoppa.home.intent.category.PINNED_SHORTCUT";
    public static final String EXTRA_PINNED_SHORTCUT_ID = "jp.obtenor.app.cocoppa.home.intent.extra.PINNED_SHORTCUT_ID";
    public static final String EXTRA_PINNED_SHORTCUT_PACKAGENAME = "jp.obtenor.app.cocoppa.home.intent.extra.PINNED_SHORTCUT_PACKAGENAME";

    @Override
    public void onReceive(Context context, Intent data) {
        if (ACTION_INSTALL_SHORTCUT.equals(data.getAction())) {
            processIntent(context, data);
        }
    }

    /** Adds the shortcut described by the request's extras; false when it has no intent or no room. */
    public static boolean processIntent(Context context, Intent data) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return false;
        }
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        return LauncherModel.addShortcut(context, name, intent, icon);
    }

    /** Adds a pinned shortcut; false when there is no room. */
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean addShortcut(Context context, ShortcutInfo info) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(CATEGORY_PINNED_SHORTCUT);
        intent.setPackage(info.getPackage());
        intent.putExtra(EXTRA_PINNED_SHORTCUT_ID, info.getId());
        intent.putExtra(EXTRA_PINNED_SHORTCUT_PACKAGENAME, info.getPackage());
        Bitmap icon = null;
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        Drawable d = launcherApps.getShortcutIconDrawable(info, context.getResources().getDisplayMetrics().densityDpi);
        if (d != null) {
            icon = Utilities.drawIconToBitmap(d, context);
        }
        CharSequence label = info.getShortLabel();
        return LauncherModel.addShortcut(context, label != null ? label.toString() : "", intent, icon);
    }
}
