/*
 * Runs the home screen activity. onCreate wires the drag layer, drag controller, workspace and
 * delete bar. bindWorkspace then fills the pages from the favorites table whenever that table, the
 * theme or another screen's flags mark them stale. A content observer and broadcast receivers
 * trigger rebinds, and any rebind asked for during a drag is deferred until
 * setDragInProgress(false). Incoming intents and activity results lead to the drawer, folders,
 * settings, the screen editor and app widget binding, and every launch goes through
 * startActivitySafely.
 */
package jp.obtenor.app.cocoppa.home;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.backup.BackupManager;
import jp.obtenor.app.cocoppa.home.customwallpaper.CustomWallpaperPager;
import jp.obtenor.app.cocoppa.home.gcm.GcmRegistrar;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.menu.ScreenEditActivity;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.preferences.activity.SettingsActivity;
import jp.obtenor.app.cocoppa.home.session.UsageTracker;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.view.JazzyViewPager;
import jp.obtenor.app.customviews.IndicatorView;

/**
 * The home screen: pages of app icons, shortcuts, folders and widgets read from the favorites
 * table, the app drawer over them, and drag and drop between them (onto a page, or onto the
 * delete target of the bar at the top).
 */
public class Launcher extends FragmentActivity {

    private static final String TAG = "Launcher";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the answers apart by them.
     */
    static final int REQUEST_ADD_ITEM = 17;
    static final int REQUEST_BIND_APPWIDGET = 18;
    static final int REQUEST_SETTINGS = 60;
    static final int REQUEST_SCREEN_EDIT = 61;

    /**
     * The intent action and extras by which a home shortcut asks this activity to open the drawer
     * or the long-press menu; handleIntent reads them.
     */
    public static final String ACTION_THEMER_ACTION = "jp.obtenor.app.cocoppa.home.ACTION_THEMER_ACTION";
    public static final String EXTRA_THEMER_ACTION = "jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION";
    public static final String EXTRA_TYPE_APP_DRAWER = "jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_DRAWER";
    public static final String EXTRA_TYPE_LONG_PRESS_MENU = "jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_LONG_PRESS_MENU";

    public enum State {
        WORKSPACE, APPS_CUSTOMIZE
    }

    /**
     * WORKSPACE while the pages show, APPS_CUSTOMIZE while the drawer pane is visible; showAllApps
     * and showWorkspace switch it.
     */
    public State state = State.WORKSPACE;
    /**
     * Starts true and is flipped by onResume and onPause.
     */
    public boolean paused = true;
    public boolean workspaceLoading;
    public boolean pauseOnDrag;
    public Workspace workspace;
    public AppDrawHeader appsHeader;
    public JazzyViewPager appsPager;
    public final ActionHandler actionHandler = new ActionHandler();

