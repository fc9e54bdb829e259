package jp.obtenor.app.cocoppa.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import jp.obtenor.app.ccplcommon.R;
import jp.obtenor.app.cocoppa.home.IntentUtil.LaunchEntry;
import jp.obtenor.app.cocoppa.home.log.AppLog;

/**
 * Shared preferences that are global to the Themer.
 *
 */
public class ThemerPrefs {
    private static final String TAG = "ThemerSharedPreferences";
	private static Context appContext;

    /**
     * Widget ids handed out by addWidget during this process. The list is never persisted and
     * never shrinks.
     */
    private static ArrayList<Integer> usedWidgetIds = new ArrayList<Integer>();

    /**
     * The pref key for cocoppa home.
     */
    public static final String THEMER_DEFAULT_GMAIL_ACCOUNT = "themer_default_gmail_account";
    /**
     * The pref key for cocoppa home.
     */
    public static final String THEMER_DEFAULT_GMAIL_LABEL = "themer_default_gmail_label";
    /**
     * The pref key for cocoppa home.
     */
    public static final String THEMER_API_SCREEN_WIDTH = "themer_api_screen_width";
    /**
     * The pref key for cocoppa home.
     */
    public static final String THEMER_API_SCREEN_HEIGHT = "themer_api_screen_height";
    /**
     * The pref key for cocoppa home.
     */
    public static final String THEMER_DONE_SPLASH = "themer_done_splash";
    /**
     * The pref key for cocoppa home.
     */
    public static final String THEMER_NEVER_SHOW_AUTO_SHARE = "themer_never_show_auto_share";
    /**
     * The pref key for cocoppa home.
     */
    public static final String THEMER_APP_VERSION_CODE = "themer_app_version_code";

    /**
     * The pref key for cocoppa home.
     */
    public static final String THEMER_APP_DISCOVERY_PLAY_STORE_SENT = "play_store_sent";

    /**
     * A gesture label with this exact text is treated as "no gesture" by setGestureAction, and the
     * slot is cleared.
     */
    public static final String THEMER_GESTURE_DEFAULT_VALUE = "No action";

    public static final String THEMER_WIDGETS = "themer_widgets";

    public static final String THEMER_USER_WIDGETS = "user_widgets";

    public static final String THEMER_SWIPEUP_ICON = "themer_swipeup_icon";

    static final String KEY_SHOW_DEFAULT_DIALOG = "key_show_default_dialog";
    static final String KEY_SHOWN_LAUNCHER_SETTING_PUSH = "key_shown_launcher_setting_push";
    static final String KEY_SEEN_LAUNCHER_SETTING = "key_seen_launcher_setting";

    private static final String KEY_BADGE_HOME_FLG = "homescreen_badge_status";
    private static final String KEY_BADGE_FOLDER_FLG = "appdrawer_badge_status";
    private static final String KEY_BADGE_GESTURE = "apps_badge_enabled";
    private static final String KEY_NOTIFICATION_BAR = "key_notification_bar";
    private static final String KEY_BADGE_MENU_LAUNCHER_SETTING = "key_badge_flg_menu_launcher_setting";

    private static final String KEY_STORE_DL_COUNT = "key_store_dl_count";

    private static final String KEY_ADD_SHORTCUT_DIALOG = "key_add_shortcut_dialog";
    static final String KEY_SHOW_DEFAULT_DIALOG_FOR_APPLY = "key_is_show_default_dialog_for_apply";
    static final String KEY_FIRST_LAUNCH_TIME = "key_first_launch_time";
    static final String KEY_LAST_DEFAULT_DIALOG_TIME = "key_last_time_default_dialog_for_apply";

    private static final String KEY_ALLOW_POPUP_ICON_UPDATE_COMPLETED = "key_allow_popup_icon_update_completed";

    private static final String KEY_ALLOW_POPUP_ICON_UPDATE_GESTURE_SETTING = "key_allow_popup_gesture_Setting_completed";

    private static final String KEY_DOWNLOAD_SOMEHING = "key_download_something_flg";

    private static final String KEY_DOWNLOAD_DONE = "key_download_done";

    private static final String KEY_BUY_DONE = "key_buy_done";

    private static final String KEY_WALLPAPER_CHANGE_TIME = "key_wallpaper_change_time";
    private static final String KEY_NEED_WALLPAPER_RELOAD = "key_need_wallpaper_reload";

    private static final String KEY_MOVE_LAST_SCREEN = "key_is_move_last_screen";

    private static final String KEY_IS_REVIEW = "key_is_review";

    private static final String KEY_REFERRER = "key_referrer";
    private static final String KEY_SUB_REFERRER = "key_sub_referrer";
    private static final String KEY_CONTENT_REFERRER = "key_content_referrer";

    public static void setContext(Context context) {
    	appContext = context;
    }

    public static String getPrefsName() {
        return "jp.obtenor.app.cocoppa.home.prefs";
    }

    public static String getDiscoveryPrefsName() {
        // For example, this gives "jp.obtenor.app.cocoppa.home.prefs.themer_app_discovery".
        return getPrefsName() + ".themer_app_discovery";
    }

    public static String getWidgetsPrefsName() {
        return getPrefsName() + "." + THEMER_WIDGETS;
    }

    static String getUserWidgetsPrefsName() {
        // For example, this gives "jp.obtenor.app.cocoppa.home.prefs.themer_user_widgets".
        return getPrefsName() + ".themer_" + THEMER_USER_WIDGETS;
    }

    static String getSwipeupPrefsName() {
        // For example, this gives "jp.obtenor.app.cocoppa.home.prefs.themer_swipeup_icon_gestures".
        return getPrefsName() + "." + THEMER_SWIPEUP_ICON + "_gestures";
    }


