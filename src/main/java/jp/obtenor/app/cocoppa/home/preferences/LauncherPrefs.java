/*
 * Reads and writes launcher settings in one SharedPreferences file. Getters are grouped by screen
 * into static nested classes, and each returns a fixed default when its key was never written.
 * Several getters work out sizes from resources or the display. Keys all start with the prefix P,
 * so a writer must use the full prefixed key for a getter to see the value.
 */
package jp.obtenor.app.cocoppa.home.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

import jp.obtenor.app.cocoppa.R;

/**
 * The home screen's settings, kept in one preferences file that the settings screens write
 * (putPreference, or an editor on the same file) and the home screen reads.
 */
public class LauncherPrefs {

    /**
     * Every reader and writer goes through getPrefs with this name, so changing it loses all saved
     * settings.
     */
    public static final String PREFS_NAME = "jp.obtenor.app.cocoppa.home_launcher_settings_preferences";
    private static final String P = "jp.obtenor.app.cocoppa.home.";

    public static SharedPreferences getPrefs(Context context) {
        // MODE_MULTI_PROCESS makes the platform check the file for changes on disk, so a value
        // written in another process is seen on a later getSharedPreferences call.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static void putPreference(Context context, String key, int value) {
        // commit writes synchronously on the calling thread, and its boolean result is not passed
        // on to the caller.
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void putPreference(Context context, String key, float value) {
        getPrefs(context).edit().putFloat(key, value).commit();
    }

    public static void putPreference(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static void putPreference(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static class Settings {

        public static class HomeScreenSettings {

            public static int getNumHomeScreens(Context context) {
                // A default applies only while its key is absent; a stored value, even 0, is
                // returned as it is.
                return getPrefs(context).getInt(P + "num_home_screens", 3);
            }

            /** The default screen, counted from 1. */
            public static int getHomeScreenDefault(Context context) {
                // Counted from 1, so the default of 1 is the first of the getNumHomeScreens
                // screens, of which there are 3 unless set.
                return getPrefs(context).getInt(P + "home_screen_default", 1);
            }

            public static boolean isWallpaperMultiMode(Context context) {
                return getPrefs(context).getBoolean(P + "wallpaper_multi_mode", true);
            }

            public static boolean isWallpaperScrolling(Context context) {
                return getPrefs(context).getBoolean(P + "wallpaper_scrolling", true);
            }

            public static String getWallpaperTransition(Context context) {
                return getPrefs(context).getString(P + "wallpaper_transistion", "slide");
            }

            public static boolean isHomescreenIndicatorVisible(Context context) {
                return getPrefs(context).getBoolean(P + "homescreen_indicator_visibility", true);
            }

            public static int getIndicatorColor(Context context) {
                return getPrefs(context).getInt(P + "indicator_color", Color.WHITE);
            }

            public static int getAutoSimpleThemeColor(Context context) {
                return getPrefs(context).getInt(P + "auto_simple_theme_color", Color.BLACK);
            }

            public static boolean isGeneralSearch(Context context) {
                return getPrefs(context).getBoolean(P + "general_search", false);
            }

            /** Width in pixels that the home screen's pages take. */
            public static int getAvailableX(Context context) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // The shorter display side, so the value is the same in both orientations: a
                // 1080x1920 screen gives 1080 whichever way it is turned.
                return Math.min(dm.widthPixels, dm.heightPixels);
            }

            /** Height in pixels that the home screen's pages take. */
            public static int getAvailableY(Context context) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // The longer display side, 1920 for that same screen, again whatever the
                // orientation.
                return Math.max(dm.widthPixels, dm.heightPixels);
            }

            public static int getIconTextColor(Context context) {
                return getPrefs(context).getInt(P + "icon_text_color", Color.WHITE);
            }

            public static int getIconTextColorDrawer(Context context) {
                return getPrefs(context).getInt(P + "icon_text_color_drawer", Color.WHITE);
            }

            /** The icon size in pixels, from the stored choice 1 (small) to 3 (large). */
            public static int getIconDimension(Context context) {
                // The home screen uses the pair icon_size_dialog_4 and icon_size_dialog; with no
                // stored choice, 2 picks the midpoint between them.
                return iconSize(context.getResources(), getPrefs(context).getInt(P + "icon_size", 2),
                        R.dimen.icon_size_dialog_4, R.dimen.icon_size_dialog);
            }

            public static int getIconDimensionDrawer(Context context) {
                // The drawer reads its own key and its own dimension pair, so the drawer and home
                // screen sizes are set apart from each other.
                return iconSize(context.getResources(), getPrefs(context).getInt(P + "icon_size_drawer", 2),
                        R.dimen.icon_size_dialog_5, R.dimen.icon_size_dialog_2);
            }

            private static int iconSize(Resources res, int choice, int small, int large) {
                int s = res.getDimensionPixelSize(small);
                int l = res.getDimensionPixelSize(large);
                // Choice 1 gives small, 3 gives large, and any other value, not only 2, gives
                // their integer mean: 48 and 73 pixels give 60.
                return choice == 1 ? s : choice == 3 ? l : (s + l) / 2;
            }

            /** The label size in pixels, as saved by the text size dialog. */
            public static float getIconTextSize(Context context) {
                // The stored value is in pixels; when none is stored, the mean of two dialog text
                // dimensions is used instead.
                return getPrefs(context).getFloat(P + "icon_text_size", mediumText(context));
            }

            public static float getIconTextSizeDrawer(Context context) {
                return getPrefs(context).getFloat(P + "icon_text_size_drawer", mediumText(context));
            }

            private static float mediumText(Context context) {
                Resources res = context.getResources();
                // getDimension keeps fractions, so 20.0 and 25.0 give 22.5 with no rounding.
                return (res.getDimension(R.dimen.text_size_dialog) + res.getDimension(R.dimen.text_size_dialog_2)) / 2;
            }
        }

        public static class NotificationBarSettings {

            public static boolean isNotificationBarVisible(Context context) {
                return getPrefs(context).getBoolean(P + "notification_bar_visibility", true);
            }

            public static boolean isNotificationBarAutoColor(Context context) {
                return getPrefs(context).getBoolean(P + "notification_bar_auto_color", false);
            }

            public static int getNotificationBarColor(Context context) {
                return getPrefs(context).getInt(P + "notification_bar_color", Color.BLACK);
            }
        }

        /**
         * Has no members of its own; the static getters it inherits read the same notification bar
         * keys.
         */
        public static class StatusBarSettings extends NotificationBarSettings {
        }

        public static class BadgeSettings {

            public static int getBadgeShape(Context context) {
                // Shape and position are stored as plain ints with 0 as the default; what each
                // number means lies with the code that draws badges.
                return getPrefs(context).getInt(P + "badge_shape", 0);
            }

            public static int getBadgePosition(Context context) {
                return getPrefs(context).getInt(P + "badge_position", 0);
            }

            public static int getBadgeBgColor(Context context) {
                return getPrefs(context).getInt(P + "badge_bg_color", Color.RED);
            }

            public static int getBadgeTextColor(Context context) {
                return getPrefs(context).getInt(P + "badge_text_color", Color.WHITE);
            }

            public static int getBadgeBorderColor(Context context) {
                return getPrefs(context).getInt(P + "badge_border_color", Color.WHITE);
            }

            public static int getBadgeBorderWidth(Context context) {
                return getPrefs(context).getInt(P + "badge_border_width", 1);
            }
        }
    }
}