    private DragLayer dragLayer;
    private DragController dragController;
    private SearchDropTargetBar searchDropTargetBar;
    private IndicatorView indicator;
    private View appsPane;
    private Folder openFolder;
    private LauncherAppWidgetHost appWidgetHost;
    private CustomWallpaperPager wallpaperPager;
    private boolean dragInProgress;
    private boolean waitingForResult;
    /**
     * True until the first bindWorkspace, so the first onResume fills the pages. It is also set
     * when the table changes during a drag.
     */
    private boolean workspaceStale = true;
    /**
     * The widget id waiting on the system's bind dialog, or -1 when there is none.
     */
    private int pendingAppWidgetId = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A favorites change rebinds at once unless a drag runs, because bindWorkspace clears every
     * item view. During a drag only the flag is set, and setDragInProgress(false) or onResume
     * rebinds later.
     */
    private final ContentObserver favoritesObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            if (!dragController.isDragging()) {
                bindWorkspace();
            } else {
                workspaceStale = true;
            }
        }
    };

    /**
     * Broadcast actions between this activity and other screens: homeReceiver listens for the
     * first three and sends the fourth in reply to a capture.
     */
    static final String ACTION_KILL = "kill";
    static final String ACTION_WALLPAPER_RELOAD = "wallpaper_reload";
    static final String ACTION_SCREEN_CAPTURE = "screen_capture_intent";
    static final String ACTION_CAPTURE_SAVED = "complete_save_capture_intent";

    /**
     * Other screens' requests: "kill" after they changed the home screen (items and wallpaper are
     * read again), "wallpaper_reload", and "screen_capture_intent" (pictures of the pages for the
     * screen picker, answered with "complete_save_capture_intent").
     */
    private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A capture request stores page pictures in the application object and answers at
            // once. It returns early so that no wallpaper reload happens for it.
            if (ACTION_SCREEN_CAPTURE.equals(action)) {
                ((MyApplication) getApplication()).setBitmaps(capturePages());
                sendBroadcast(new Intent(ACTION_CAPTURE_SAVED));
                return;
            }
            // Only "kill" rebinds the pages; both it and "wallpaper_reload" fall through to the
            // wallpaper reload.
            if (ACTION_KILL.equals(action)) {
                bindWorkspace();
            }
            reloadWallpaper();
        }
    };

    /**
     * An app's unread count for its icons, shown on them as a badge: the pages are bound again as
     * on a change of the store.
     */
    private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Counts are keyed by package name; a missing count extra is stored as 0, which shows
            // no badge.
            BadgeViewStyler.getInstance(context).counts.put(intent.getStringExtra("badge_count_package_name"),
                    intent.getIntExtra("badge_count", 0));
            // Goes through the observer so that a badge update during a drag is deferred like a
            // table change.
            favoritesObserver.onChange(false);
        }
    };

    /** Sends the drawer's events (5 sorting changed, 6 search, 7 reset...) to the app list's observers. */
    public class ActionHandler {
        public void sendAction(int action) {
            sendAction(action, null);
        }

        public void sendAction(int action, Object data) {
            getAppsObservable().notifyEvent(action, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoragePaths.initDirectories(this);
        setContentView(R.layout.launcher);
        indicator = (IndicatorView) findViewById(R.id.page_indicator);
        ThemerPrefs.initDefaultGestures(this);
        ThemerPrefs.initBadgeEnabledApps(this);

        // The controller exists before the layer's setup so the layer can route touches to it. The
        // workspace is registered as a drop target only after its own setup.
        dragController = new DragController(this);
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        dragLayer.setup(dragController);
        workspace = (Workspace) findViewById(R.id.workspace);
        workspace.setup(this);
        dragController.addDropTarget(workspace);
        searchDropTargetBar = (SearchDropTargetBar) findViewById(R.id.qsb_bar);
        searchDropTargetBar.setup(this, dragController);

        appsPane = findViewById(R.id.apps_customize_pane);
        appsHeader = (AppDrawHeader) findViewById(R.id.apps_header);
        appsPager = (JazzyViewPager) findViewById(R.id.apps_pager);
        appsPager.setAdapter(new MainPagerAdapter(this, getSupportFragmentManager(), appsPager));
        appsHeader.setLauncher(this);
        appsHeader.setViewPager(appsPager);

        appWidgetHost = new LauncherAppWidgetHost(this);
        // Registered with descendants true, so changes under any row's URI below the favorites URI
        // also notify.
        getContentResolver().registerContentObserver(Favorites.CONTENT_URI, true, favoritesObserver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_KILL);
        filter.addAction(ACTION_WALLPAPER_RELOAD);
        filter.addAction(ACTION_SCREEN_CAPTURE);
        registerReceiver(homeReceiver, filter);
        registerReceiver(badgeReceiver, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        // The page count is set before setupWallpaper, which sizes its slots by
        // workspace.getChildCount(). The stored default page is counted from 1, hence the minus
        // one.
        workspace.setPageCount(LauncherPrefs.Settings.HomeScreenSettings.getNumHomeScreens(this));
        workspace.setCurrentPage(LauncherPrefs.Settings.HomeScreenSettings.getHomeScreenDefault(this) - 1);
        setupWallpaper();
        // A negative first launch time marks the first start: the time is recorded and the drawer
        // opener is added, once only.
        if (ThemerPrefs.getFirstLaunchTime() < 0) {
            ThemerPrefs.setFirstLaunchTime(System.currentTimeMillis());
            addAppDrawerOpener();
        }
        // The starting intent is handled like a later one from onNewIntent, for example the opener
        // shortcut that launched the activity.
        handleIntent(getIntent());
        GcmRegistrar.checkAndRegister(this);
    }

    /** The first start's layout: the drawer's opener in the middle of the default page's bottom row. */
    private void addAppDrawerOpener() {
        // The opener is an explicit intent back to this activity carrying the drawer extra, so
        // tapping it brings that extra to handleIntent.
        Intent opener = new Intent(ACTION_THEMER_ACTION).setComponent(new ComponentName(this, Launcher.class))
                .putExtra(EXTRA_THEMER_ACTION, EXTRA_TYPE_APP_DRAWER);
        // Worked example: with 4 columns and 5 rows the opener lands at cell (2, 4) of the default
        // page, passed here as a page counted from 0.
        LauncherModel.addShortcutAt(this, getString(R.string.intentac_drawer), opener, null,
                LauncherPrefs.Settings.HomeScreenSettings.getHomeScreenDefault(this) - 1,
                AppComparators.getCellCountX() / 2, AppComparators.getCellCountY() - 1);
    }

    /** A first start keeps an empty set of wallpapers per page ("wallpaper"), which the setters add to. */
    private void setupWallpaper() {
        // The set is created empty only when the key is absent, so wallpapers already saved are
        // kept across restarts.
        SharedPreferences wallPrefs = getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
        if (!wallPrefs.contains("wallpaper")) {
            wallPrefs.edit().putStringSet("wallpaper", new LinkedHashSet<String>()).commit();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        wallpaperPager = new CustomWallpaperPager(this);
        wallpaperPager.initWallpapers(workspace.getChildCount(),
                LauncherPrefs.Settings.HomeScreenSettings.getHomeScreenDefault(this), dm.widthPixels, dm.heightPixels,
                LauncherPrefs.Settings.HomeScreenSettings.isWallpaperScrolling(this),
                LauncherPrefs.Settings.HomeScreenSettings.isWallpaperMultiMode(this));
        // The slots start stacked at x 0: put the sides beside (slide) or under (fade) the page shown.
        wallpaperPager.snapToCenter();
    }

    /**
     * Unlike initWallpapers it also passes the current page, so the slots follow the page shown
     * rather than the default.
     */
    void reloadWallpaper() {
        wallpaperPager.reloadWallpapers(workspace.getChildCount(),
                LauncherPrefs.Settings.HomeScreenSettings.getHomeScreenDefault(this), workspace.getCurrentPage(),
                LauncherPrefs.Settings.HomeScreenSettings.isWallpaperScrolling(this),
                LauncherPrefs.Settings.HomeScreenSettings.isWallpaperMultiMode(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The widget host takes updates for its views only while listening, which here is between
        // onStart and onStop.
        appWidgetHost.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appWidgetHost.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        waitingForResult = false;
        // The restart flag forces a full rebind and is cleared first so it acts once.
        if (ThemerPrefs.isRestart()) {
            ThemerPrefs.setRestart(false);
            workspaceStale = true;
        }
        // The icon menus change rows without notifying and set the drawer reload flag.
        if (workspaceStale || MyApplication.isThemeChanged() || ThemerPrefs.isDrawerReloadWorkspace()
                || ThemerPrefs.isMoveLastScreen()) {
            // These two flags are cleared before the rebind; isMoveLastScreen is left set so the
            // next block still sees it.
            MyApplication.setThemeChanged(false);
            ThemerPrefs.setDrawerReloadWorkspace(false);
            bindWorkspace();
        }
        // Set when a homescreen was applied on a new last page: the home shows that page and its wallpaper.
        if (ThemerPrefs.isMoveLastScreen()) {
            ThemerPrefs.setMoveLastScreen(false);
            // The new last page exists only after the rebind above, so the jump to it must come
            // after that.
            workspace.setCurrentPage(workspace.getChildCount() - 1);
            ThemerPrefs.setNeedWallpaperReload(true);
        }
        // Set by the transition setting and by a saved or imported wallpaper: the slots are laid out anew.
        if (ThemerPrefs.isNeedWallpaperReload()) {
            ThemerPrefs.setNeedWallpaperReload(false);
            reloadWallpaper();
            wallpaperPager.snapToCenter();
        }
        if (getAppsLoader().needsReload()) {
            getAppsLoader().startLoader(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (dragController.isDragging()) {
            dragController.cancelDrag();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(favoritesObserver);
        unregisterReceiver(homeReceiver);
        unregisterReceiver(badgeReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /** A home press closes the drawer and folders; a launcher action opens what it names. */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The themer extra is checked before the action, so a launcher action that arrives as a
        // home intent opens what it names instead of the pages.
        String type = intent.getStringExtra(EXTRA_THEMER_ACTION);
        if (EXTRA_TYPE_APP_DRAWER.equals(type)) {
            showAllApps();
        } else if (EXTRA_TYPE_LONG_PRESS_MENU.equals(type)) {
            new ActionPopup.HomeMenuPopup(workspace, this, R.drawable.bg).show(0, 0);
        } else if (ThemerActionProvider.TYPE_THEMER_SETTINGS.equals(type)) {
            openSettings();
        } else if (ThemerActionProvider.TYPE_SYSTEM_SETTINGS.equals(type)) {
            // The type string serves as the tag in the failure log.
            startActivitySafely(null, new Intent(android.provider.Settings.ACTION_SETTINGS), type);
        } else if (ThemerActionProvider.TYPE_EXPAND_NOTIFICATION_BAR.equals(type)) {
            try {
                // The status bar service is reached by reflection; any failure, such as a missing
                // method, is only logged.
                Object statusBar = getSystemService("statusbar");
                statusBar.getClass().getMethod("expandNotificationsPanel").invoke(statusBar);
            } catch (Exception e) {
                AppLog.error(TAG, "can't expand the notification bar", e);
            }
        } else if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
            closeFolder();
            showWorkspace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open folder first, then the drawer; on the pages it does nothing, so back
        // never finishes the home screen.
        if (openFolder != null) {
            closeFolder();
        } else if (state == State.APPS_CUSTOMIZE) {
            showWorkspace();
        }
    }

    // ---- the pages ----

    /** Reads the favorites table and puts its items on the pages. */
    void bindWorkspace() {
        // workspaceLoading makes isInteractive false for the length of the rebind, and the stale
        // flag is cleared up front.
        workspaceLoading = true;
        workspaceStale = false;
        // The page count is applied again, so a count changed in the settings takes effect on
        // every rebind.
        workspace.setPageCount(LauncherPrefs.Settings.HomeScreenSettings.getNumHomeScreens(this));
        // Every item view is dropped and rebuilt from the table; nothing from the old views
        // carries over.
        workspace.clearItems();
        ArrayList<ItemInfo> rows = LauncherModel.loadItems(this);
        HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        // The first pass makes every folder, so in the second pass a shortcut finds its folder
        // whatever order the rows come in.
        for (ItemInfo row : rows) {
            if (row.itemType == Favorites.ITEM_TYPE_FOLDER) {
                folders.put(row.id, new FolderInfo(row));
            }
        }
        // The second pass builds views in table order. Each case either sets item and view or
        // skips the row with continue.
        for (ItemInfo row : rows) {
            ItemInfo item;
            View view;
            switch (row.itemType) {
                case Favorites.ITEM_TYPE_APPLICATION:
                case Favorites.ITEM_TYPE_SHORTCUT: {
                    ShortcutInfo2 shortcut = toShortcut(row);
                    if (shortcut == null) {
                        continue;
                    }
                    // A shortcut whose container is a folder's id goes into that folder's contents
                    // and gets no view on a page.
                    FolderInfo folder = folders.get(row.container);
                    if (folder != null) {
                        folder.contents.add(shortcut);
                        continue;
                    }
                    item = shortcut;
                    view = createShortcutView(shortcut);
                    break;
                }
                case Favorites.ITEM_TYPE_FOLDER:
                    // Always found, because the first pass added every folder row under its id.
                    // Its contents may still be filling, but Folder.bind reads them only when the
                    // folder is opened.
                    item = folders.get(row.id);
                    view = createFolderView((FolderInfo) item);
                    break;
                case Favorites.ITEM_TYPE_APPWIDGET: {
                    LauncherAppWidgetInfo widget = toAppWidget(row);
                    if (widget == null) {
                        continue;
                    }
                    item = widget;
                    view = widget.hostView;
                    break;
                }
                case Favorites.ITEM_TYPE_WIDGET: {
                    // The launcher's own widgets get only a label view with the stored title here.
                    LauncherWidgetInfo widget = new LauncherWidgetInfo(row.appWidgetId, row.intent);
                    copyPlace(row, widget);
                    item = widget;
                    view = createLabelView(row.title, null);
                    break;
                }
                default:
                    continue;
            }
            // Only desktop items are added. Items of other containers, such as the hotseat, are
            // built but not shown.
            if (row.container == Favorites.CONTAINER_DESKTOP) {
                workspace.addInScreen(view, item);
            }
        }
        bindIndicator();
        workspaceLoading = false;
    }

    /** The page indicator, shown or not and in its colour as the home settings give them. */
    private void bindIndicator() {
        indicator.setVisibility(LauncherPrefs.Settings.HomeScreenSettings.isHomescreenIndicatorVisible(this)
                ? View.VISIBLE : View.GONE);
        indicator.setPageCount(workspace.getChildCount());
        indicator.setCurrentPage(workspace.getCurrentPage());
        int color = LauncherPrefs.Settings.HomeScreenSettings.getIndicatorColor(this);
        // Multiply keeps each dot's shape and shading while tinting it with the colour.
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Copies where a row sits plus its stored title, intent and icon bytes; the type, widget id
     * and design are not copied.
     */
    private static void copyPlace(ItemInfo from, ItemInfo to) {
        to.id = from.id;
        to.container = from.container;
        to.screen = from.screen;
        to.cellX = from.cellX;
        to.cellY = from.cellY;
        to.spanX = from.spanX;
        to.spanY = from.spanY;
        to.title = from.title;
        to.intent = from.intent;
        to.intentUri = from.intentUri;
        to.icon = from.icon;
    }

    /** The shortcut of a stored row, its icon from the row or else from the app it opens. */
    ShortcutInfo2 toShortcut(ItemInfo row) {
        ShortcutInfo2 shortcut = new ShortcutInfo2();
        copyPlace(row, shortcut);
        shortcut.itemType = row.itemType;
        shortcut.title = row.title;
        try {
            // A row with a null or malformed intent URI gives no shortcut. The
            // NullPointerException catch covers the null case, and bindWorkspace then skips the
            // row.
            shortcut.intent = Intent.parseUri(row.intent, 0);
        } catch (URISyntaxException | NullPointerException e) {
            AppLog.debug(TAG, "row " + row.id + " has no intent");
            return null;
        }
        shortcut.readPinnedShortcut();
        // The icon comes first from the stored PNG bytes. If they are absent or cannot be decoded,
        // it comes from the activity the intent resolves to. If that also fails it is null, and
        // the label shows its title alone.
        Bitmap icon = row.icon != null ? BitmapFactory.decodeByteArray(row.icon, 0, row.icon.length) : null;
        if (icon == null) {
            try {
                icon = Utilities.drawIconToBitmap(getPackageManager().getActivityIcon(shortcut.intent), this);
            } catch (Exception e) {
                icon = null;
            }
        }
        shortcut.setIcon(icon);
        return shortcut;
    }

    private LauncherAppWidgetInfo toAppWidget(ItemInfo row) {
        int appWidgetId = row.appWidgetId;
        // A null info means no provider is bound to the id any longer, so the row gets no widget
        // and is skipped.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        if (info == null) {
            return null;
        }
        LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(appWidgetId);
        copyPlace(row, widget);
        // The host view is created through the launcher's own host, which delivers the provider's
        // updates to it while listening.
        widget.hostView = appWidgetHost.createView(this, appWidgetId, info);
        widget.hostView.setAppWidget(appWidgetId, info);
        return widget;
    }

    /**
     * The base view of every page item: one centred line of text in the colour and size from the
     * home settings, with an optional icon.
     */
    private TextView createLabelView(CharSequence label, Bitmap icon) {
        TextView v = new TextView(this);
        v.setGravity(Gravity.CENTER);
        v.setText(label);
        v.setTextColor(LauncherPrefs.Settings.HomeScreenSettings.getIconTextColor(this));
        // The size setting is applied as pixels, not scaled units.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, LauncherPrefs.Settings.HomeScreenSettings.getIconTextSize(this));
        v.setSingleLine(true);
        if (icon != null) {
            Drawable d = new BitmapDrawable(getResources(), icon);
            int size = LauncherPrefs.Settings.HomeScreenSettings.getIconDimension(this);
            // The icon is forced to a square of the setting's size and placed above the text.
            d.setBounds(0, 0, size, size);
            v.setCompoundDrawables(null, d, null, null);
        }
        return v;
    }

    /**
     * The view of a shortcut on a page: its icon above its title, with a badge of its app's
     * unread count when the badge settings show one for that app.
     */
    View createShortcutView(ShortcutInfo2 shortcut) {
        View label = createLabelView(shortcut.getTitle(), shortcut.getIcon());
        BadgeViewStyler badges = BadgeViewStyler.getInstance(this);
        String app = ItemInfo.getPackageName(shortcut.getIntent());
        Integer count = badges.counts.get(app);
        // A badge needs all of these: a known count above 0, badges switched on for the home
        // screen, and the app in the enabled set. Otherwise the plain label is returned.
        if (count == null || count <= 0 || !ThemerPrefs.isHomescreenBadgeOn()
                || !ThemerPrefs.getBadgeEnabledApps().contains(app)) {
            return label;
        }
        // The label and the badge are stacked in a FrameLayout, with the badge placed by the
        // styler's gravity.
        FrameLayout view = new FrameLayout(this);
        view.addView(label);
        view.addView(badges.createBadge(this, count), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, badges.getGravity()));
        return view;
    }

    /** A folder's icon: the design chosen for it in the folder design screen, else the default. */
    private View createFolderView(FolderInfo folder) {
        int icon = R.drawable.home_icon_default;
        if (folder.design >= 0) {
            // design indexes the folder design screen's icon array, and the default icon stays
            // when that entry has no resource. The TypedArray is recycled once the id is read.
            TypedArray designs = getResources().obtainTypedArray(R.array.folder_design_activity_icon_array);
            icon = designs.getResourceId(folder.design, icon);
            designs.recycle();
        }
        return createLabelView(folder.title, BitmapFactory.decodeResource(getResources(), icon));
    }

    /** A tap on an item of a page. */
    void onItemClicked(View v, Object tag) {
        if (tag instanceof ShortcutInfo2) {
            startActivitySafely(v, ((ShortcutInfo2) tag).getIntent(), tag);
        } else if (tag instanceof FolderInfo) {
            openFolder((FolderInfo) tag);
        }
    }

    void openFolder(FolderInfo info) {
        // Only one folder is open at a time: any open one is removed first.
        closeFolder();
        openFolder = new Folder(this);
        openFolder.bind(info);
        // The panel is laid over the rest of the drag layer, full width and centred.
        dragLayer.addView(openFolder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void closeFolder() {
        if (openFolder != null) {
            dragLayer.removeView(openFolder);
            openFolder = null;
        }
    }

    public Folder getOpenFolder() {
        return openFolder;
    }

    void onWorkspaceScrolled(float offset) {
        // Skipped until setupWallpaper has made the pager.
        if (wallpaperPager != null) {
            wallpaperPager.onScroll(offset);
        }
    }

    void onWorkspacePageSettled(int page) {
        if (indicator.getChildCount() > 0) {
            indicator.setCurrentPage(page);
        }
        if (wallpaperPager != null) {
            wallpaperPager.onWallpaperStopped();
        }
    }

    /** Opens the home settings (request 60, as SettingsDialog does); its make-home button answers "changeHome". */
    void openSettings() {
        startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
    }

    /** Runs the target that the gesture settings give the gesture (see Workspace), if any. */
    void onGesture(int index) {
        IntentUtil.LaunchEntry action = ThemerPrefs.getGestureAction(index);
        // Gestures do nothing while the drawer is open, or when no target is set for them.
        if (action != null && state == State.WORKSPACE) {
            startActivitySafely(workspace, action.intent, action.label);
        }
    }

    // ---- the drawer ----

    public void showAllApps() {
        closeFolder();
        state = State.APPS_CUSTOMIZE;
        appsPane.setVisibility(View.VISIBLE);
        if (getAppsLoader().needsReload()) {
            getAppsLoader().startLoader(true);
        }
    }

    public void showWorkspace() {
        state = State.WORKSPACE;
        appsPane.setVisibility(View.GONE);
    }

    public MyApplication.ListObserver getAppsObservable() {
        return ((MyApplication) getApplication()).getLauncherObserver();
    }

    public MyApplication.HomeEventReceiver getAppsLoader() {
        return ((MyApplication) getApplication()).getHomeEventReceiver();
    }

    /**
     * A drawer page that comes after the app list was loaded gets the list once its view is made
     * (the pages hear of the list only through the observers).
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof AllAppsFragment || fragment instanceof WidgetsFragment) {
            // Posted so that the event reaches the page after its view is made; an empty list
            // sends nothing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!getAppsObservable().getItems().isEmpty()) {
                        getAppsObservable().notifyEvent(0, null);
                    }
                }
            });
        }
    }

    public void refreshAppDrawer() {
        getAppsLoader().startLoader(true);
    }

    /** A drag from the drawer started: the pages show so the icon can be dropped on one. */
    public void onAllAppsDragStarted() {
        showWorkspace();
    }

    public void dismissAllAppsCling(View v) {
    }

    // ---- drag and drop ----

    public Workspace getWorkspace() {
        return workspace;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    public DragController getDragController() {
        return dragController;
    }

    public int getCurrentPage() {
        return workspace.getCurrentPage();
    }

    public boolean isInteractive() {
        return !workspaceLoading;
    }

    public void setDragInProgress(boolean inProgress) {
        dragInProgress = inProgress;
        // A table change that came during the drag is bound now that the drag has ended.
        if (!inProgress && workspaceStale) {
            bindWorkspace();
        }
    }

    public void exitDragMode() {
        setDragInProgress(false);
    }

    public void exitSpringLoadedDragMode() {
        showWorkspace();
    }

    public void pauseForDrag() {
    }

    public void resumeAfterDrag() {
    }

    public void showNoSpaceMessage(boolean hotseat) {
        Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
    }

    public void uninstallApp(AppInfo app) {
        // ACTION_DELETE on a package: URI asks the system to uninstall that app.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", app.getPackageName(), null));
        startActivitySafely(null, intent, app);
    }

    public void removeFolder(FolderInfo folder) {
        workspace.removeItem(folder);
    }

    public void removeAppWidget(LauncherAppWidgetInfo widget) {
        workspace.removeItem(widget);
    }

    public void removeWidget(LauncherWidgetInfo widget) {
        workspace.removeItem(widget);
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    // ---- starting things ----

    /** Starts the activity; false (with a message) when nothing can open it. */
    public boolean startActivitySafely(View v, Intent intent, Object tag) {
        // A null intent returns false without showing a message.
        if (intent == null) {
            return false;
        }
        // NEW_TASK is added to the caller's intent object itself, so the target starts in its own
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            AppLog.error(TAG, "can't start " + tag, e);
            return false;
        }
    }

    /** Opens an app of the drawer and records its use. */
    public void startApp(View v, Intent intent, AppInfo app) {
        if (startActivitySafely(v, intent, app)) {
            // Use is recorded only when the start succeeded.
            UsageTracker.getInstance(this).onAppLaunched(intent);
        }
    }

    /** Edit mode: the page editor opens with a picture of each page. */
    public void setEditMode(boolean edit) {
        if (edit) {
            ((MyApplication) getApplication()).setBitmaps(capturePages());
            startActivityForResult(new Intent(this, ScreenEditActivity.class), REQUEST_SCREEN_EDIT);
        }
    }

    /** A picture of each page as it is drawn now. */
    ArrayList<Bitmap> capturePages() {
        ArrayList<Bitmap> pages = new ArrayList<Bitmap>();
        // createBitmap rejects a zero size, so a workspace not yet laid out still gives 1x1
        // pictures.
        int w = Math.max(1, workspace.getWidth());
        int h = Math.max(1, workspace.getHeight());
        for (int i = 0; i < workspace.getChildCount(); i++) {
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            workspace.getChildAt(i).draw(new Canvas(b));
            pages.add(b);
        }
        return pages;
    }

    public void setWaitingForResult(boolean waiting) {
        waitingForResult = waiting;
    }

    public void onAddActivityStarted() {
        showWorkspace();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        waitingForResult = false;
        if (requestCode == REQUEST_BIND_APPWIDGET) {
            if (resultCode == Activity.RESULT_OK) {
                // On a refusal the allocated id is deleted, so no unused id stays with the host.
                addAppWidget(pendingAppWidgetId);
            } else if (pendingAppWidgetId != -1) {
                appWidgetHost.deleteAppWidgetId(pendingAppWidgetId);
            }
            // Cleared in both cases so that a later result cannot reuse the id.
            pendingAppWidgetId = -1;
            return;
        }
        if (requestCode == REQUEST_SCREEN_EDIT && resultCode == Activity.RESULT_OK) {
            // The editor saved the page count and default page: the pages, the default and the wallpaper follow.
            bindWorkspace();
            workspace.setCurrentPage(LauncherPrefs.Settings.HomeScreenSettings.getHomeScreenDefault(this) - 1);
            reloadWallpaper();
            return;
        }
        // These two checks run for any request code, such as the results of the settings screen.
        if (resultCode == Activity.RESULT_OK && data != null
                && "changeHome".equals(data.getStringExtra("launchExternalDialog"))) {
            // Opens the system's default home app settings.
            startActivitySafely(null, new Intent(android.provider.Settings.ACTION_HOME_SETTINGS), "home settings");
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("doBackup")) {
            // The extra's value is handed to the theme export unchanged.
            BackupManager.exportTheme(this, data.getStringExtra("doBackup"));
            return;
        }
        // Anything that gets past this point is an accepted add-item request with data.
        if (requestCode != REQUEST_ADD_ITEM || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // 5 is a picked widget provider and 1 a picked shortcut; other values are ignored.
        int request = data.getIntExtra("shortcut_request", 0);
        if (request == 5) {
            ComponentName provider = data.getParcelableExtra("component");
            // A new id is allocated from the host before binding is attempted.
            int appWidgetId = appWidgetHost.allocateAppWidgetId();
            // Binding without a dialog works only when the app is allowed to bind. Otherwise the
            // system's bind screen asks the user, and its answer comes back as
            // REQUEST_BIND_APPWIDGET, with the id kept in pendingAppWidgetId.
            if (AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(appWidgetId, provider)) {
                addAppWidget(appWidgetId);
            } else {
                pendingAppWidgetId = appWidgetId;
                Intent bind = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                bind.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                bind.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider);
                startActivityForResult(bind, REQUEST_BIND_APPWIDGET);
            }
        } else if (request == 1) {
            ShortcutInfo2 info = getAppsLoader().createShortcutInfo(this, data, null);
            // A false result from addShortcut is shown as the out-of-space message.
            if (info != null && !LauncherModel.addShortcut(this, info.title != null ? info.title.toString() : "",
                    info.intent, info.getIcon())) {
                showNoSpaceMessage(false);
            }
        }
    }

    /** Stores the bound app widget at the first free place that fits it and shows it. */
    void addAppWidget(int appWidgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        if (info == null) {
            return;
        }
        // The span comes from the widget's minimum size. findVacantPlace, given the current page,
        // answers screen, column and row, or null when nothing fits.
        int[] span = getWidgetSpan(this, info);
        int[] place = LauncherModel.findVacantPlace(this, workspace.getCurrentPage(), span[0], span[1]);
        if (place == null) {
            // With no room the id is freed and the user is told; nothing is stored.
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            showNoSpaceMessage(false);
            return;
        }
        LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(appWidgetId);
        widget.screen = place[0];
        widget.cellX = place[1];
        widget.cellY = place[2];
        widget.spanX = span[0];
        widget.spanY = span[1];
        ContentValues values = new ContentValues();
        // Besides the place and span set above, the row gets the widget id and the provider's
        // label.
        values.put(Favorites.APPWIDGET_ID, appWidgetId);
        values.put(Favorites.TITLE, info.label);
        LauncherModel.addItem(this, widget, values);
    }

    // ---- widget sizes ----

    private static int cells(Context context, int sizePx, boolean horizontal) {
        // Columns divide the short side of the screen and rows the long side, so the result is the
        // same in either orientation. Example: minWidth 250 on a 1080x1920 screen with 4 columns
        // gives a cell of 270 and (250+269)/270 = 1 column. minHeight 400 with 5 rows gives a cell
        // of 384 and (400+383)/384 = 2 rows.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int count = horizontal ? AppComparators.getCellCountX() : AppComparators.getCellCountY();
        int cell = Math.max(1, (horizontal ? Math.min(dm.widthPixels, dm.heightPixels)
                : Math.max(dm.widthPixels, dm.heightPixels)) / count);
        // Rounds up, so a widget one pixel wider than n cells takes n+1. It never takes fewer than
        // one cell, even at size 0.
        return Math.max(1, (sizePx + cell - 1) / cell);
    }

    /** The cells (columns, rows) the widget takes at its minimum size. */
    public static int[] getWidgetSpan(Context context, AppWidgetProviderInfo info) {
        return new int[] { cells(context, info.minWidth, true), cells(context, info.minHeight, false) };
    }

    /** The fewest cells (columns, rows) the widget can be resized to. */
    public static int[] getWidgetMinSpan(Context context, AppWidgetProviderInfo info) {
        // A positive resize minimum counts only when it is smaller than the normal minimum; 0 or
        // less falls back to minWidth, and likewise for the height.
        int w = info.minResizeWidth > 0 ? Math.min(info.minResizeWidth, info.minWidth) : info.minWidth;
        int h = info.minResizeHeight > 0 ? Math.min(info.minResizeHeight, info.minHeight) : info.minHeight;
        return new int[] { cells(context, w, true), cells(context, h, false) };
    }
}