    public static SharedPreferences getPrefs() {
        // setContext must have been called before any getter here, or appContext is null and this
        // call throws. Every file is opened with MODE_MULTI_PROCESS.
        return appContext.getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences getDiscoveryPrefs() {
        return appContext.getSharedPreferences(ThemerPrefs.getDiscoveryPrefsName(), Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences getWidgetsPrefs() {
        return appContext.getSharedPreferences(ThemerPrefs.getWidgetsPrefsName(), Context.MODE_MULTI_PROCESS);
    }

    static SharedPreferences getUserWidgetsPrefs() {
        return appContext.getSharedPreferences(ThemerPrefs.getUserWidgetsPrefsName(), Context.MODE_MULTI_PROCESS);
    }

    static SharedPreferences getSwipeupPrefs() {
        return appContext.getSharedPreferences(ThemerPrefs.getSwipeupPrefsName(), Context.MODE_MULTI_PROCESS);
    }
    
	/**
	 * This method saves the data
	 * @param key  Key of parameter
	 * @param intent  Intent of parameter
	 */
    public static void saveAction(String key, Intent intent) {
        SharedPreferences.Editor editor = getPrefs().edit();

        // A null intent deletes the key instead of storing an empty value.
        if (intent == null) {
            editor.remove(key);
        } else {
            // Stored with flags 0. getActionKeysFor and removeActionsFor parse with the same
            // flags.
            editor.putString(key, intent.toUri(0));
        }

        editor.commit();
    }

	/**
	 * This method gets the specified stored value for pref_name
	 * @param pref_name  Key of parameter
	 * @return value 
	 */
    public static String getStringValue(String pref_name){
		// Returns "" when the key is absent.
		return getPrefs().getString(pref_name, "");
    }

	/**
	 * This method returns the action keys whose intent targets the given component
	 * @param componentName  Component name
	 * @return List array
	 */
    public static ArrayList<String> getActionKeysFor(ComponentName componentName) {
        ArrayList<String> keys = new ArrayList<String>();

        final SharedPreferences prefs = getPrefs();
        // Only keys starting with "ccpl_action_" are action entries. Their values come from
        // saveAction and are parsed with the same flags, 0.
        for (String key : prefs.getAll().keySet()) {
            if (!key.startsWith("ccpl_action_")) {
                continue;
            }

            String value = prefs.getString(key, "");

            try {
                Intent intent = Intent.parseUri(value, 0);
                // A value without a component makes getComponent() return null. The resulting
                // exception is caught below, and the key is skipped like any unparseable value.
                String actionComponentName = intent.getComponent().flattenToShortString();
                // Components are compared in their short flattened form, so both sides must be
                // flattened the same way.
                if (actionComponentName.equals(componentName.flattenToShortString())) {
                    keys.add(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return keys;
    }

    public static void removeActionsFor(ComponentName componentName) {
        ArrayList<String> keys = new ArrayList<String>();

        final SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();

        // Matching keys are collected first and then removed through one editor, which gives a
        // single commit for all of them.
        for (String key : prefs.getAll().keySet()) {
            if (!key.startsWith("ccpl_action_")) {
                continue;
            }

            String value = prefs.getString(key, "");

            try {
                Intent intent = Intent.parseUri(value, 0);
                String actionComponentName = intent.getComponent().flattenToShortString();
                if (actionComponentName.equals(componentName.flattenToShortString())) {
                    keys.add(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Nothing is written when no key matched.
        if (!keys.isEmpty()) {
            for (String key : keys) {
                editor.remove(key);
            }

            editor.commit();
        }
    }

	/**
	 * This method stores the parameters
	 * @param pref_name Key of parameter
	 * @param value Value of parameter
	 */
    public static void setStringValue(String pref_name, String value) {
		SharedPreferences.Editor edit = getPrefs().edit();
		edit.putString(pref_name, value);
		edit.commit();
    }

	/**
	 * This method gets the values of parameter
	 * @param pref_name Key of parameter
	 * @return String pref value
	 */
    public static String getStringPref(String pref_name) {
		return getPrefs().getString(pref_name, "");
    }

	/**
	 * This method gets the specified stored height value
	 * @param defValue  Value of parameter
	 * @return value
	 */
    public static int getApiScreenHeight(int defValue) {
        return getPrefs().getInt(THEMER_API_SCREEN_HEIGHT, defValue);
    }

	/**
	 * This method gets the specified stored width value
	 * @param defValue  Value of parameter
	 * @return value
	 */
    public static int getApiScreenWidth(int defValue) {
        return getPrefs().getInt(THEMER_API_SCREEN_WIDTH, defValue);
    }

	/**
	 * This method gets the specified stored GMail account value
	 * @return value
	 */
    public static String getDefaultGmailAccount() {
        return getPrefs().getString(THEMER_DEFAULT_GMAIL_ACCOUNT, "");
    }

	/**
	 * This method gets the specified stored define GMail label value
	 * @return value
	 */
    public static String getDefaultGmailLabel() {
        return getPrefs().getString(THEMER_DEFAULT_GMAIL_LABEL, "");
    }

	/**
	 * This method saves the specified newDefaultGmailAccount
	 * @param newDefaultGmailAccount  New updated GMail account
	 */
    public static void setDefaultGmailAccount(String newDefaultGmailAccount) {
        getPrefs()
        	.edit()
        	.putString(THEMER_DEFAULT_GMAIL_ACCOUNT, newDefaultGmailAccount)
        	.commit();
    }

	/**
	 * This method replaces the new GMail label
	 * @param newDefaultGmailLabel  New updated GMail label
	 */
    public static void setDefaultGmailLabel(String newDefaultGmailLabel) {
        getPrefs()
        	.edit()
        	.putString(THEMER_DEFAULT_GMAIL_LABEL, newDefaultGmailLabel)
        	.commit();
    }

	/**
	 * This method gets the splash value
	 * @return splash value
	 */
    public static boolean isSplashDone() {
        return getPrefs().getBoolean(THEMER_DONE_SPLASH, false);
    }

	/**
	 * This method modifies the splash done value
	 */
    public static void setSplashDone() {
    	getPrefs()
        	.edit()
        	.putBoolean(ThemerPrefs.THEMER_DONE_SPLASH, true)
        	.apply();
    }

    private static final String KEY_SHOW_COACHMARK = "key_show_coachmark";

	/**
	 * This method returns the ShowCoachmark value
	 * @return
	 */
    public static boolean isShowCoachmark() {
        return getPrefs().getBoolean(KEY_SHOW_COACHMARK, false);
    }

	/**
	 * This method modifies the setShowCoachmark value
	 */
    public static void setShowCoachmark() {
        getPrefs()
        	.edit()
        	.putBoolean(KEY_SHOW_COACHMARK, true)
        	.commit();
    }

    private static final String KEY_IS_RESTART = "key_is_restart";

    public static boolean isRestart() {
        return getPrefs().getBoolean(KEY_IS_RESTART, false);
    }

    public static void setRestart(boolean restart) {
        getPrefs()
                .edit()
                .putBoolean(KEY_IS_RESTART, restart)
                .commit();
    }

    public static boolean isLauncherSettingPushShown() {
        return getPrefs().getBoolean(KEY_SHOWN_LAUNCHER_SETTING_PUSH, false);
    }

    public static void setLauncherSettingPushShown(boolean mores) {
        getPrefs()
                .edit()
                .putBoolean(KEY_SHOWN_LAUNCHER_SETTING_PUSH, mores)
                .commit();
    }

    public static boolean isLauncherSettingSeen() {
        return getPrefs().getBoolean(KEY_SEEN_LAUNCHER_SETTING, false);
    }

    public static void setLauncherSettingSeen(boolean mores) {
        getPrefs()
                .edit()
                .putBoolean(KEY_SEEN_LAUNCHER_SETTING, mores)
                .commit();
    }

    private static final String KEY_FIRST_DERAULT_SET_UP = "key_first_derault_set_up";

    public static boolean isFirstDefaultSetUp() {
        return getPrefs().getBoolean(KEY_FIRST_DERAULT_SET_UP, false);
    }

    public static void setFirstDefaultSetUp() {
        getPrefs()
                .edit()
                .putBoolean(KEY_FIRST_DERAULT_SET_UP, true)
                .commit();
    }

    /**
     * A long is stored under KEY_SHOW_DEFAULT_DIALOG, so reading that key as a boolean would throw
     * ClassCastException.
     */
    public static void setDefaultDialogTime(long time) {
        getPrefs()
                .edit()
                .putLong(KEY_SHOW_DEFAULT_DIALOG, time)
                .commit();
    }

	/**
	 * This method modifies the setNeverShowAutoShare The value
	 * @param value Value of key
	 */
    public static void setNeverShowAutoShare(boolean value) {
        getPrefs()
        	.edit()
        	.putBoolean(THEMER_NEVER_SHOW_AUTO_SHARE, value)
        	.commit();
    }

	/**
	 * This method gets ThemerAppVersionCode value
	 * @return Value
	 */
    public static int getAppVersionCode() {
        // -1 means no version code has been stored yet.
        return getPrefs().getInt(THEMER_APP_VERSION_CODE, -1);
    }

	/**
	 * This method stores the ThemerAppVersionCode value
	 * @param versionCode VersionCode
	 */
    public static void setAppVersionCode(int versionCode) {
        getPrefs()
        	.edit()
        	.putInt(THEMER_APP_VERSION_CODE, versionCode)
        	.commit();
    }

	/**
	 * This method initializes the Rss URls 
	 * @param context  Context for App 
	 */
    public static void initRssUrls(final Context context) {
        SharedPreferences.Editor editor = getPrefs().edit();

        // The defaults are written only when "url" is absent. An existing list, even an empty one,
        // is kept.
        if(!getPrefs().contains("url")) {
            ArrayList<String> pref_urlList = new ArrayList<String>();

            pref_urlList.add("http://rss.cnn.com/rss/cnn_topstories.rss");
            pref_urlList.add("http://finance.yahoo.com/news/?format=rss");
            pref_urlList.add("http://syndication.eonline.com/syndication/feeds/rssfeeds/topstories.xml");
            pref_urlList.add("http://sports.yahoo.com/top/rss.xml");
            pref_urlList.add("http://feeds.feedburner.com/TechCrunch/");

            String pref_url = "";
            for(String url: pref_urlList) {
                pref_url += url + "@@";
            }

            // strip the trailing "@@"
            String pref_url_tmp = pref_url.substring(0, pref_url.length() - 1);
            pref_url = pref_url_tmp.substring(0, pref_url_tmp.length() - 1);

            editor.putString("url", pref_url);
            editor.commit();
        }
    }

	/**
	 * This method initializes the Default Gestures
	 * @param context Context for App to initialize
	 */
    public static void initDefaultGestures(final Context context) {
        // Seeding runs only while "gesture_0" is absent. Since clearing gesture 0 removes that
        // key, a later call seeds all three defaults again.
        if(!getPrefs().contains("gesture_0")) {

            Intent intent = new Intent();
            // The current time is appended to the action, so intents built at different times
            // don't match by action. Two built within the same millisecond can still match.
            intent.setAction("jp.obtenor.app.cocoppa.home.ACTION_THEMER_ACTION" + System.currentTimeMillis());
            intent.setComponent(new ComponentName("jp.obtenor.app.cocoppa", "jp.obtenor.app.cocoppa.home.Launcher"));
            intent.putExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION", "jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_EXPAND_NOTIFICATION_BAR");

            setGestureAction(0, new IntentUtil.LaunchEntry("Expand Notification Bar", context.getString(R.string.setting_expand_notification_bar), intent));

            intent = new Intent();
            intent.setAction("jp.obtenor.app.cocoppa.home.ACTION_THEMER_ACTION" + System.currentTimeMillis());
            intent.setComponent(new ComponentName("jp.obtenor.app.cocoppa", "jp.obtenor.app.cocoppa.home.Launcher"));
            intent.putExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION", "jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_LONG_PRESS_MENU");

            LaunchEntry menuItemWithIntent = new IntentUtil.LaunchEntry("Main Menu", context.getString(R.string.ccpl_menu), intent);

            // Gestures 1 and 2 are given the same entry. Both serialize to the same stored value.
            setGestureAction(1, menuItemWithIntent);
            setGestureAction(2, menuItemWithIntent);
        }
    }


    /**
	 * This method returns the packages that have badges enabled by default
	 * @return arraylist of package names
	 */
    public static ArrayList<String> getDefaultBadgePackages() {
        ArrayList<String> defaultEnabledApps = new ArrayList<String>();

        //default settings
        defaultEnabledApps.add("com.android.dialer");
        defaultEnabledApps.add("com.android.phone");
        defaultEnabledApps.add("com.google.android.apps.messaging");
        defaultEnabledApps.add("com.android.contacts");
        defaultEnabledApps.add("com.google.android.dialer");
        defaultEnabledApps.add("com.google.android.gm");
        defaultEnabledApps.add("com.google.android.talk");
        defaultEnabledApps.add("com.android.mms");

        return defaultEnabledApps;
    }

	/**
	 * @param context Context for INITIALISE Badge
	 */
    public static void initBadgeEnabledApps(final Context context) {
        // Seeding happens once. After that, any stored set counts as configured, including an
        // empty one.
        if(!getPrefs().contains(KEY_BADGE_GESTURE)) {
            ArrayList<String> defaultEnabledApps = getDefaultBadgePackages();

            Set badgeEnabledAppsSet = new HashSet<String>(defaultEnabledApps);

            getPrefs().edit().putStringSet(ThemerPrefs.KEY_BADGE_GESTURE, badgeEnabledAppsSet).commit();
        }
    }

	/**
	 * This method gets the intent stored for the gesture at index
	 * @param index  Index of parameter
	 * @return intent value
	 */
    public static Intent getGestureIntent(int index) {
        Intent intent = null;

        String prefValue = getPrefs().getString("gesture_" + index, "");

        if(!TextUtils.isEmpty(prefValue)) {
            String[] prefValSplit = prefValue.split("@@");
            // Fewer than two fields, an empty intent string or a syntax error all return null. No
            // exception is thrown.
            if(prefValSplit.length > 1) {
                String intentStr = prefValSplit[1];
                AppLog.debug(TAG, "intentStr=" + intentStr);
                try {
                    if(!TextUtils.isEmpty(intentStr)) {
                        intent = Intent.parseUri(intentStr, Intent.URI_INTENT_SCHEME);
                    }
                } catch (URISyntaxException e) {
                }
            }
        }

        return intent;
    }

	/**
	 * This method gets the gesture action using index of parameter
	 * @param index Index of parameter
	 * @return Launch Entry
	 */
    public static LaunchEntry getGestureAction(int index) {
        LaunchEntry launchEntry = null;

        String prefValue = getPrefs().getString("gesture_" + index, "");

        if(!TextUtils.isEmpty(prefValue)) {
            String[] prefValSplit = prefValue.split("@@");
            String label = prefValSplit[0];
            String intentStr = prefValSplit[1];
            String packageName;
            // Values with only two fields fall back to the label as the package name.
            if (prefValSplit.length > 2) {
                packageName = prefValSplit[2];
            } else {
                packageName = label;
            }
            Intent intent = null;
            try {
                if(!TextUtils.isEmpty(intentStr)) {
                    // Gesture intents are written with URI_INTENT_SCHEME and must be parsed with
                    // the same flag. Values written by saveAction use flags 0 instead.
                    intent = Intent.parseUri(intentStr, Intent.URI_INTENT_SCHEME);
                }

                // An empty or unparseable intent yields null rather than an entry with no intent.
                if(intent == null) {
                    return launchEntry;
                }
            } catch (URISyntaxException e) {
                return launchEntry;
            }

            launchEntry = new IntentUtil.LaunchEntry(label, packageName, intent);
        }

        return launchEntry;
    }

	/**
	 * This method sets the gesture action
	 * @param index Index of parameter
	 * @param action Gesture action
	 */
    public static void setGestureAction(int index, LaunchEntry action) {
        SharedPreferences.Editor editor = getPrefs().edit();
        String key = "gesture_" + index;
        // A null entry, an empty label, the "No action" label or a missing intent all clear the
        // slot instead of storing it.
        if(action == null || TextUtils.isEmpty(action.label) || THEMER_GESTURE_DEFAULT_VALUE.equals(action.label) || action.intent == null) {
            // Putting a null string removes the key, so the slot reads back as empty. This path
            // uses apply, which writes in the background, while the store path commits
            // synchronously.
            editor.putString(key, null).apply();
        } else {
            // A gesture is stored as "label@@intentUri@@packageName". For example "Main
            // Menu@@<uri>@@<pkg>". The readers split on "@@", so a label or package name that
            // itself contains "@@" shifts every later field.
            String prefValue = action.label + "@@";
            String intentStr = action.intent != null ? action.intent.toUri(Intent.URI_INTENT_SCHEME) : "";
            prefValue += intentStr + "@@" + action.packageName;
            editor.putString(key, prefValue).commit();
        }

    }

	/**
	 * This method returns the hidden apps, or null if there are none
	 * @return Arraylist value
	 */
    public static ArrayList<String> getHiddenApps() {

        AppLog.debug(TAG, "getHiddenAppsInfo");

        ArrayList<String> hiddenApps = null;

        Set<String> hiddenAppsSet = getPrefs().getStringSet("hide_apps", null);
        // Returns null, not an empty list, when nothing is stored or the set is empty. Empty
        // entries are skipped.
        if(hiddenAppsSet != null && hiddenAppsSet.size() > 0) {
            hiddenApps = new ArrayList<String>();
            for(String hiddenApp : hiddenAppsSet) {
                if(!TextUtils.isEmpty(hiddenApp)) {
                    hiddenApps.add(hiddenApp);
                }
            }
        }

        return hiddenApps;
    }

	/**
	 * This method gets the exportedNamehistory value
	 * @return value 
	 */
    public static String getExportedNameHistory() {
        return getPrefs().getString("themer_exported_name_history", "");
    }

	/**
	 * This method marks the widget as a user widget
	 * @param appWidgetId  widgetId
	 */
    public static void addUserWidget(int appWidgetId) {
        // Returns early for an id already present, so no write happens for duplicates.
        if (isUserWidget(appWidgetId)) {
            return;
        }

        SharedPreferences prefs = ThemerPrefs.getUserWidgetsPrefs();
        Set<String> ids = prefs.getStringSet(THEMER_USER_WIDGETS, new HashSet<String>());

        // The set returned by getStringSet is copied into a new set before it changes. The stored
        // instance is left untouched, and a fresh set is written back.
        Set<String> newIds = new HashSet<String>();
        newIds.addAll(ids);
        newIds.add(String.valueOf(appWidgetId));

        prefs.edit().putStringSet(THEMER_USER_WIDGETS, newIds).commit();
    }

	/**
	 * This method unmarks the widget as a user widget
	 * @param appWidgetId  AppWidgetId input
	 * @return true if the widget was removed
	 */
    public static boolean removeUserWidget(int appWidgetId) {
        // Returns false without writing when the id was never marked.
        if (!isUserWidget(appWidgetId)) {
            return false;
        }

        SharedPreferences prefs = ThemerPrefs.getUserWidgetsPrefs();
        Set<String> ids = prefs.getStringSet(THEMER_USER_WIDGETS, new HashSet<String>());

        Set<String> newIds = new HashSet<String>();
        newIds.addAll(ids);
        newIds.remove(String.valueOf(appWidgetId));

        prefs.edit().putStringSet(THEMER_USER_WIDGETS, newIds).commit();
        return true;
    }

	/**
	 * This method returns if the AppWidgetId contains the UserWidget value
	 * @param appWidgetId AppWidgetId input
	 * @return Value of contains
	 */
    public static boolean isUserWidget(int appWidgetId) {
        SharedPreferences prefs = ThemerPrefs.getUserWidgetsPrefs();
        Set<String> ids = prefs.getStringSet(THEMER_USER_WIDGETS, new HashSet<String>());
        return ids.contains(String.valueOf(appWidgetId));
    }

    public static void recordPlayStoreSent(String packageName) {
        SharedPreferences prefs = getDiscoveryPrefs();
        Set<String> sentApps = prefs.getStringSet(THEMER_APP_DISCOVERY_PLAY_STORE_SENT, new HashSet<String>());
        Set<String> newSentApps = new HashSet<String>();

        for (final String entry : sentApps) {
            // Every entry whose text begins with packageName and ':' is dropped before the new one
            // is added. This keeps at most one timestamp per package.
            if (!entry.startsWith(packageName + ":")) {
                newSentApps.add(entry);
            }
        }

        // Entries take the form "package:millis", for example "pkg:12345". getPlayStoreSentTime
        // splits on ':' and parses the second part.
        newSentApps.add(packageName + ":" + System.currentTimeMillis());

        prefs.edit().putStringSet(THEMER_APP_DISCOVERY_PLAY_STORE_SENT, newSentApps).commit();
    }

    public static long getPlayStoreSentTime(String packageName) {
        SharedPreferences prefs = getDiscoveryPrefs();
        Set<String> sentApps = prefs.getStringSet(THEMER_APP_DISCOVERY_PLAY_STORE_SENT, new HashSet<String>());

        for (final String entry : sentApps) {
            if (entry.startsWith(packageName + ":")) {
                String[] split = entry.split(":");
                // The first entry whose text begins with packageName and ':' is used. It is assumed to
                // have the "package:millis" shape written by recordPlayStoreSent.
                return Long.parseLong(split[1]);
            }
        }

        // -1 means no send was recorded for this package.
        return -1;
    }

	/**
	 * This method gets the widget data against the widget id
	 * @param widgetId widget id
	 * @return value
	 */
    public static String getWidgetData(int widgetId) {
        // Widget data is keyed by the decimal widget id. Unknown ids read as "".
        return getWidgetsPrefs().getString("" + widgetId, "");
    }

	/**
	 * This method get widget id values 
	 * @return value array list
	 */
    public static ArrayList<Integer> getWidgetIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (final String key : getWidgetsPrefs().getAll().keySet()) {
            ids.add(Integer.parseInt(key));
        }
        return ids;
    }

	/**
	 * This method add the widget using value
	 * @param data  Data of widgetvalue
	 * @return id value
	 */
    public static int addWidget(String data) {
        final int id = nextFreeId();
        getWidgetsPrefs().edit().putString("" + id, data).commit();
        // Recording the id for the session keeps nextFreeId from handing it out again within this
        // process, even once the stored key is removed.
        usedWidgetIds.add(id);
        return id;
    }

	/**
	 * This method removes the widget using value
	 * @param widgetId  Use Widgetid
	 */
    public static void removeWidget(int widgetId) {
        getWidgetsPrefs().edit().remove("" + widgetId).commit();
    }

    // Counts down from Integer.MAX_VALUE to the first id not stored and not used in this session.
    private static int nextFreeId() {
        // Ids are handed out counting down from Integer.MAX_VALUE. The first free value wins. With
        // stored keys {2147483647, 2147483646} and an empty session list, the result is
        // 2147483645.
        final Set<String> usedPrefIds = getWidgetsPrefs().getAll().keySet();

        int check = Integer.MAX_VALUE;

        boolean free = false;
        from_start: while (!free) {
            free = true;

            // usedWidgetIds lives only in memory. An id handed out earlier in this process is
            // skipped even after removeWidget has deleted its key, so ids are not reused until the
            // process restarts.
            if (usedWidgetIds.contains(check)) {
                check--;
                free = false;
                continue from_start;
            }

            for (final String id : usedPrefIds) {
                // Every key in the widgets file has to parse as an int. A key that doesn't throws
                // NumberFormatException here and in getWidgetIds.
                if (check == Integer.parseInt(id)) {
                    // On a hit, the scan jumps to the stored id minus one and restarts from the
                    // top. The new candidate may collide with the session list or with a key
                    // already passed, so both checks run again.
                    check = Integer.parseInt(id) - 1;
                    free = false;
                    continue from_start;
                }
            }
        }

        return check;
    }

	/**
	 * This method return Stored pref value against key pref
	 * @param keyPref  Key of the parameter
	 * @return value of pref
	 */
    public static String getSwipeupPref(String keyPref) {
        // Returns null when absent, unlike the getters on the main file, which return "".
        return getSwipeupPrefs().getString(keyPref, null);
    }

	public static String getCurrentIconPack(){
		// "default_iconpack" is returned when no icon pack was chosen.
		String pref_cur_iconpack = getPrefs().getString("themer_cur_icon_pack", "default_iconpack");
	    AppLog.debug(TAG, "THEMER_CUR_ICON_PACK = " + pref_cur_iconpack);
	    return pref_cur_iconpack;
	}

    public static boolean isReview() {
        return getPrefs().getBoolean(KEY_IS_REVIEW, false);
    }

	/**
	 * This method stores the showoff theme
	 * @param theme  Theme of Showup
	 */
    public static void setShowoffTheme(String theme) {
        getPrefs()
                .edit()
                .putString("key_showoff_THEME", theme)
                .apply();
    }

	/**
	 * This method returns the Showoff theme key
	 * @return value for theme
	 */
	public static String getShowoffTheme() {
		return getPrefs().getString("key_showoff_THEME", "");
	}

	/**
	 * This method get badga enabled value from stored key
	 * @return badge enabled value
	 */
    public static ArrayList<String> getBadgeEnabledApps() {
        AppLog.debug(TAG, "getBadgeEnabledApps");

        Set<String> badgeEnabledSet = getPrefs().getStringSet(KEY_BADGE_GESTURE, null);
        ArrayList<String> badgeList = new ArrayList<String>();
        // Unlike getHiddenApps, this always returns a list, which is empty when nothing is stored.
        if(badgeEnabledSet != null && badgeEnabledSet.size() > 0)
            for(String app : badgeEnabledSet)
                badgeList.add(app);

        return badgeList;
    }

	/**
	 * This method gets the specified Integer value
	 * @param key Key of specified integer
	 * @return value 
	 */
    public static int getIntValue(String key) {
        // A missing key reads as 1, not 0.
        return getPrefs().getInt(key, 1);
    }

	/**
	 * This method stores the specified Integer value
	 * @param key Key of specified integer
	 * @param value Value of specified integer
	 */
    public static void putIntValue(String key, int value) {
        // An empty or null key is ignored. The write is applied asynchronously.
        if(!TextUtils.isEmpty(key)) {
            getPrefs().edit().putInt(key, value).apply();
        }
    }

	/**
	 * This method returns the status of home screen 
	 * @return true or false
	 */
    public static boolean isHomescreenBadgeOn() {
		return getPrefs().getBoolean(KEY_BADGE_HOME_FLG, true);
	}

	/**
	 * This method set the value of home screen badge
	 * @param setOn  Boolean value
	 */
    public static void setHomescreenBadge(boolean setOn) {
        getPrefs()
        	.edit()
        	.putBoolean(KEY_BADGE_HOME_FLG, setOn)
        	.commit();
    }

	/**
	 * This method return status of App drawer badge
	 * @return Boolean value
	 */
    public static boolean isAppdrawerBadgeOn() {
		return getPrefs().getBoolean(KEY_BADGE_FOLDER_FLG, true);
	}

	/**
	 * This method set the value of App drawer 
	 * @param value App drawer value
	 */
    public static void setAppdrawerBadge(boolean value) {
		getPrefs()
			.edit()
			.putBoolean(KEY_BADGE_FOLDER_FLG, value)
			.commit();
	}

    public static boolean isMoveLastScreen() {
        return getPrefs().getBoolean(KEY_MOVE_LAST_SCREEN, false);
    }

    public static void setMoveLastScreen(boolean flg) {
        getPrefs()
                .edit()
                .putBoolean(KEY_MOVE_LAST_SCREEN, flg)
                .commit();
    }

	/**
	 * This method returns the current theme
	 * @return value
	 */
    public static String getCurrentTheme() {
        return getPrefs().getString("key_current_theme", "");
    }

	/**
	 * This method replaces the current theme 
	 * @param key Current theme key
	 */
    public static void setCurrentTheme(String key) {
        getPrefs()
        	.edit()
        	.putString("key_current_theme", key)
        	.commit();
    }

	/**
	 * This method returns whether the demo API is used.
	 * @return demo flag
	 */
    public static boolean isDemoApi() {
		return getPrefs().getBoolean("key_is_demo_api", false);
	}

    public static boolean isProductMode() {
        return getPrefs().getBoolean("key_is_product_mode", true);
    }

	public static void setProductMode(boolean isProduct) {
		getPrefs()
			.edit()
			.putBoolean("key_is_product_mode", isProduct)
			.commit();
	}

	/**
	 * This method sets whether the demo API is used.
	 * @param isDemo demo flag
	 */
    public static void setDemoApi(boolean isDemo) {
		getPrefs()
			.edit()
			.putBoolean("key_is_demo_api", isDemo)
			.commit();
	}

	/**
	 * This method gets the specified key value of API
	 * @return Boolean value
	 */
    public static boolean isTerminalApiDone() {
        return getPrefs().getBoolean("key_is_terminal_api_done", false);
    }

	/**
	 * This method returns the done key value of cocoppa
	 * @return boolean result
	 */
    public static boolean isTerminalApiDoneCocoppa() {
        return getPrefs().getBoolean("key_is_terminal_api_done_cocoppa_", false);
    }

	/**
	 * This method put boolean value against isDone
	 * @param isDone IsDone value
	 */
    public static void setTerminalApiDoneCocoppa(boolean isDone) {
        getPrefs()
        	.edit()
        	.putBoolean("key_is_terminal_api_done_cocoppa_", isDone)
        	.commit();
    }

	/**
	 * This method sets the done key value of API
	 * @param isDone Value to check API
	 */
    public static void setTerminalApiDone(boolean isDone) {
        getPrefs()
        	.edit()
        	.putBoolean("key_is_terminal_api_done", isDone)
        	.commit();
    }


	public static String getUuid() {
		SharedPreferences prefs = getPrefs();
		String uuis = prefs.getString("key_uuid", "");
		// The id is looked up in the prefs first, then in a file on external storage, and only
		// then is a new random UUID made. The file lets the value be read back after the prefs are
		// cleared.
		if(TextUtils.isEmpty(uuis)){
			String fileStr = uuidDir + "/uuid.txt";
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(fileStr));
	            while (br.ready()) {
	                // Lines are concatenated with no separator, so a file holding the id across
	                // several lines reads back as one string.
	                uuis = uuis + br.readLine();
	            }
			}catch(Exception e) {

			}

			if (br != null) {
				try { br.close(); } catch (Exception e) { }
			}

			if(TextUtils.isEmpty(uuis)){
				uuis = String.valueOf(UUID.randomUUID());
				// The prefs copy is written before the file. If the file write then fails, the id
				// still persists for later calls in this install.
				prefs.edit().putString("key_uuid", uuis).commit();
				File path = new File(uuidDir);
				if(!path.exists()){
					path.mkdirs();
				}

				File file = new File(path, "uuid.txt");
				// A ".nomedia" file keeps the media scanner from indexing this directory.
				File nomedia = new File(path, ".nomedia");
				try {
					if(!nomedia.exists()){
						nomedia.createNewFile();
					}
					// The file is opened in append mode. This branch runs only when the read
					// produced nothing, so it normally writes the sole content.
					FileOutputStream outStream = new FileOutputStream(file, true);
					OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
					BufferedWriter bw = new BufferedWriter(writer);
					bw.write(uuis);
					bw.flush();
					bw.close();
				} catch (Exception e) {

				}
			}else{
				// Copying the file's id into the prefs lets later calls skip the file read.
				prefs.edit().putString("key_uuid", uuis).commit();
			}
		}
		return uuis;
	}

	public static String getGcmRegistrationId() {
        return getPrefs().getString("key_gcm_registration_id", "");
	}

	public static void setGcmRegistrationId(String registrationId) {
        getPrefs()
        	.edit()
        	.putString("key_gcm_registration_id", registrationId)
        	.commit();
	}

	public static int getGcmAppVersion() {
        return getPrefs().getInt("key_gcm_app_ver", 0);
	}

    public static String getLastPostedRegistrationId() {
        return getPrefs().getString("key_last_posted_registration_id", "");
    }

    public static void setLastPostedRegistrationId(String id) {
        getPrefs().edit().putString("key_last_posted_registration_id", id).commit();
    }

    public static void setLastSentThemeVersion(int version) {
        getPrefs().edit().putInt("key_last_sent_theme_version", version).commit();
    }

	/**
	 * This method saves the new updated the Apps
	 * @param values Updated App values
	 */
    public static void saveUpdateApps(List<String> values) {
        SharedPreferences prefs = getPrefs();

        if (values.size() > 0) {
            // Package names are space-joined, so getUpdateApps splits them back on spaces. An
            // empty list is stored as "".
            prefs.edit().putString("key_update_apps", TextUtils.join(" ", values)).commit();
        } else {
            prefs.edit().putString("key_update_apps", "").commit();
        }
    }

	/**
	 * This method adds a package to the updated apps
	 * @param packageName name of package
	 */
    public static void addUpdateApp(String packageName) {
        List<String> updateApps = getUpdateApps();
        // No duplicate check here, so the same package can appear more than once.
        updateApps.add(packageName);
        saveUpdateApps(updateApps);
    }

	/**
	 * This method returns the updated Apps
	 * @return arraylist 
	 */
    public static List<String> getUpdateApps() {
        SharedPreferences prefs = getPrefs();
        String apps = prefs.getString("key_update_apps", null);
        List<String> updateApps = null;
        if (!TextUtils.isEmpty(apps)) {
            updateApps = new ArrayList<String>();
            updateApps.addAll(Arrays.asList(TextUtils.split(apps, " ")));
        } else {
            // Always a mutable, non-null list, so callers may add to it and save it back.
            updateApps = new ArrayList<String>();
        }

        return updateApps;
    }

	/**
	 * This method is used to remove any updated App
	 * @param packageName removed Apps name
	 */
    public static void removeUpdateApp(String packageName) {
        try {
            List<String> updateApps = getUpdateApps();
            if (updateApps.contains(packageName)) {
                // List.remove(Object) drops only the first occurrence of a duplicated package.
                updateApps.remove(packageName);
                saveUpdateApps(updateApps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * This method is used to add product key
	 * @param productId
	 */
    public static void addProductId(String productId) {
        SharedPreferences prefs = getPrefs();
        List<String> proudctList = getProductIds();
        // Product ids are kept unique and stored space-joined, like the update-apps list.
        if (!proudctList.contains(productId)) {
            proudctList.add(productId);
            prefs.edit().putString("key_product_ids", TextUtils.join(" ", proudctList)).commit();
        }
    }

	/**
	 * This method returns the arrayList against the product ids
	 * @return arlist for prod
	 */
    public static List<String> getProductIds() {
        SharedPreferences prefs = getPrefs();
        String products = prefs.getString("key_product_ids", null);
        List<String> productList = null;
        if (products != null) {
            productList = new ArrayList<String>();
            productList.addAll(Arrays.asList(TextUtils.split(products, " ")));
        } else {
            productList = new ArrayList<String>();
        }

        return productList;
    }

	/**
	 * Get terminal ID.  
	 * @return the terminal ID
	 */
    public static long getTerminalId() {
        return getPrefs().getLong("key_terminal_id", 0L);
    }

	/**
	 * Set terminal ID
	 * @param terminalId
	 */
    public static void setTerminalId(long terminalId) {
        getPrefs()
        	.edit()
        	.putLong("key_terminal_id", terminalId)
        	.commit();
    }

	/**
	 * This method updates the Boolean value against alow
	 * @param alow Boolean value
	 */
    public static void setAllowPopupReview(boolean alow) {
        getPrefs()
        	.edit()
        	.putBoolean("key_allow_popup_review", alow)
        	.commit();
    }

	/**
	 * This method gets the value of the boolean
	 * @return true false depending upon boolean values
	 */
    public static boolean isAllowPopupSetDefault() {
        return getPrefs().getBoolean("key_allow_popup_set_default", true);
    }

	/**
	 * This method updates the Boolean value against alow
	 * @param alow  The Boolean value
	 */
    public static void setAllowPopupSetDefault(boolean alow) {
        getPrefs()
        	.edit()
        	.putBoolean("key_allow_popup_set_default", alow)
        	.commit();
    }

	/**
	 * Whether the notification popups may show, as set by setAllowPopupReview.
	 * @return true until turned off
	 */
    public static boolean isReviewPopupDisabled() {
        return getPrefs().getBoolean("key_allow_popup_review", true);
    }

    public static boolean isNotificationBar() {
        // With no stored value, this defaults to true below Lollipop and to false from Lollipop
        // on.
        return getPrefs().getBoolean(KEY_NOTIFICATION_BAR, !VersionUtil.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP));
    }

    public static void setNotificationBar(boolean setOn) {
        getPrefs().edit().putBoolean(KEY_NOTIFICATION_BAR, setOn).commit();
    }

	/**
	 * This method saves the value context menu of launcher
	 * @param setOn  Boolean value 
	 */
    public static void setBadgeMenuLauncherSetting(boolean setOn) {
        getPrefs().edit().putBoolean(KEY_BADGE_MENU_LAUNCHER_SETTING, setOn).commit();
    }

	/**
	 * This method returns the value of download count
	 * @return count value
	 */
    public static int getStoreDlCount() {
        return getPrefs().getInt(KEY_STORE_DL_COUNT, 0);
    }

	/**
	 * This method stores the value of download count
	 * @param count  Count value
	 */
    public static void setStoreDlCount(int count) {
        getPrefs().edit()
                .putInt(KEY_STORE_DL_COUNT, count)
                .commit();
    }

	/**
	 * This method increments the download count and decides whether the review dialog should be shown
	 * @return true or false
	 */
    public static boolean shouldShowReviewPopup() {
        boolean result = false;
        // The count is raised before any check, so the first call sees 1. The count still rises
        // when the review flag is set, but the function then always returns false.
        incrementStoreDlCount();
        if (!ThemerPrefs.isReview()) {
            // The popup is due at the 2nd and 5th download. After that it is due at every further
            // multiple of 5, but at most once per 24 hours.
            if (ThemerPrefs.getStoreDlCount() == 2) {
                result = true;
            } else {
                if (ThemerPrefs.getStoreDlCount() == 5) {
                    // Only the 5th-download case records the time. The 2nd does not, so the first
                    // daily limit is measured from the 5th.
                    ThemerPrefs.setLastReviewPopupDate(System.currentTimeMillis());
                    result = true;
                } else {
                    if (ThemerPrefs.getStoreDlCount() % 5 == 0) {
                        // at most once a day
                        if (86400000L <= (System.currentTimeMillis() - ThemerPrefs.getLastReviewPopupDate())) {
                            ThemerPrefs.setLastReviewPopupDate(System.currentTimeMillis());
                            result = true;
                        } else {
                            // Stepping the count back to one below the multiple makes the next
                            // download land on the same multiple again. For example, count 10
                            // within a day is stored as 9, and the next call sees 10 once more.
                            int count = (ThemerPrefs.getStoreDlCount() - 1);
                            ThemerPrefs.setStoreDlCount(count);
                            result = false;
                        }

                    } else {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

	/**
     * This method increment the download count
     */
    public static void incrementStoreDlCount() {
        setStoreDlCount(getStoreDlCount() + 1);
    }

	/**
	 * This method returns the review date
	 * @return  date
	 */
    public static long getLastReviewPopupDate() {
        return getPrefs().getLong("key_last_review_popup_showed_date", 0);
    }

	/**
	 * This method update the value of review
	 * @param date Update Date value
	 */
    public static void setLastReviewPopupDate(long date) {
        getPrefs()
        	.edit()
        	.putLong("key_last_review_popup_showed_date", date)
        	.commit();
    }

    //// Notification
    private static final String KEY_INITIAL_NOTIFICATION_ALARM_SET = "key_initial_notification_alarm_set";

    public static boolean isInitialNotificationAlarmSet() {
        return getPrefs().getBoolean(KEY_INITIAL_NOTIFICATION_ALARM_SET, false);
    }

    public static void setInitialNotificationAlarmSet() {
        getPrefs().edit()
                .putBoolean(KEY_INITIAL_NOTIFICATION_ALARM_SET, true)
                .commit();
    }

	private static final String KEY_IS_OPEN_COCOPPA_MYPAGE_AGREE = "key_is_open_cocoppa_mypage_agree";

	public static boolean isCocoppaMypageAgreed() {
		return getPrefs().getBoolean(KEY_IS_OPEN_COCOPPA_MYPAGE_AGREE, false);
	}

	public static void setCocoppaMypageAgreed(boolean agreed) {
		getPrefs().edit().putBoolean(KEY_IS_OPEN_COCOPPA_MYPAGE_AGREE, agreed).apply();
	}

    public static void setDrawerReloadWorkspace(boolean value) {
        getPrefs().edit().putBoolean("drawer_reload_workspace", value).commit();
    }

    public static boolean isDrawerReloadWorkspace() {
        return getPrefs().getBoolean("drawer_reload_workspace", false);
    }

    public static boolean isAddShortcutDialog() {
        return getPrefs().getBoolean(KEY_ADD_SHORTCUT_DIALOG, true);
    }

    public static void setAddShortcutDialog(boolean add_shortcut) {
        getPrefs()
                .edit()
                .putBoolean(KEY_ADD_SHORTCUT_DIALOG, add_shortcut)
                .commit();
    }

	/**
	 * @return boolean value for POPUP
	 */
    public static boolean isIconUpdatePopup() {
        return getPrefs().getBoolean(KEY_ALLOW_POPUP_ICON_UPDATE_COMPLETED, true);
    }

	/**
	 * This method update the value for completed icon of popup 
	 * @param alow update Boolean value for allowing
	 */
    public static void setIconUpdatePopup(boolean alow) {
        getPrefs()
        	.edit()
        	.putBoolean(KEY_ALLOW_POPUP_ICON_UPDATE_COMPLETED, alow)
        	.commit();
    }

    /**
     * check for showing gesture setting completed dialog is show or not.
     */
    public static boolean isGesturePopupCompleted() {
        return getPrefs().getBoolean(KEY_ALLOW_POPUP_ICON_UPDATE_GESTURE_SETTING, true);
    }

    /**
     * set show or not for gesture setting completed dialog.
     */
    public static void setGesturePopupCompleted(boolean alow) {
        getPrefs()
                .edit()
                .putBoolean(KEY_ALLOW_POPUP_ICON_UPDATE_GESTURE_SETTING, alow)
                .commit();
    }

	/**
	 * This method marks the download 
	 */
    public static void markDownloadSomething() {
        getPrefs()
        	.edit()
        	.putBoolean(KEY_DOWNLOAD_SOMEHING, true)
        	.commit();
    }


	/**
	 * This method gets the boolean if any thing is downloaded  
	 * @return boolean
	 */
    public static boolean isDownloadSomething() {
        return getPrefs().getBoolean(KEY_DOWNLOAD_SOMEHING, false);
    }

	/**
	 * This method sets the currect widget theme 
	 * @param set_widget_id Widget id setting
	 */
    public static void setCurrentWidgetThemes(long set_widget_id) {
        SharedPreferences prefs = getPrefs();
        // The same id is written to all four widget-theme keys, one commit each.
        prefs.edit().putLong("key_current_battery_widget_theme", set_widget_id).commit();
        prefs.edit().putLong("key_current_search_widget_theme", set_widget_id).commit();
        prefs.edit().putLong("key_current_clock_widget_theme", set_widget_id).commit();
        prefs.edit().putLong("key_current_weather_widget_theme", set_widget_id).commit();
    }

	/**
	 * This method make the download done
	 * @param value Download value
	 */
    public static void setDownloadDone(boolean value) {
        getPrefs()
        	.edit()
        	.putBoolean(KEY_DOWNLOAD_DONE, value)
        	.commit();
    }

	/**
	 * This method make the buy key done
	 * @param value Update value
	 */
    public static void setBuyDone(boolean value) {
        getPrefs()
        	.edit()
        	.putBoolean(KEY_BUY_DONE, value)
        	.commit();
    }

	/**
	 * This method return the value against buy key done
	 * @return Boolean value
	 */
    public static boolean isBuyDone() {
        return getPrefs().getBoolean(KEY_BUY_DONE, false);
    }

	/**
	 * This method change the wallpaper time
	 * @param val New updated wallpaper time
	 */
    public static void setWallpaperChangeTime(long val) {
        getPrefs()
        	.edit()
        	.putLong(KEY_WALLPAPER_CHANGE_TIME, val)
        	.commit();
    }

	/**
	 * This method make the wallpapper forload
	 * @param need Boolean value
	 */
    public static void setNeedWallpaperReload(boolean need) {
        getPrefs()
        	.edit()
        	.putBoolean(KEY_NEED_WALLPAPER_RELOAD, need)
        	.commit();
    }

	/**
	 * This method return whether the wallpaper needs to be reloaded
	 * @return Boolean value
	 */
    public static boolean isNeedWallpaperReload() {
        return getPrefs().getBoolean(KEY_NEED_WALLPAPER_RELOAD, false);
    }

	private static final String KEY_FIRST_APPLY_THEME_DONE = "key_first_apply_theme_done";

    public static boolean isFirstApplyThemeDone() {
        return getPrefs().getBoolean(KEY_FIRST_APPLY_THEME_DONE, false);
    }

    public static void markFirstApplyThemeDone() {
        getPrefs().edit().putBoolean(KEY_FIRST_APPLY_THEME_DONE, true).commit();
    }

    private static final String KEY_CURRENT_VERSION_CODE = "key_current_version_code";
    /**
     * Update Version Code.
     * @return last experienced Version Code.
     */
    public static int updateVersionCode() {
        SharedPreferences prefs = getPrefs();

        // Returns the previously recorded code, which is 0 on the first run, and overwrites it
        // with the current one. A second call in the same run returns the current code.
        int saved = prefs.getInt(KEY_CURRENT_VERSION_CODE, 0);
        int updated = VersionUtil.getVersionCode(appContext);

        prefs.edit().putInt(KEY_CURRENT_VERSION_CODE, updated).commit();

        return saved;
    }

    private static final String KEY_TRACKING_APPS = "key_tracking_apps";
    public static void setTrackingApps(String str) {
        getPrefs().edit().putString(KEY_TRACKING_APPS, str).commit();
    }
    public static String getTrackingApps() {
        return getPrefs().getString(KEY_TRACKING_APPS, "");
    }

    private static final String KEY_THEME_DL_COUNT = "key_theme_dl_count";
    public static int getThemeDlCount() {
        return getPrefs().getInt(KEY_THEME_DL_COUNT, 0);
    }
    public static void incrementThemeDlCount() {
        getPrefs().edit()
                .putInt(KEY_THEME_DL_COUNT, (getThemeDlCount() + 1))
                .commit();
    }

	public static void setDefaultDialogForApply(boolean show) {
		getPrefs().edit().putBoolean(KEY_SHOW_DEFAULT_DIALOG_FOR_APPLY, show).apply();
	}

	public static boolean isDefaultDialogForApply() {
		return getPrefs().getBoolean(KEY_SHOW_DEFAULT_DIALOG_FOR_APPLY, false);
	}

    public static void setFirstLaunchTime(long time) {
        getPrefs().edit().putLong(KEY_FIRST_LAUNCH_TIME, time).apply();
    }

    public static long getFirstLaunchTime() {
        // -1 means the first launch time was never recorded.
        return getPrefs().getLong(KEY_FIRST_LAUNCH_TIME, -1);
    }

    public static void setLastDefaultDialogTime(long time) {
        getPrefs().edit().putLong(KEY_LAST_DEFAULT_DIALOG_TIME, time).apply();
    }
	public static long getLastDefaultDialogTime() {
		// -1 means the dialog time was never recorded.
		return getPrefs().getLong(KEY_LAST_DEFAULT_DIALOG_TIME, -1);
	}

	public static String getReferrer() {
		SharedPreferences prefs = getPrefs();
		String referrer = prefs.getString(KEY_REFERRER, "");
		// As with getUuid, an empty prefs value falls back to the file, and a non-empty file value
		// is cached back into the prefs.
		if(TextUtils.isEmpty(referrer)){
			String fileStr = referrerDir + "/referrer.txt";
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(fileStr));
	            while (br.ready()) {
	                referrer = referrer + br.readLine();
	            }
			}catch(Exception e) {

			}

			if (br != null) {
				try { br.close(); } catch (Exception e) { }
			}

			if(!TextUtils.isEmpty(referrer)){
				prefs.edit().putString(KEY_REFERRER, referrer).commit();
			}
		}
		return referrer;
	}

	public static void setReferrer(String referrer) {
		// An empty or null referrer is ignored. It neither clears the prefs value nor the file.
		if(!TextUtils.isEmpty(referrer)) {
            getPrefs().edit().putString(KEY_REFERRER, referrer).commit();

			File path = new File(referrerDir);
			if(!path.exists()){
				path.mkdirs();
			}

			File file = new File(path, "referrer.txt");
			// The old file is deleted first, because the write below appends. Without the delete
			// the file would hold every referrer ever set, run together.
			if(file.exists()){
				file.delete();
			}
			File nomedia = new File(path, ".nomedia");
			try {
				if(!nomedia.exists()){
					nomedia.createNewFile();
				}
				FileOutputStream outStream = new FileOutputStream(file, true);
				OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
				BufferedWriter bw = new BufferedWriter(writer);
				bw.write(referrer);
				bw.flush();
				bw.close();
			} catch (Exception e) {

			}
		}
	}

	public static String getSubReferrer() {
		SharedPreferences prefs = getPrefs();
		String referrer = prefs.getString(KEY_SUB_REFERRER, "");
		if(TextUtils.isEmpty(referrer)){
			String fileStr = referrerDir + "/sub_referrer.txt";
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(fileStr));
	            while (br.ready()) {
	                referrer = referrer + br.readLine();
	            }
			}catch(Exception e) {

			}

			if (br != null) {
				try { br.close(); } catch (Exception e) { }
			}

			if(!TextUtils.isEmpty(referrer)){
				prefs.edit().putString(KEY_SUB_REFERRER, referrer).commit();
			}
		}
		return referrer;
	}

	private static final String KEY_IS_PREMIUM = "key_is_premium";
	public static void setPremium(boolean isPremium) {
			getPrefs()
					.edit()
					.putBoolean(KEY_IS_PREMIUM, isPremium)
					.commit();
	}

	public static void setSubReferrer(String referrer) {
		if(!TextUtils.isEmpty(referrer)) {
            getPrefs().edit().putString(KEY_SUB_REFERRER, referrer).commit();
			File path = new File(referrerDir);
			if(!path.exists()){
				path.mkdirs();
			}

			File file = new File(path, "sub_referrer.txt");
			// Same rule as setReferrer: delete first so the appending write leaves only the latest
			// value.
			if(file.exists()){
				file.delete();
			}
			File nomedia = new File(path, ".nomedia");
			try {
				if(!nomedia.exists()){
					nomedia.createNewFile();
				}
				FileOutputStream outStream = new FileOutputStream(file, true);
				OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
				BufferedWriter bw = new BufferedWriter(writer);
				bw.write(referrer);
				bw.flush();
				bw.close();
			} catch (Exception e) {

			}
		}
	}

	public static String getContentReferrer() {
		SharedPreferences prefs = getPrefs();
		String referrer = prefs.getString(KEY_CONTENT_REFERRER, "");
		if(TextUtils.isEmpty(referrer)){
			String fileStr = referrerDir + "/content_referrer.txt";
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(fileStr));
				while (br.ready()) {
					referrer = referrer + br.readLine();
				}
			}catch(Exception e) {

			}

			if (br != null) {
				try { br.close(); } catch (Exception e) { }
			}

			if(!TextUtils.isEmpty(referrer)){
				prefs.edit().putString(KEY_CONTENT_REFERRER, referrer).commit();
			}
		}
		return referrer;
	}

	public static void setContentReferrer(String referrer) {
		if(!TextUtils.isEmpty(referrer)) {
            getPrefs().edit().putString(KEY_CONTENT_REFERRER, referrer).commit();
			File path = new File(referrerDir);
			if(!path.exists()){
				path.mkdirs();
			}

			File file = new File(path, "content_referrer.txt");
			// Same rule as setReferrer: delete first so the appending write leaves only the latest
			// value.
			if(file.exists()){
				file.delete();
			}
			File nomedia = new File(path, ".nomedia");
			try {
				if(!nomedia.exists()){
					nomedia.createNewFile();
				}
				FileOutputStream outStream = new FileOutputStream(file, true);
				OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
				BufferedWriter bw = new BufferedWriter(writer);
				bw.write(referrer);
				bw.flush();
				bw.close();
			} catch (Exception e) {

			}
		}
	}

    private static final String KEY_ALLIANCE_ICON_ON_HOMESCROLL = "key_alliance_icon_on_homescreen";

    public static void addAllianceIcon(String componentStr) {
        if(!TextUtils.isEmpty(componentStr)) {
            SharedPreferences prefs = ThemerPrefs.getPrefs();
            Set<String> iconSet = new HashSet<String>(prefs.getStringSet(KEY_ALLIANCE_ICON_ON_HOMESCROLL, new HashSet<String>()));
            iconSet.add(componentStr);

            prefs.edit().putStringSet(KEY_ALLIANCE_ICON_ON_HOMESCROLL, iconSet).commit();
        }
    }

    public static Set<String> getAllianceIcons() {
        SharedPreferences prefs = ThemerPrefs.getPrefs();
        return prefs.getStringSet(KEY_ALLIANCE_ICON_ON_HOMESCROLL, new HashSet<String>());
    }

    public static boolean isAllianceIcon(ComponentName cn) {
        if (cn != null && !TextUtils.isEmpty(cn.flattenToShortString())) {
            AppLog.debug("alliance", cn.flattenToShortString());
            // Stored entries must use the short flattened component form to match here.
            return getAllianceIcons().contains(cn.flattenToShortString());
        }
        return false;
    }

    public static void removeAllianceIcon(String componentStr) {
        if(!TextUtils.isEmpty(componentStr)) {
            Set<String> iconSet = new HashSet<String>(getAllianceIcons());
            if(iconSet.contains(componentStr)) {
                iconSet.remove(componentStr);
                getPrefs().edit().putStringSet(KEY_ALLIANCE_ICON_ON_HOMESCROLL, iconSet).commit();
            }
        }
    }

    public static void clearAllianceIcons() {
        SharedPreferences prefs = ThemerPrefs.getPrefs();
        Set<String> iconSet = new HashSet<>();
        // An empty set is stored rather than the key being removed, so the key stays present.
        prefs.edit().putStringSet(KEY_ALLIANCE_ICON_ON_HOMESCROLL, iconSet).commit();
    }


	private static final String KEY_IS_APP_UPDATE = "key_is_app_update";
	public static void setAppUpdate(boolean isUpdate) {
		getPrefs().edit().putBoolean(KEY_IS_APP_UPDATE, isUpdate).commit();
	}
	public static boolean isAppUpdate() {
		return getPrefs().getBoolean(KEY_IS_APP_UPDATE, false);
	}

	private static final String KEY_NEW_THEME_JSON = "key_new_theme_json";
	public static void setNewThemeJson(String json) {
		getPrefs().edit().putString(KEY_NEW_THEME_JSON, json).apply();
	}

    private static final String KEY_DPI = "key_dpi";
    public static void setDpi(float dpi) {
        getPrefs().edit().putFloat(KEY_DPI, dpi).commit();
    }
    public static float getDpi() {
        // -1 means no dpi was stored yet.
        return getPrefs().getFloat(KEY_DPI, -1);
    }

	private static final String KEY_COCOPPA_TAG = "key_cocoppa_tag";
	public static void setCocoppaTag(String tag) {
		// The tag and its time are written by two separate commits.
		getPrefs().edit().putString(KEY_COCOPPA_TAG, tag).commit();
		getPrefs().edit().putLong("key_cocoppa_tagtime", System.currentTimeMillis()).commit();
	}
	public static String getCocoppaTag() {
		SharedPreferences prefs = getPrefs();
		long tagtime = prefs.getLong("key_cocoppa_tagtime", 0);
		// the tag expires one hour after it was set
		if(System.currentTimeMillis() - tagtime > 3600000L) {
			// On expiry both the tag and its time are reset. Later calls keep returning "" until
			// setCocoppaTag runs again.
			prefs.edit().putString(KEY_COCOPPA_TAG, "").commit();
			prefs.edit().putLong("key_cocoppa_tagtime", 0).commit();
			return "";
		}
		return prefs.getString(KEY_COCOPPA_TAG, "");
	}

	public static void setCachePackage(String packageName, String extension) {
		getPrefs().edit().putString("cachepackage:" + packageName, extension).apply();
	}
	public static String getCachePackage(String packageName) {
		return getPrefs().getString("cachepackage:" + packageName, "");
	}

	private static final String KEY_HAS_SHOWN_COACH_MARK = "key_has_shown_coach_mark";

	public static boolean hasShownCoachMark() {
		return getPrefs().getBoolean(KEY_HAS_SHOWN_COACH_MARK, false);
	}

	public static boolean setShownCoachMark(boolean shown) {
		// Returns whether the commit reached storage.
		return getPrefs().edit().putBoolean(KEY_HAS_SHOWN_COACH_MARK, shown).commit();
	}

    /**
     * Both directories are resolved once, when the class is loaded, from the external storage root
     * at that moment.
     */
    private static final String uuidDir = Environment
            .getExternalStorageDirectory()+"/United/CCP/HOME/.uuid/";
    private static final String referrerDir = Environment
            .getExternalStorageDirectory()+"/United/CCP/HOME/.referrer/";

}
