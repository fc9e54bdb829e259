/*
 * Answers yes/no questions about the device through the package manager and the activity manager.
 * The install and memory checks use the application-wide context from MyApplication, while the
 * scheme check uses the context the caller passes in.
 */
package jp.obtenor.app.cocoppa.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.MyApplication;

/**
 * Checks on the device: installed apps, handled schemes, memory.
 */
public class AppUtil {

    public static boolean isAppInstalled(String packageName) {
        try {
            // An unknown package name makes getPackageInfo throw NameNotFoundException, which is
            // turned into false.
            MyApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSchemeAvailable(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // True when at least one activity resolves ACTION_VIEW for the parsed url.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isLowMemory() {
        ActivityManager am = (ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Either the system's current low-memory state or a device classed as low-RAM counts.
        return info.lowMemory || am.isLowRamDevice();
    }
}
