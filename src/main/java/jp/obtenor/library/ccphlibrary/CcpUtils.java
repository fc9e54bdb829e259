package jp.obtenor.library.ccphlibrary;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;

/**
 * What the library knows of its host app: its name (the last part of its package) and the
 * member signed in there.
 */
public class CcpUtils {

    public static String getAppName() {
        String pkg = MyApplication.getContext().getPackageName();
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    public static boolean isLoggedIn() {
        return UserPrefs.isLoggedIn();
    }

    /** A member account exists on this device. */
    public static boolean isRegistered() {
        return UserPrefs.isLoggedIn() && UserPrefs.getUserId() > 0;
    }

    public static long getUserId() {
        return UserPrefs.getUserId();
    }
}
