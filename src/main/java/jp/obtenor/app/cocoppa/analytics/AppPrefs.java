/*
 * Wraps the shared preferences from MyApplication.getPrefs() in typed getters and setters, each
 * tied to a fixed key and to a default used when the key is absent, and sends Google Analytics
 * hits. Screen hits go through trackPageView, either directly or via trackScreenOfObject, which
 * looks up a name by the caller's exact class. Every hit needs isAnalyticsEnabled to accept the
 * stored uuid. prefetchAll runs six content searches through the loader Callables, and
 * ResultsDoneCallback hands the combined results to storeResults, which parses them by position
 * into the public AtomicReference fields. Most setters use commit, which blocks until written; a
 * few use apply.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jp.obtenor.app.cocoppa.ConnectCcplayActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.campaign.WallpaperPresentFragment;
import jp.obtenor.app.cocoppa.entry.EntryActivity;
import jp.obtenor.app.cocoppa.entry.EntryInfoActivity;
import jp.obtenor.app.cocoppa.entry.LoginActivity;
import jp.obtenor.app.cocoppa.extra.FriendsSearchTopFragment;
import jp.obtenor.app.cocoppa.extra.UserSearchFragment;
import jp.obtenor.app.cocoppa.extra.mylist.ShortcutEditFragment;
import jp.obtenor.app.cocoppa.extra.news.NewsFragment;
import jp.obtenor.app.cocoppa.extra.setting.ModifyMailActivity;
import jp.obtenor.app.cocoppa.extra.setting.ModifyPassActivity;
import jp.obtenor.app.cocoppa.extra.setting.SettingFragment;
import jp.obtenor.app.cocoppa.extra.setting.BlockListFragment;
import jp.obtenor.app.cocoppa.extra.setting.ResolutionFragment;
import jp.obtenor.app.cocoppa.extra.RecommendFragment;
import jp.obtenor.app.cocoppa.intent.SelectWpActivity;
import jp.obtenor.app.cocoppa.page.folder.FolderCreateFragment;
import jp.obtenor.app.cocoppa.page.folder.FolderEditFragment;
import jp.obtenor.app.cocoppa.page.myboard.MyboardPostActivity;
import jp.obtenor.app.cocoppa.page.request.RequestMaterialActivity;
import jp.obtenor.app.cocoppa.page.user.UserEditActivity;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.page.list.MypageDownloadFragment;
import jp.obtenor.app.cocoppa.post.hotsearch.PostHsFragment;
import jp.obtenor.app.cocoppa.post.hotsearch.SelectCopyActivity;
import jp.obtenor.app.cocoppa.search.SearchDetailFragment;
import jp.obtenor.app.cocoppa.shortcut.HomescreenDownloadFragment;
import jp.obtenor.app.cocoppa.shortcut.ShortcutCreateFragment;
import jp.obtenor.app.cocoppa.shortcut.SetIconActivity;
import jp.obtenor.app.cocoppa.store.info.PurchaseHistoryFragment;
import jp.obtenor.app.cocoppa.store.info.PurchasePointActivity;
import jp.obtenor.app.cocoppa.store.info.StoreMenuFragment;
import jp.obtenor.app.cocoppa.store.KisekaeListFragment;
import jp.obtenor.app.cocoppa.store.download.KisekaeDownloadFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.library.ccphlibrary.ApiClient;
import jp.obtenor.library.ccphlibrary.model.ExceptionSearch;

import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.multiple.MultipleResults;

public class AppPrefs {
    /**
     * Screen names keyed by the runtime class of a screen object. trackScreenOfObject looks up
     * object.getClass() exactly, so a subclass of a listed class finds no entry and sends nothing
     * unless it is added here too.
     */
    private static final Map<Class<?>, String> screenNames = new HashMap<Class<?>, String>();

    static {
        // Filled once when the class loads. Entry order does not matter, and putting the same
        // class twice keeps only the later name.
        screenNames.put(IconDetailFragment.class, "pv_icon_detail_top");
        screenNames.put(SetIconActivity.class, "pv_icon_detail_set");
        screenNames.put(ShortcutCreateFragment.class, "pv_icon_detail_set_confirm");
        screenNames.put(WallpaperDetailFragment.class, "pv_wp_detail_top");
        screenNames.put(HsDetailFragment.class, "pv_hs_detail_top");
        screenNames.put(HomescreenDownloadFragment.class, "pv_hs_detail_dl");
        screenNames.put(SelectCopyActivity.class, "pv_post_hs_draft");
        screenNames.put(PostHsFragment.class, "pv_post_hs_select_item");
        screenNames.put(SearchDetailFragment.class, "pv_search_detail");
        screenNames.put(MyboardPostActivity.class, "pv_mypage_mybord_post");
        screenNames.put(UserEditActivity.class, "pv_mypage_edit");
        screenNames.put(FolderCreateFragment.class, "pv_mypage_folder_create");
        screenNames.put(FolderEditFragment.class, "pv_mypage_folder_edit");
        screenNames.put(MypageDownloadFragment.class, "pv_mypage_dl");
        screenNames.put(RequestMaterialActivity.class, "pv_userpage_request_form");

        screenNames.put(FriendsSearchTopFragment.class, "pv_other_add_friend");
        screenNames.put(UserSearchFragment.class, "pv_other_friend_list");
        screenNames.put(ModifyMailActivity.class, "pv_other_setting_mail");
        screenNames.put(ModifyPassActivity.class, "pv_other_setting_pass");
        screenNames.put(BlockListFragment.class, "pv_other_setting_block_list");
        screenNames.put(ShortcutEditFragment.class, "pv_other_mylist_edit");
        screenNames.put(RecommendFragment.class, "pv_other_recommend_user");
        screenNames.put(ResolutionFragment.class, "pv_other_wp_size_set");
        screenNames.put(NewsFragment.class, "pv_notification");

        screenNames.put(StoreMenuFragment.class, "pv_store_menu");
        screenNames.put(PurchasePointActivity.class, "pv_store_purchase");
        screenNames.put(PurchaseHistoryFragment.class, "pv_store_history");
        screenNames.put(KisekaeListFragment.class, "pv_store_want");
        screenNames.put(KisekaeDownloadFragment.class, "pv_store_kisekae_dl");
        screenNames.put(SettingFragment.class, "pv_other_setting");
        screenNames.put(SelectWpActivity.class, "pv_gallery_wp");
        screenNames.put(EntryActivity.class, "pv_member_regist_top");
        screenNames.put(EntryInfoActivity.class, "pv_member_regist_info");
        screenNames.put(LoginActivity.class, "pv_member_login");
        screenNames.put(WallpaperPresentFragment.class, "pv_member_play_wpdl");
        screenNames.put(ConnectCcplayActivity.class, "pv_oauth_play");
    }

    /**
     * These key strings are the names stored on the device. Changing one makes the getter return
     * its default again and leaves the old value behind under the former name.
     */
    private static final String PFKEY_TERMINAL_SUCCESS = "pfkey_terminal_success";
    private static final String PFKEY_PUSH_POPUP_ALLOW = "pfkey_push_popup_allow";
    private static final String PFKEY_PUSH_INSTALL_APP = "pfkey_push_install_app";
    private static final String PFKEY_NATIVE_AD_IS_FIND = "pfkey_native_ad_is_find";
    private static final String PFKEY_NATIVE_AD_LIST_IS_FIND = "pfkey_native_ad_list_is_find";
    private static final String PFKEY_NATIVE_AD_SEARCH_IS_FIND = "pfkey_native_ad_search_is_find";
    private static final String PFKEY_NEED_UPDATE_POPUP = "pfkey_need_update_popup";
    private static final String PFKEY_APP_VERSION_CODE = "pfkey_app_version_code";
    private static final String PFKEY_ALL_READ = "pfkey_all_read";
    private static final String PFKEY_GDPR_POPUP = "pfkey_gdpr_popup";
    private static final String PFKEY_LAUNCH_POPUP_ID = "time_launch_popup_id";
    private static final String PFKEY_CONTINUE_LAUNCH_POPUP_COUNT = "continue_launch_popup_count";
    private static final String PFKEY_CONTINUE_LAUNCH_POPUP_ID = "continue_launch_popup_id";
    private static final String PFKEY_CONTINUE_LAUNCH_POPUP_URL = "continue_launch_popup_url";
    private static final String PFKEY_DISPLAY_HEIGHT = "pfkey_display_height";
    private static final String PFKEY_DISPLAY_WIDTH = "pfkey_display_width";
    private static final String PFKEY_PLAY_LINKED_EVENT_BANNER_ID = "PFKEY_PLAY_LINKED_EVENT_BANNER_ID";
    private static final String PFKEY_PLAY_NOTLINKED_EVENT_BANNER_CLICKED = "PFKEY_PLAY_NOTLINKED_EVENT_BANNER_CLICKED";
    private static final String PFKEY_SET_HS_HELP_SHOWN = "PFKEY_SET_HS_HELP_SHOWN";
    private static final String PFKEY_SHOW_CCPH_DIALOG_HS_DETTAIL = "PFKEY_SHOW_CCPH_DIALOG_HS_DETTAIL";
    private static final String PFKEY_MYPAGE_CCPPLAY_ANALYTICS = "pfkey_mypage_ccpplay_analytics";
    private static final String PFKEY_CCPHPLUSINIT_SUCCESS = "pfkey_ccphplusinit_success";

    /**
     * Returns false until markTerminalSuccess has run once; nothing in this class sets the flag
     * back to false.
     */
    public static boolean isTerminalSuccess() {
        return MyApplication.getPrefs().getBoolean(PFKEY_TERMINAL_SUCCESS, false);
    }

    /**
     * commit writes synchronously on the calling thread, so the flag is on disk when this returns.
     */
    public static void markTerminalSuccess() {
        MyApplication.getPrefs().edit().putBoolean(AppPrefs.PFKEY_TERMINAL_SUCCESS, true).commit();
    }

    /**
     * Defaults to true, so the popup counts as allowed until setPushPopupAllowed(false) is saved.
     */
    public static boolean isPushPopupAllowed() {
        return MyApplication.getPrefs().getBoolean(PFKEY_PUSH_POPUP_ALLOW, true);
    }

    public static void setPushPopupAllowed(boolean isAllowed) {
        MyApplication.getPrefs().edit().putBoolean(PFKEY_PUSH_POPUP_ALLOW, isAllowed).commit();
    }

    /**
     * Also defaults to true when never written.
     */
    public static boolean isPushInstallApp() {
        return MyApplication.getPrefs().getBoolean(PFKEY_PUSH_INSTALL_APP, true);
    }

    public static void setPushInstallApp(boolean isInstall) {
        MyApplication.getPrefs().edit().putBoolean(PFKEY_PUSH_INSTALL_APP, isInstall).commit();
    }

    public static void setDisplayHeight(int height) {
        MyApplication.getPrefs().edit().putInt(PFKEY_DISPLAY_HEIGHT, height).commit();
    }

    public static void setDisplayWidth(int width) {
        MyApplication.getPrefs().edit().putInt(PFKEY_DISPLAY_WIDTH, width).commit();
    }

    /**
     * Returns 0 when no id has been saved yet; setLaunchPopupId stores the long exactly as given.
     */
    public static long getLaunchPopupId() {
        return MyApplication.getPrefs().getLong(PFKEY_LAUNCH_POPUP_ID, 0);
    }

    public static void setLaunchPopupId(long time) {
        MyApplication.getPrefs().edit().putLong(PFKEY_LAUNCH_POPUP_ID, time).commit();
    }

    /**
     * Returns 0 until setContinueLaunchPopupCount stores a value; this class does no counting
     * itself, it only holds the number.
     */
    public static int getContinueLaunchPopupCount() {
        return MyApplication.getPrefs().getInt(PFKEY_CONTINUE_LAUNCH_POPUP_COUNT, 0);
    }

    public static void setContinueLaunchPopupCount(int time) {
        MyApplication.getPrefs().edit().putInt(PFKEY_CONTINUE_LAUNCH_POPUP_COUNT, time).commit();
    }

    public static long getContinueLaunchPopupId() {
        return MyApplication.getPrefs().getLong(PFKEY_CONTINUE_LAUNCH_POPUP_ID, 0);
    }

    public static void setContinueLaunchPopupId(long time) {
        MyApplication.getPrefs().edit().putLong(PFKEY_CONTINUE_LAUNCH_POPUP_ID, time).commit();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following getContinueLaunchPopupUrl call already sees the new URL.
     */
    public static void setContinueLaunchPopupUrl(String url) {
        MyApplication.getPrefs().edit().putString(PFKEY_CONTINUE_LAUNCH_POPUP_URL, url).apply();
    }

    public static String getContinueLaunchPopupUrl() {
        return MyApplication.getPrefs().getString(PFKEY_CONTINUE_LAUNCH_POPUP_URL, "");
    }


    /**
     * スクリーン名を指定して、トラッキングする。
     *
     * @param screenName
     */
    public static void trackPageView(String screenName) {
        // A null or empty name sends nothing, which is also the outcome when trackScreenOfObject
        // finds no mapping. With a name, the hit is still dropped unless isAnalyticsEnabled
        // returns true.
        if (!TextUtils.isEmpty(screenName) && isAnalyticsEnabled()) {
            // A new Tracker is made on every call, and advertising id collection is switched on
            // for it before the hit is sent, the same as in trackEventWithValue.
            Tracker tracker = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker("UA-00000000-1");
            tracker.enableAdvertisingIdCollection(true);
            tracker.setScreenName(screenName);
            // The screen view hit carries the screen name set on the tracker just above, so
            // setScreenName must come before send.
            tracker.send(new HitBuilders.AppViewBuilder().build());
            Logger.logError("trackPageView:", screenName);
        }
    }

    /**
     * クラス名のobjectを指定して、トラッキングする。
     * 指定する事で、必要なスクリーン名が参照されるようになる。
     */
    public static void trackScreenOfObject(Object object) {
        // The object must not be null, since getClass() on null throws NullPointerException. An
        // object whose class has no entry yields null and so sends no hit.
        trackPageView(screenNames.get(object.getClass()));
    }

    public static void trackEvent(String category, String action) {
        // Passes an empty label and -1, so trackEventWithValue sets neither a label nor a value.
        trackEventWithLabel(category, action, "");
    }

    public static void trackEventWithLabel(String category, String action, String label) {
        // -1 means no value, because any negative number is left off the hit.
        trackEventWithValue(category, action, label, -1);
    }

    public static void trackEventWithValue(String category, String action, String label, long value) {
        // Logged on every call, before the analytics check, so events appear in the log even for
        // users who send no hits.
        Logger.logError("trackEvent: categoty= " + category + " action= " + action + " label= " + label);
        if (isAnalyticsEnabled()) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
            // An empty or null label is left off the event rather than sent as blank text.
            if (!TextUtils.isEmpty(label)) {
                builder.setLabel(label);
            }
            // Zero is sent as a real value; only negatives, such as the -1 from
            // trackEventWithLabel, are skipped. For example, value 3 is sent and value -1 is not.
            if (value >= 0) {
                builder.setValue(value);
            }
            Tracker tracker = GoogleAnalytics.getInstance(MyApplication.getContext()).newTracker("UA-00000000-1");
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(builder.build());
        }
    }

    // Tracking is on only for users whose uuid ends in "1" or "2".
    private static boolean isAnalyticsEnabled() {
        boolean result = false;
        // The uuid is read fresh for every hit, so a changed uuid takes effect at the next
        // tracking call; a null or empty uuid turns tracking off.
        String uuid = UserPrefs.getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            // Takes only the last character. For a uuid ending in a1 it is 1 and tracking is on;
            // for one ending in 3 tracking is off.
            String last = uuid.substring(uuid.length() - 1, uuid.length());
            if (last.equals("1") || last.equals("2")) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isNativeAdFound() {
        return MyApplication.getPrefs().getBoolean(PFKEY_NATIVE_AD_IS_FIND, false);
    }

    public static boolean isNativeAdListFound() {
        return MyApplication.getPrefs().getBoolean(PFKEY_NATIVE_AD_LIST_IS_FIND, false);
    }

    public static boolean isNativeAdSearchFound() {
        return MyApplication.getPrefs().getBoolean(PFKEY_NATIVE_AD_SEARCH_IS_FIND, false);
    }

    /**
     * Reads any caller-chosen key and defaults to true when that key has never been stored.
     */
    public static boolean getBooleanPref(String key) {
        return MyApplication.getPrefs().getBoolean(key, true);
    }

    /**
     * The key shares one preferences store with the fixed keys in this class, so passing one of
     * their strings overwrites that setting.
     */
    public static void setBooleanPref(String key, boolean value) {
        MyApplication.getPrefs().edit().putBoolean(key, value).commit();
    }

    public static boolean isNeedUpdatePopup() {
        return MyApplication.getPrefs().getBoolean(PFKEY_NEED_UPDATE_POPUP, false);
    }

    public static void setNeedUpdatePopup(boolean v) {
        MyApplication.getPrefs().edit().putBoolean(PFKEY_NEED_UPDATE_POPUP, v).commit();
    }

    /**
     * Saves the version code the running build reports through MyApplication.getVersionCode(), so
     * a later getSavedAppVersionCode result can be compared with the current one.
     */
    public static void saveAppVersionCode() {
        MyApplication.getPrefs().edit().putInt(PFKEY_APP_VERSION_CODE, MyApplication.getVersionCode()).commit();
    }

    /**
     * Returns 0 when nothing has been saved; Android version codes are positive, so 0 is below any
     * saved code.
     */
    public static int getSavedAppVersionCode() {
        return MyApplication.getPrefs().getInt(PFKEY_APP_VERSION_CODE, 0);
    }

    public static void markAllRead() {
        MyApplication.getPrefs().edit().putBoolean(PFKEY_ALL_READ, true).commit();
    }

    public static boolean isAllRead() {
        return MyApplication.getPrefs().getBoolean(PFKEY_ALL_READ, false);
    }


    /**
     * Both sizes are stored as floats and read back with -1 as the default, so -1 from the getters
     * means no size has been saved.
     */
    private static final String PFKEY_DESIRED_WIDTH = "pfkey_desired_width";
    private static final String PFKEY_DESIRED_HEIGHT = "pfkey_desired_height";



    public static void setDesiredWidth(float width) {
        MyApplication.getPrefs().edit().putFloat(PFKEY_DESIRED_WIDTH, width).commit();
    }

    public static float getDesiredWidth() {
        return MyApplication.getPrefs().getFloat(PFKEY_DESIRED_WIDTH, -1);
    }

    public static void setDesiredHeight(float height) {
        MyApplication.getPrefs().edit().putFloat(PFKEY_DESIRED_HEIGHT, height).commit();
    }

    public static float getDesiredHeight() {
        return MyApplication.getPrefs().getFloat(PFKEY_DESIRED_HEIGHT, -1);
    }

    public static void setGdprPopup(boolean os) {
        MyApplication.getPrefs().edit().putBoolean(PFKEY_GDPR_POPUP, os).commit();
    }

    public static boolean isGdprPopup() {
        return MyApplication.getPrefs().getBoolean(PFKEY_GDPR_POPUP, false);
    }

    public static void setPlayLinkedEventBannerId(long id) {
        MyApplication.getPrefs().edit().putLong(PFKEY_PLAY_LINKED_EVENT_BANNER_ID, id).commit();
    }

    public static long getPlayLinkedEventBannerId() {
        // Returns -1 when no banner id has been saved.
        return MyApplication.getPrefs().getLong(PFKEY_PLAY_LINKED_EVENT_BANNER_ID, -1);
    }

    public static void setPlayNotLinkedEventBannerClicked(boolean clicked) {
        MyApplication.getPrefs().edit().putBoolean(PFKEY_PLAY_NOTLINKED_EVENT_BANNER_CLICKED, clicked).commit();
    }

    public static boolean isPlayNotLinkedEventBannerClicked() {
        return MyApplication.getPrefs().getBoolean(PFKEY_PLAY_NOTLINKED_EVENT_BANNER_CLICKED, false);
    }

    public static boolean isSetHsHelpShown() {
        return MyApplication.getPrefs().getBoolean(PFKEY_SET_HS_HELP_SHOWN, false);
    }

    public static void setSetHsHelpShown(boolean shown) {
        MyApplication.getPrefs().edit().putBoolean(PFKEY_SET_HS_HELP_SHOWN, shown).commit();
    }

    public static void setShowCcphDialogHsDetail(boolean show) {
        // Written with apply, so the in-memory value changes at once and the disk write happens
        // later.
        MyApplication.getPrefs().edit().putBoolean(PFKEY_SHOW_CCPH_DIALOG_HS_DETTAIL, show).apply();
    }

    public static final int getMypageCcpPlayAnalytics() {
        // Returns -1 when the key has never been stored.
        return MyApplication.getPrefs().getInt(PFKEY_MYPAGE_CCPPLAY_ANALYTICS, -1);
    }

    public static boolean isCcphPlusInitSuccess() {
        return MyApplication.getPrefs().getBoolean(PFKEY_CCPHPLUSINIT_SUCCESS, false);
    }

    public static void markCcphPlusInitSuccess() {
        MyApplication.getPrefs().edit().putBoolean(PFKEY_CCPHPLUSINIT_SUCCESS, true).commit();
    }

    /**
     * Starts the six searches only on API 16 (Jelly Bean) or newer, and only when
     * MyApplication.isLargeScreen() is false. Otherwise it does nothing, and the six result fields
     * keep whatever they held.
     */
    public static void prefetchAll(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !MyApplication.isLargeScreen()) {
            // AndroidDeferredManager runs each Callable in the background and calls the done
            // callback once all of them succeed. It passes one MultipleResults whose entries
            // follow the argument order here, and storeResults reads them by that position, so
            // reordering or adding a loader here must be matched there. If any search fails, done
            // is not called and no field is updated.
            new AndroidDeferredManager().when(
                    ThemeNewLoader.create(context),
                    IconNewLoader.create(context),
                    WallpaperNewLoader.create(context),
                    WidgetNewLoader.create(context),
                    HotIconLoader.create(context),
                    HotWallpaperLoader.create(context)
            ).done(ResultsDoneCallback.getInstance());
        }
    }

    /**
     * Each fetch calls ApiClient search and returns its result directly, and each is called from
     * its loader's call() on the deferred manager's worker. The six fetches differ only in their
     * first two string arguments, and storeResults casts every result to String.
     */
    static Object fetchNewThemes(Context context) throws Exception {
        return ApiClient.getInstance().search(context, "new", "theme", "", 20, 1, true);
    }

    static Object fetchNewIcons(Context context) throws Exception {
        return ApiClient.getInstance().search(context, "new", "icon", "", 20, 1, true);
    }

    static Object fetchNewWallpapers(Context context) throws Exception {
        return ApiClient.getInstance().search(context, "new", "wallpaper", "", 20, 1, true);
    }

    static Object fetchNewWidgets(Context context) throws Exception {
        return ApiClient.getInstance().search(context, "new", "widget", "", 20, 1, true);
    }

    static Object fetchHotIcons(Context context) throws Exception {
        return ApiClient.getInstance().search(context, "hot", "icon", "", 20, 1, true);
    }

    static Object fetchHotWallpapers(Context context) throws Exception {
        return ApiClient.getInstance().search(context, "hot", "wallpaper", "", 20, 1, true);
    }

    /**
     * Each field holds the last parsed prefetch result and stays null until a prefetch succeeds.
     * AtomicReference makes a value stored by storeResults visible to code reading it on another
     * thread.
     */
    public static AtomicReference<ExceptionSearch> newThemeResult = new AtomicReference<ExceptionSearch>();
    public static AtomicReference<ExceptionSearch> newIconResult = new AtomicReference<ExceptionSearch>();
    public static AtomicReference<ExceptionSearch> newWallpaperResult = new AtomicReference<ExceptionSearch>();
    public static AtomicReference<ExceptionSearch> newWidgetResult = new AtomicReference<ExceptionSearch>();
    public static AtomicReference<ExceptionSearch> hotIconResult = new AtomicReference<ExceptionSearch>();
    public static AtomicReference<ExceptionSearch> hotWallpaperResult = new AtomicReference<ExceptionSearch>();

    /**
     * Position i in the results matches the loader at the same position in prefetchAll's when()
     * call: 0 new themes, 1 new icons, 2 new wallpapers, 3 new widgets, 4 hot icons, 5 hot
     * wallpapers.
     */
    static void storeResults(MultipleResults result) {
        try {
            // i++ advances after each read, so the six statements below must keep this order to
            // line up with the loaders.
            int i = 0;
            newThemeResult.set(JsonUtil.parseJson((String) result.get(i++).getResult(), ExceptionSearch.class));
            newIconResult.set(JsonUtil.parseJson((String) result.get(i++).getResult(), ExceptionSearch.class));
            newWallpaperResult.set(JsonUtil.parseJson((String) result.get(i++).getResult(), ExceptionSearch.class));
            newWidgetResult.set(JsonUtil.parseJson((String) result.get(i++).getResult(), ExceptionSearch.class));
            hotIconResult.set(JsonUtil.parseJson((String) result.get(i++).getResult(), ExceptionSearch.class));
            hotWallpaperResult.set(JsonUtil.parseJson((String) result.get(i++).getResult(), ExceptionSearch.class));
        } catch (Exception e) {
            // A failed cast or parse stops at that entry, so fields set before it keep their new
            // values and later ones keep their old ones. For example, if entry 3 fails, themes,
            // icons and wallpapers are updated while widgets, hot icons and hot wallpapers are
            // not.
            Logger.logWarning(e.getMessage());
        }
    }

    /**
     * Each getter from here on returns 0 when its key was never saved. The inline key strings are
     * stored names and must stay unchanged to keep existing data.
     */
    public static long getAlertReasonTime() {
        return MyApplication.getPrefs().getLong("time_content_alertreason", 0);
    }

    public static void setAlertReasonTime(long time) {
        MyApplication.getPrefs().edit().putLong("time_content_alertreason", time).commit();
    }

    public static long getSearchTopTime() {
        return MyApplication.getPrefs().getLong("time_content_searchtop", 0);
    }

    public static void setSearchTopTime(long time) {
        MyApplication.getPrefs().edit().putLong("time_content_searchtop", time).commit();
    }

    public static long getTagTime() {
        return MyApplication.getPrefs().getLong("time_content_tag", 0);
    }

    public static void setTagTime(long time) {
        MyApplication.getPrefs().edit().putLong("time_content_tag", time).commit();
    }

    public static long getRankingSearchTime() {
        return MyApplication.getPrefs().getLong("time_ranking_search", 0);
    }

    public static void setRankingSearchTime(long time) {
        MyApplication.getPrefs().edit().putLong("time_ranking_search", time).commit();
    }

    /**
     * Starts at 0; this class only stores the count, so callers increment it themselves through
     * setStartUpCount.
     */
    public static int getStartUpCount() {
        return MyApplication.getPrefs().getInt("start_up_count", 0);
    }

    public static void setStartUpCount(int count) {
        MyApplication.getPrefs().edit().putInt("start_up_count", count).commit();
    }

    public static boolean isReviewFlag() {
        return MyApplication.getPrefs().getBoolean("review_flg", false);
    }

    public static void setReviewFlag(boolean flag) {
        MyApplication.getPrefs().edit().putBoolean("review_flg", flag).commit();
    }

    /**
     * Stored as an int rather than a boolean, so a caller can keep more than two states; returns 0
     * when never set.
     */
    public static int getTutorialFlag() {
        return MyApplication.getPrefs().getInt("TUTORIAL_FLG", 0);
    }

    public static void setTutorialFlag(int flag) {
        MyApplication.getPrefs().edit().putInt("TUTORIAL_FLG", flag).commit();
    }

    public static int getIntroduceCcphpFlag() {
        return MyApplication.getPrefs().getInt("INTRODUCE_CCPHP_FLG", 0);
    }

    public static void setIntroduceCcphpFlag(int flag) {
        MyApplication.getPrefs().edit().putInt("INTRODUCE_CCPHP_FLG", flag).commit();
    }

    /**
     * getLongByKey and getLongByName read and write the same store with the same 0 default, so a
     * name given to either pair reaches the same value.
     */
    public static long getLongByKey(String name) {
        return MyApplication.getPrefs().getLong(name, 0);
    }

    public static void setLongByKey(String name, long time) {
        MyApplication.getPrefs().edit().putLong(name, time).commit();
    }

    public static long getLongByName(String name) {
        return MyApplication.getPrefs().getLong(name, 0);
    }

    public static void setLongByName(String name, long time) {
        MyApplication.getPrefs().edit().putLong(name, time).commit();
    }

    public static long getFeedRefreshTime() {
        return MyApplication.getPrefs().getLong("FEED_REFRESH", 0);
    }

    public static void setFeedRefreshTime(long time) {
        MyApplication.getPrefs().edit().putLong("FEED_REFRESH", time).commit();
    }

    public static long getKisekaeTime() {
        return MyApplication.getPrefs().getLong("time_kisekae_time", 0);
    }

    public static void setKisekaeTime(long time) {
        MyApplication.getPrefs().edit().putLong("time_kisekae_time", time).commit();
    }

    public static int getUpdateCount() {
        return MyApplication.getPrefs().getInt("update_count", 0);
    }

    public static void setUpdateCount(int count) {
        MyApplication.getPrefs().edit().putInt("update_count", count).commit();
    }

    /**
     * Visit and post counts are stored as longs and read as 0 until first set.
     */
    public static void setMypageVisitedCount(long visited_count) {
        MyApplication.getPrefs().edit().putLong("mypage_visited_count", visited_count).commit();
    }
    public static long getMypageVisitedCount() {
        return MyApplication.getPrefs().getLong("mypage_visited_count", 0);
    }
    public static void setMaterialPostCount(long posted_count) {
        MyApplication.getPrefs().edit().putLong("material_post_count", posted_count).commit();
    }
    public static long getMaterialPostCount() {
        return MyApplication.getPrefs().getLong("material_post_count", 0);
    }

    public static long getAndroidApplyTime() {
        return MyApplication.getPrefs().getLong("time_apply_android", 0);
    }

    public static void setAndroidApplyTime(long time) {
        MyApplication.getPrefs().edit().putLong("time_apply_android", time).commit();
    }

    /**
     * Written with apply, so the call returns before the value reaches disk while
     * getHsDownloadCount already sees it.
     */
    public static void setHsDownloadCount(int count) {
        MyApplication.getPrefs().edit().putInt("hs_download_count", count).apply();
    }

    public static int getHsDownloadCount() {
        return MyApplication.getPrefs().getInt("hs_download_count", 0);
    }
}
