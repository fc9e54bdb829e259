/*
 * Holds process-wide state in static fields that screens read and write directly: the signed-in
 * user, badge counts, follow and like caches keyed by id, screen metrics and the shortcut list.
 * onCreate must run before the static helpers, since most of them use the context it stores.
 * Package broadcasts reach HomeEventReceiver, which rebuilds the launcher app list and passes it
 * to ListObserver, whose observers get an Integer event code. Per-instance state covers home-page
 * previews, the wallpaper bitmap, and flags that tell the home screen to reload.
 */
package jp.obtenor.app.cocoppa;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.UUID;

import jp.obtenor.app.cocoppa.analytics.FeedStore;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.home.AppInfo;
import jp.obtenor.app.cocoppa.home.IconCache;
import jp.obtenor.app.cocoppa.home.ShortcutInfo2;
import jp.obtenor.app.cocoppa.network.gsonmodel.Badge;
import jp.obtenor.app.cocoppa.network.gsonmodel.User;
import jp.obtenor.app.cocoppa.shortcut.AppEntry;
import jp.obtenor.app.cocoppa.util.StringUtil;

/**
 * The application: app-wide preferences, screen metrics, the signed-in user and the like and
 * follow states that pages share, and the home screen's app list, icon cache and page previews.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate from the application's debuggable flag; false until then.
     */
    public static boolean debugMode = false;

    /**
     * Both are set in onCreate and are null before it. updateScreenState returns early on a null
     * context; the other helpers use it directly.
     */
    private static MyApplication instance;
    private static Context context;

    private static User user;
    private static Badge badge;
    private static List<AppEntry> shortcutItems;
    private static ImageLoader imageLoader;
    private static boolean themeChanged;

    /**
     * Filled by updateScreenState. Until its first run with a context, the flags stay false and
     * scaledDensity stays 1.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static float scaledDensity = 1f;
    private static boolean tablet;
    private static boolean landscape;
    private static boolean largeScreen;

    /** Follow state by user id: 1 following, 0 not; absent is -1. */
    private static final HashMap<Long, Integer> followStates = new HashMap<Long, Integer>();
    /** Like state (count = is liked, timestamp = like count) by myboard, icon, wallpaper and homescreen id. */
    private static final HashMap<Long, LikeState> boardLikes = new HashMap<Long, LikeState>();
    /**
     * Same layout as boardLikes, for icons, wallpapers and homescreens in turn.
     */
    private static final HashMap<Long, LikeState> iconLikes = new HashMap<Long, LikeState>();
    private static final HashMap<Long, LikeState> wpLikes = new HashMap<Long, LikeState>();
    private static final HashMap<Long, LikeState> hsLikes = new HashMap<Long, LikeState>();
    /**
     * Keeps only the like flag, without a count.
     */
    private static final HashMap<Long, Integer> kisekaeLikes = new HashMap<Long, Integer>();

    /**
     * Made lazily by getHomeState.
     */
    private IconCache homeState;
    /**
     * Final, so every caller of getLauncherObserver shares one list and one set of observers.
     */
    private final ListObserver launcherObserver = new ListObserver();
    private HomeEventReceiver homeEventReceiver;
    private Tracker tracker;
    /**
     * Home-page previews; null again after recycleBitmaps.
     */
    private ArrayList<Bitmap> bitmaps;
    private Bitmap wallpaper;
    private boolean sharedFlag;
    private boolean settingsChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and context must be set before updateScreenState, which returns early while
        // context is null.
        instance = this;
        context = getApplicationContext();
        // A bit test on the application's flags: a nonzero result means the build is debuggable.
        debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        jp.obtenor.app.cocoppa.home.ThemerPrefs.setContext(context);
        updateScreenState();
        // The device id, made on the first start and kept in the settings and the storage's file.
        if (StringUtil.isBlank(UserPrefs.getUuid())) {
            UserPrefs.setUuid(UUID.randomUUID().toString());
        }
        com.nostra13.universalimageloader.core.ImageLoader il = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Initialising only when not yet done leaves any earlier configuration of the loader in
        // place.
        if (!il.isInited()) {
            il.init(ImageLoaderConfiguration.createDefault(this));
        }
        homeEventReceiver = new HomeEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        filter.addDataScheme("package");
        // Registered against the application, so it keeps receiving for as long as the process
        // runs.
        registerReceiver(homeEventReceiver, filter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or screen-size change refreshes the cached orientation and size flags.
        updateScreenState();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    /** The app's default preferences, where the analytics/*Prefs classes keep their values. */
    public static SharedPreferences getPrefs() {
        // Reads through the stored application context, so it works from any screen but needs
        // onCreate to have run.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences() {
        return getPrefs();
    }

    public static void hideKeyboard(View view) {
        // A null view is ignored. Otherwise the keyboard is closed for the window the view belongs
        // to.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---- screen ----

    /** Reads the display size and orientation again. */
    public static void updateScreenState() {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        scaledDensity = dm.scaledDensity;
        Configuration config = context.getResources().getConfiguration();
        landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The screen-size constants rise small, normal, large, xlarge, so >= works here: xlarge
        // sets both largeScreen and tablet, large sets only tablet, and normal or small sets
        // neither.
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        largeScreen = size >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
        tablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reads the live metrics of the given context, not the fields cached by updateScreenState.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    public static float getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static boolean isTablet() {
        return tablet;
    }

    public static boolean isLandscape() {
        return landscape;
    }

    public static boolean isLargeScreen() {
        return largeScreen;
    }

    /** Icons per line. */
    public static int getMaxColumns() {
        // For example: tablet landscape 8, tablet portrait 6, phone 4 in either orientation.
        return tablet ? (landscape ? 8 : 6) : 4;
    }

    /** Wallpapers and homescreens per line. */
    public static int getDefaultColumns() {
        // For example: tablet landscape 5, tablet portrait 4, phone 3 in either orientation.
        return tablet ? (landscape ? 5 : 4) : 3;
    }

    /** Items per line of a list of the given type ("icon", "wp", "hs"...). */
    public static int getLayoutType(String type) {
        // Only the exact string icon gets the icon count. Any other type, null included, gets the
        // default count.
        return "icon".equals(type) ? getMaxColumns() : getDefaultColumns();
    }

    public static long getMaxHeapKb() {
        // maxMemory is in bytes; for example, 268435456 bytes gives 262144 KB.
        return Runtime.getRuntime().maxMemory() / 1024;
    }

    // ---- version ----

    public static String getVersionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns an empty string instead of null, and also on any lookup failure.
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // 0 means the version could not be read.
            return 0;
        }
    }

    // ---- the signed-in user and the drawer's badges ----

    /** The signed-in user (named so as not to clash with Context.getUser()). */
    public static User getCurrentUser() {
        return user;
    }

    public static void setUser(User u) {
        user = u;
    }

    /** Whether the signed-in user follows anyone. */
    public static boolean hasFollowers() {
        // False when there is no signed-in user; otherwise decided by the user's followCount.
        return user != null && user.followCount > 0;
    }

    public static Badge getBadge() {
        return badge;
    }

    public static void setBadge(Badge b) {
        badge = b;
    }

    /** New settings, information and magazine entries (the OTHER tab's menu). */
    public static int getBadgeCount() {
        // The sum of three badge counters; for example, setting 1, info 2 and cocomaga 0 give 3.
        // It is 0 when no badge is set.
        return badge == null ? 0 : badge.setting + badge.info + badge.cocomaga;
    }

    /** New news entries for the member's own page. */
    public static int getSubBadgeCount() {
        return FeedStore.getNewsCount();
    }

    public static void clearCaches() {
        // Resets the user, the badge and every follow and like map. The shortcut list, the image
        // loader and the theme flag are kept.
        user = null;
        badge = null;
        followStates.clear();
        boardLikes.clear();
        iconLikes.clear();
        wpLikes.clear();
        hsLikes.clear();
        kisekaeLikes.clear();
    }

    // ---- follow states ----

    public static void putFollowState(long userId, int follow) {
        followStates.put(userId, follow);
    }

    public static int getFollowState(long userId) {
        Integer state = followStates.get(userId);
        // Returning -1 lets callers tell an unknown user from one known not to be followed (0).
        return state == null ? -1 : state;
    }

    public static void updateFollowStatus(long userId, int follow) {
        putFollowState(userId, follow);
    }

    // ---- like states ----

    public static void putMyboardLike(long id, int isGood, long goodCount) {
        // Each put stores a new LikeState, so a holder returned earlier keeps its old values. A
        // later put for the same id replaces the entry.
        boardLikes.put(id, new LikeState(isGood, goodCount));
    }

    public static LikeState getMyboardLike(long id) {
        // null when the id was never put or the maps have been cleared.
        return boardLikes.get(id);
    }

    /**
     * Writes the myboard map, just as updateMyboardLike does.
     */
    public static void updateLikeState(long id, int isGood, long goodCount) {
        putMyboardLike(id, isGood, goodCount);
    }

    public static void updateMyboardLike(long id, int isGood, long goodCount) {
        putMyboardLike(id, isGood, goodCount);
    }

    public static void putIconLike(long id, int isGood, long goodCount) {
        iconLikes.put(id, new LikeState(isGood, goodCount));
    }

    public static LikeState getIconLike(long id) {
        return iconLikes.get(id);
    }

    public static void putWpLike(long id, int isGood, long goodCount) {
        wpLikes.put(id, new LikeState(isGood, goodCount));
    }

    public static LikeState getWpLike(long id) {
        return wpLikes.get(id);
    }

    public static void putHsLike(long id, int isGood, long goodCount) {
        hsLikes.put(id, new LikeState(isGood, goodCount));
    }

    public static LikeState getHsLike(long id) {
        return hsLikes.get(id);
    }

    public static void putKisekaeLike(long id, int isGood) {
        kisekaeLikes.put(id, isGood);
    }

    // ---- shortcuts and images ----

    public static List<AppEntry> getShortcutItems() {
        return shortcutItems;
    }

    public static void setShortcutItems(List<AppEntry> items) {
        shortcutItems = items;
    }

    public static ImageLoader getImageLoader() {
        // Built on the first call and kept for the process, so all callers share one cache and one
        // request queue. It needs the context from onCreate.
        if (imageLoader == null) {
            RequestQueue queue = Volley.newRequestQueue(context);
            imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                // LruCache counts entries unless sizeOf is overridden, so this holds up to 32
                // bitmaps whatever their size.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    // ---- home screen ----

    public static void setThemeChanged(boolean changed) {
        themeChanged = changed;
    }

    public static boolean isThemeChanged() {
        return themeChanged;
    }

    /** Hides the notification toggles by stopping their service. */
    public static void hideToggles() {
        Intent intent = new Intent();
        // The service is named by its class string; stopping one that is not running does nothing.
        intent.setClassName(context, "jp.obtenor.app.cocoppa.home.widget.toggles.NotificationTogglesService");
        context.stopService(intent);
    }

    public IconCache getHomeState() {
        if (homeState == null) {
            // Made on first use from this application and reused after that.
            homeState = new IconCache(this);
        }
        return homeState;
    }

    public ListObserver getLauncherObserver() {
        return launcherObserver;
    }

    public HomeEventReceiver getHomeEventReceiver() {
        // onCreate already made and registered one. A receiver made here instead is not registered
        // for broadcasts.
        if (homeEventReceiver == null) {
            homeEventReceiver = new HomeEventReceiver();
        }
        return homeEventReceiver;
    }

    public synchronized Tracker getTracker() {
        // The method is synchronized, so concurrent first calls build a single tracker.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
        }
        return tracker;
    }

    /** Previews of the home pages, set by the home screen before it opens a page editor. */
    public ArrayList<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void recycleBitmaps() {
        if (bitmaps != null) {
            for (Bitmap b : bitmaps) {
                // Null and already recycled entries are skipped. After this, getBitmaps returns
                // null and the recycled bitmaps must not be drawn.
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            bitmaps = null;
        }
    }

    /** The wallpaper picture handed to the screen editor (named so as not to clash with Context.getWallpaper()). */
    public Bitmap getWallpaperBitmap() {
        return wallpaper;
    }

    public void setWallpaper(Bitmap wallpaper) {
        this.wallpaper = wallpaper;
    }

    /** Set when a screen changed what the home screen shows, so it reloads on its return. */
    public void setSharedFlag(boolean flag) {
        // Only stored here; the readers decide when to clear it.
        sharedFlag = flag;
    }

    public boolean getSharedFlag() {
        return sharedFlag;
    }

    public void setSettingsChanged(boolean changed) {
        settingsChanged = changed;
    }

    public boolean isSettingsChanged() {
        return settingsChanged;
    }

    /** Addresses of the store images shown since the last clearImageCache. */
    private final java.util.Set<String> imageUrls = new java.util.HashSet<String>();

    public void addImageUrl(String url) {
        // Null is ignored, and the set drops duplicates.
        if (url != null) {
            imageUrls.add(url);
        }
    }

    /** Drops the images noted by addImageUrl from the image loader's memory cache. */
    public void clearImageCache() {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // If the loader is not set up there is no memory cache to touch, but the noted addresses
        // are still cleared.
        if (loader.isInited()) {
            for (String url : imageUrls) {
                com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
            }
        }
        imageUrls.clear();
    }

    /**
     * The installed apps that the drawer and the pickers list. Observers get an Integer event
     * code: 0 refresh, 1 add, 2 remove, 3 update, 4 redraw, 5 sorting changed, 6 search, 7 reset.
     */
    public static class ListObserver extends Observable {
        /**
         * Starts empty; notifyEvent only ever swaps in a non-null list.
         */
        private ArrayList<AppInfo> items = new ArrayList<AppInfo>();

        /**
         * Returns the live list, not a copy; getLoadedItems and getLastItems copy it under the
         * lock.
         */
        public synchronized ArrayList<AppInfo> getItems() {
            return items;
        }

        public synchronized ArrayList<AppInfo> getLoadedItems() {
            return new ArrayList<AppInfo>(items);
        }

        /** The list of the last load (a copy), as the link screens show it. */
        public synchronized ArrayList<AppInfo> getLastItems() {
            return new ArrayList<AppInfo>(items);
        }

        public synchronized void setItems(ArrayList<AppInfo> newItems) {
            // Replaces the reference without copying, so the caller's list becomes the shared one.
            items = newItems;
        }

        public void notifyEvent(int type, ArrayList<AppInfo> newItems) {
            // A null list keeps the current items, for events that only ask observers to redraw or
            // re-sort.
            if (newItems != null) {
                setItems(newItems);
            }
            // Observable.notifyObservers does nothing unless setChanged has run first. Observers
            // run on the calling thread.
            setChanged();
            notifyObservers(Integer.valueOf(type));
        }
    }

    /**
     * Keeps the app list in step with installs and removals, and builds shortcuts from the
     * intents that shortcut pickers return.
     */
    public class HomeEventReceiver extends BroadcastReceiver {
        /**
         * loaded turns true after the first full scan. newUpdates marks a package change seen
         * since the last setThemeChanged.
         */
        private boolean loaded;
        private boolean newUpdates;

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Any add, remove or change forces a full rescan, on the thread that delivers the
            // broadcast.
            newUpdates = true;
            startLoader(true);
        }

        public boolean needsReload() {
            // True before the first scan, or when the shared list is empty.
            return !loaded || launcherObserver.getItems().isEmpty();
        }

        public boolean isLoadRequired() {
            return needsReload();
        }

        public void reload(boolean force) {
            startLoader(force);
        }

        public boolean hasNewUpdates() {
            return newUpdates;
        }

        public void setThemeChanged(boolean changed) {
            MyApplication.setThemeChanged(changed);
            // Clears newUpdates as well as setting the shared theme flag.
            newUpdates = false;
        }

        /** Lists the launchable activities and hands them to the observers (event 0). */
        public void startLoader(boolean force) {
            // Without force, a scan that has already been done is not repeated.
            if (loaded && !force) {
                return;
            }
            PackageManager pm = getPackageManager();
            Intent main = new Intent(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
            for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
                AppInfo item = new AppInfo();
                // Launch flags for starting the activity from outside an activity: a new task,
                // with a task reset if needed.
                item.setActivity(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name),
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                CharSequence label = ri.loadLabel(pm);
                // Falls back to the activity's class name when the label is null.
                item.title = label != null ? label : ri.activityInfo.name;
                item.label = item.title.toString();
                // 0 when the activity carries no application info.
                item.flags = ri.activityInfo.applicationInfo != null ? ri.activityInfo.applicationInfo.flags : 0;
                getHomeState().updateItem(item, ri, null);
                try {
                    item.installTime = pm.getPackageInfo(ri.activityInfo.packageName, 0).firstInstallTime;
                } catch (Exception e) {
                    // 0 marks an unknown install time when the package lookup fails.
                    item.installTime = 0;
                }
                apps.add(item);
            }
            // loaded is set before observers run, so an observer that calls startLoader(false)
            // does not start another scan.
            loaded = true;
            launcherObserver.notifyEvent(0, apps);
        }

        /** A shortcut from a shortcut intent (EXTRA_SHORTCUT_INTENT, NAME and ICON). */
        public ShortcutInfo2 createShortcutInfo(Context ctx, Intent data, Bitmap fallbackIcon) {
            Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // No target intent means no shortcut, so null is returned.
            if (intent == null) {
                return null;
            }
            ShortcutInfo2 info = new ShortcutInfo2();
            info.intent = intent;
            info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            // The icon comes from the extra's bitmap, then fallbackIcon, or else stays unset. The
            // title may be null.
            if (icon == null) {
                icon = fallbackIcon;
            }
            if (icon != null) {
                info.setIcon(icon);
            }
            return info;
        }

        /** As createShortcutInfo, the icon falling back to the target app's own icon. */
        public ShortcutInfo2 createShortcutInfoFromPicker(Context ctx, Intent data, Bitmap fallbackIcon) {
            ShortcutInfo2 info = createShortcutInfo(ctx, data, fallbackIcon);
            // Only an explicit component is looked up, and only when both earlier icon sources
            // were empty.
            if (info != null && info.getIcon() == null && info.intent.getComponent() != null) {
                try {
                    Drawable d = ctx.getPackageManager().getActivityIcon(info.intent.getComponent());
                    // Icons that are not BitmapDrawables are left unused, so the shortcut keeps no
                    // icon.
                    if (d instanceof BitmapDrawable) {
                        info.setIcon(((BitmapDrawable) d).getBitmap());
                    }
                } catch (Exception e) {
                    // no icon: the shortcut keeps none
                }
            }
            return info;
        }
    }
}
