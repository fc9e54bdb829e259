/*
 * Lets the user choose what a home-screen icon opens: an installed app from a lettered grid, or a
 * shortcut made by another app or from a bookmark. The dialog type in the launch extras decides
 * where the choice goes: a launcher favorites row (0), a result for the caller (1), a theme icon
 * entry (2), or a fixed folder plus a download broadcast (3). Apps taken from the application's
 * launcher observer are bucketed into letter sections, then expanded into a padded cell list that
 * feeds both the grid and the side letter index. Scroll work runs on short-lived threads and
 * reaches the UI through messageHandler, and pausing finishes the screen unless an external
 * shortcut picker is running.
 */
package jp.obtenor.app.cocoppa.home.menu.iconmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.AppInfo;
import jp.obtenor.app.cocoppa.home.AppComparators;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.ItemInfo;
import jp.obtenor.app.cocoppa.home.LauncherContract;
import jp.obtenor.app.cocoppa.home.DensityUtil;
import jp.obtenor.app.cocoppa.home.PagedViewIcon;
import jp.obtenor.app.cocoppa.home.ShortcutInfo2;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.Utilities;
import jp.obtenor.app.cocoppa.home.backup.BackupManager;
import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta;
import jp.obtenor.app.cocoppa.home.dialog.AppChooserDialog;
import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.home.dialog.ContactShortcutDialog;
import jp.obtenor.app.cocoppa.home.dialog.DialogItem;
import jp.obtenor.app.cocoppa.home.dialog.DialogItemAdapter;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.session.UsageTracker;
import jp.obtenor.app.cocoppa.home.themestore.ConfirmDialog2;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.ui.GridViewWithHeaderAndFooter;
import jp.obtenor.app.cocoppa.home.ui.quickscroll.IndexScroll;
import jp.obtenor.app.cocoppa.home.ui.quickscroll.SectionAdapter;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.shortcut.SetIconStandardUrlView;

/**
 * Registers itself as an observer of the application's launcher list in onCreate and removes
 * itself in onDestroy, so update() is only called while the activity is alive.
 */
public class IconLinkActivity extends FragmentActivity implements View.OnClickListener, Observer {

    private static final String TAG = IconLinkActivity.class.getSimpleName();

    private LinearLayout tabApps;
    private LinearLayout tabShortcuts;

    private LinearLayout shortcutsPanel;
    private LinearLayout appsPanel;
    private LinearLayout contactsButton;
    private LinearLayout telButton;
    private LinearLayout mailButton;
    private LinearLayout packageAppsButton;
    private LinearLayout bookmarksButton;
    private LinearLayout mapButton;
    private LinearLayout browserButton;
    private RelativeLayout gridContainer;
    private GridViewWithHeaderAndFooter iconGrid;
    private ClickableImageView previewIcon;
    private ImageView appIconView;
    private Button okButton;
    private Button cancelButton;
    private RelativeLayout previewContainer;
    private LinearLayout alphaIndexLayout;
    /**
     * Flat cell list behind the grid: for each section in sectionKeys order, a header cell, then
     * the section's apps with padding cells placed so each row holds five cells. Rebuilt by
     * buildGridItems and read by the adapter and the scroll threads.
     */
    private ArrayList<GridCell> gridItems;
    private RelativeLayout headerContainer;
    private ProgressBar progressBar;
    private IndexScroll quickScroll;
    private LayoutInflater inflater;
    private LinearLayout optionsLayout;

    /**
     * Released once in onDestroy when set; nothing else in this class calls it.
     */
    private Releasable cleanupCallback;
    /**
     * Aliases of the GridCell type codes; the adapter binds an icon only for this type and binds
     * header and padding cells without one.
     */
    private static final int ITEM_TYPE_APP = GridCell.APP_ITEM;
    private static final int ITEM_TYPE_APP_HEADER = GridCell.HEADER_ITEM;
    private static final int ITEM_TYPE_APP_PADDING = GridCell.PADDING_ITEM;
    /**
     * Read from the launch extras, 0 when absent. It selects the branch in onCreate, in the OK
     * handler and in every shortcut route: 0 writes the favorites row, 1 returns a result intent,
     * 2 applies to a theme folder, 3 applies to the fixed folder and sends a broadcast.
     */
    private int dialogType;
    private int iconSize;
    /**
     * Icon id from type 3 launches; sent in the download broadcast and returned in the result
     * intent.
     */
    private long cocoppaId;
    private int accentColor;
    private String activityName = "";
    private int appId = -1;
    /**
     * Slot index passed in by the caller; types 1 echo it back under "extra_shortcut_position" so
     * the caller knows which slot the result belongs to.
     */
    private int shortcutPosition;
    protected IconGridAdapter iconAdapter;
    /**
     * True while the shortcuts panel is shown; updateTabs turns this flag into tab colors and
     * panel visibility.
     */
    private boolean showingShortcuts = false;
    /**
     * Favorites row loaded by appId when no theme icon is given; its stored icon bytes fill the
     * preview and its intent URI picks the fallback link icon.
     */
    private ItemInfo selectedLauncherItem;
    /**
     * Icon bitmap decoded from the theme cache for types 2 and 3; type 3 returns it in the result
     * intent.
     */
    private Bitmap selectedIcon;
    /**
     * Theme icon record from the extras; types 2 and 3 rewrite its componentName, title and
     * subtitle before handing it to BackupManager.applyOneIcon.
     */
    private ThemeConfigMeta.AppIcon iconMeta;
    /**
     * Theme folder id, -1 when absent; as a string it is also the folder name passed to
     * applyOneIcon for type 2.
     */
    private long themeId;
    /**
     * Last first-visible grid position, updated when a scroll settles, so the grid can be scrolled
     * back there after buildGridItems swaps in a new adapter.
     */
    private int firstVisibleIndex = 0;
    /**
     * Order used when inserting apps into a section; the binary search in addAppToSection only
     * finds correct insertion points if every section list was built with this same comparator.
     */
    private Comparator<AppInfo> sortComparator = AppComparators.DEFAULT_COMPARATOR;
    /**
     * Package of the current choice; set from extras and overwritten by grid clicks.
     * pickIconForIntent also treats a match against this name as a messaging or map app.
     */
    private String packageName = "";
    /**
     * Full app list as loaded; the sections are built from this list, not from displayedApps.
     */
    private ArrayList<AppInfo> allApps;
    private ArrayList<AppInfo> displayedApps;
    private ArrayList<AppInfo> filteredApps;
    /**
     * Set when a new letter section is created; message 0 rebuilds the side index only while it is
     * set, then clears it.
     */
    private boolean groupsDirty;
    /**
     * Every activity answering ACTION_CREATE_SHORTCUT, filled lazily when the shortcuts tab is
     * first opened; the three lists below are carved out of it.
     */
    private List<ResolveInfo> shortcutActivities;
    private List<ResolveInfo> mapActivities;
    private List<ResolveInfo> knownAppActivities;
    private List<ResolveInfo> allShortcutActivities;
    private Bundle savedState;
    /**
     * Holds the current choice; every writer clears it before adding, so it has at most one entry.
     * Grid clicks compare against it to ignore a repeat tap.
     */
    private ArrayList<AppInfo> selectedItems = new ArrayList<AppInfo>();
    /**
     * App chosen in the grid (or built from extras for types 1 and 2); its intent, icon and title
     * feed every OK path.
     */
    private AppInfo selectedApp;
    private boolean initialized = false;
    /**
     * Preference keys that should also store the chosen intent on OK in type 0; null when the
     * launch did not include the list.
     */
    private ArrayList<String> updateActions = new ArrayList<String>();
    private String lastTitle = "";
    /**
     * Set just before starting an external shortcut picker so onPause does not finish the activity
     * while that picker covers it; onResume and the picker result clear it.
     */
    private boolean launchingShortcut = false;

    /**
     * Orders apps by last-used time, most recent first. Example: A last used at 100 and B at 200
     * gives 1, so B sorts before A. Entries without a package name compare equal to everything.
     */
    public Comparator<AppInfo> usageComparator = new Comparator<AppInfo>() {

        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return compareByUsage(lhs, rhs);
        }

        private int compareByUsage(AppInfo itemA, AppInfo itemB) {
            int returnValue = 0;

            if (TextUtils.isEmpty(itemA.getPackageName()) || TextUtils.isEmpty(itemB.getPackageName())) {
                returnValue = 0;
            } else {
                // Both lookups go through the usage tracker on every comparison, so a sort with
                // this comparator does one pair of lookups per compare call.
                long aT = UsageTracker.getInstance(IconLinkActivity.this).getLastUsedTime(itemA.getPackageName(), itemA.getTitle().toString());
                long bT = UsageTracker.getInstance(IconLinkActivity.this).getLastUsedTime(itemB.getPackageName(), itemB.getTitle().toString());

                if (aT < bT) {
                    returnValue = 1;
                } else if (aT > bT) {
                    returnValue = -1;
                }

            }
            return returnValue;
        }
    };
    /**
     * Section per first letter, keyed by the uppercase letter or "#"; each holds its sorted app
     * list and the grid position of its header cell.
     */
    private HashMap<String, IconSection> sectionsByLetter  = new HashMap<String, IconSection>();
    /**
     * Section keys in display order once sorted; indexes into this list are the section numbers
     * used by the quick scroller and the letter highlight.
     */
    private ArrayList<String> sectionKeys = new ArrayList<String>();
    /**
     * Created with the activity on the main thread, so runnables posted from buildGridItems run
     * after the current main-thread work, for instance after onCreate has created iconGrid and
     * iconAdapter.
     */
    Handler mainHandler = new Handler();

    /**
     * Builds a type 0 launch for editing the favorites row with the given id; package and activity
     * name preselect the current target.
     */
    public static Intent createAppIntent(Activity context, int appId, String packageName, String activityName) {
        Intent intent = new Intent(context, IconLinkActivity.class);
        Bundle data = new Bundle();
        data.putInt("key_dialog_type", 0);
        data.putInt("key_id", appId);
        data.putString("key_package_name", packageName);
        data.putString("key_activity_name", activityName);
        intent.putExtra("data", data);
        return intent;
    }

    /**
     * No dialog type is put here, so onCreate reads the Bundle default 0 and takes the
     * favorites-row path; the field list is later used on OK to store the chosen intent under each
     * key.
     */
    public static Intent createUpdateIntent(Activity context, int appId, String packageName, String activityName, ArrayList<String> updateFields) {
        Intent intent = new Intent(context, IconLinkActivity.class);
        Bundle data = new Bundle();
        data.putInt("key_id", appId);
        data.putString("key_package_name", packageName);
        data.putString("key_activity_name", activityName);
        data.putStringArrayList("key_update_action_list", updateFields);
        intent.putExtra("data", data);
        return intent;
    }

    /**
     * Builds a type 3 launch for a downloaded icon; the icon metadata's asset names the file read
     * from the fixed cache folder.
     */
    public static Intent createIconIntent(Activity context,
                                          ThemeConfigMeta.AppIcon iconMeta, long cocoppaIconId) {
        Intent intent = new Intent(context, IconLinkActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("key_icon_meta", iconMeta);
        data.putLong("key_cocoppa_id", cocoppaIconId);
        data.putInt("key_dialog_type", 3);
        data.putString("key_background", "#cc000000");
        intent.putExtra("data", data);
        return intent;
    }

    public static Intent createThemeIntent(Activity context, String packageName, String activityName,
                                           ThemeConfigMeta.AppIcon iconMeta, long themeId, int shortcutPosition) {
        Intent intent = new Intent(context, IconLinkActivity.class);
        Bundle data = new Bundle();
        data.putInt("key_dialog_type", 0);
        // A Bundle keeps the last value put for a key, so this launch is read as type 1.
        data.putInt("key_dialog_type", 1);
        data.putString("key_package_name", packageName);
        data.putString("key_activity_name", activityName);
        data.putParcelable("key_icon_meta", iconMeta);
        data.putLong("key_theme_id", themeId);
        data.putInt("key_position", shortcutPosition);
        data.putString("key_background", "#cc000000");
        intent.putExtra("data", data);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog2_setup_icon);

        AppLog.debug(TAG, "onCreate");

        allApps = new ArrayList<AppInfo>();
        displayedApps = new ArrayList<AppInfo>();
        filteredApps = new ArrayList<AppInfo>();
        // Any failure while copying the observer's list is swallowed, leaving allApps with
        // whatever was added so far, possibly empty.
        try {
            allApps.addAll(((MyApplication) getApplication()).getLauncherObserver().getLastItems());

            Bundle typeExtras = getIntent().getBundleExtra("data");
            // The search-widget entry is only offered when no extras were given or the type is 0,
            // that is when the choice is written into a favorites row.
            if (typeExtras == null || typeExtras.getInt("key_dialog_type") == 0) {
                AppInfo searchWidget = new AppInfo();
                searchWidget.title = getString(R.string.app_name_search);
                searchWidget.icon = BitmapFactory.decodeResource(getResources(), R.drawable.default_widget_icon);
                searchWidget.componentName = ComponentName.unflattenFromString("jp.obtenor.app.cocoppa/.home.SearchWidgetActivity");
                allApps.add(searchWidget);
            }
            displayedApps.addAll(allApps);
        } catch (Exception e) {
        }
        // Sort order 0 picks the default comparator; it has to be set before rebuildSections
        // inserts apps with it.
        setSortOrder(0);
        rebuildSections();
        buildGridItems(true);

        ((MyApplication) getApplication()).getLauncherObserver().addObserver(this);

        savedState = savedInstanceState;

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        accentColor = this.getResources().getColor(R.color.list_item_separator_color);

        previewIcon = (ClickableImageView) findViewById(R.id.current_icon);
        // Removing the touch listener keeps the preview icon from reacting to touches.
        previewIcon.setOnTouchListener(null);

        appIconView = (ImageView) findViewById(R.id.link_icon);
        previewContainer = (RelativeLayout) findViewById(R.id.preview_container);
        optionsLayout = (LinearLayout) findViewById(R.id.options_layout);

        appsPanel = (LinearLayout) findViewById(R.id.apps_panel);
        shortcutsPanel = (LinearLayout) findViewById(R.id.shortcuts_panel);

        tabApps = (LinearLayout) findViewById(R.id.tab_apps);
        tabApps.setOnClickListener(this);
        tabShortcuts = (LinearLayout) findViewById(R.id.tab_shortcuts);
        tabShortcuts.setOnClickListener(this);

        contactsButton = (LinearLayout) findViewById(R.id.contact);
        contactsButton.setOnClickListener(this);
        telButton = (LinearLayout) findViewById(R.id.tel);
        telButton.setOnClickListener(this);
        mailButton = (LinearLayout) findViewById(R.id.mail);
        mailButton.setOnClickListener(this);
        packageAppsButton = (LinearLayout) findViewById(R.id.package_apps);
        packageAppsButton.setOnClickListener(this);
        bookmarksButton = (LinearLayout) findViewById(R.id.bookmark);
        bookmarksButton.setOnClickListener(this);
        mapButton = (LinearLayout) findViewById(R.id.map);
        mapButton.setOnClickListener(this);
        browserButton = (LinearLayout) findViewById(R.id.browser);
        browserButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
        // OK stays disabled until a target is known: set below from extras, or by a grid click.
        okButton.setEnabled(false);
        progressBar = (ProgressBar) findViewById(R.id.link_preview_progress);
        headerContainer = (RelativeLayout) findViewById(R.id.header_container);

        AppLog.debug(TAG, "1");

        Intent intent = getIntent();
        Bundle extras = intent.getBundleExtra("data");
        // Without extras none of the target fields are filled and the tabs are not reset, but the
        // grid is still set up below.
        if (extras != null) {
            dialogType = extras.getInt("key_dialog_type");
            AppLog.debug("backgroundcolor", extras.getString("key_background", "#aa000000"));

            appId = extras.getInt("key_id", -1);
            packageName = extras.getString("key_package_name", "");
            activityName = extras.getString("key_activity_name", "");
            iconMeta = (ThemeConfigMeta.AppIcon) extras.getParcelable("key_icon_meta");
            themeId = extras.getLong("key_theme_id", -1);
            shortcutPosition = extras.getInt("key_position", 0);
            // getStringArrayList returns null when the key is missing, which replaces the empty
            // list this field started with.
            updateActions = extras.getStringArrayList("key_update_action_list");

            // With neither a favorites id nor a theme icon there is nothing to edit, so the
            // activity closes; the return skips the grid setup below.
            if (appId == -1 && iconMeta == null) {
                finish();
                return;
            } else {

                // Type 3 reads its icon from the fixed folder; other types with an icon asset and
                // a theme id read from the theme's own folder.
                if (dialogType == 3) {
                    cocoppaId = extras.getLong("key_cocoppa_id");
                    selectedIcon = BitmapFactory.decodeFile(StoragePaths.getThemeCacheDir() + "/CocoPPa/assets/icons/"
                            + iconMeta.asset);
                    previewIcon.setImageBitmap(selectedIcon);
                } else if (iconMeta != null && !TextUtils.isEmpty(iconMeta.asset) && themeId != -1) {
                    selectedIcon = BitmapFactory
                            .decodeFile(StoragePaths.getThemeCacheDir() + "/" + themeId + "/assets/icons/"
                                    + iconMeta.asset);
                    previewIcon.setImageBitmap(selectedIcon);
                    // Preselects the app already linked to this theme icon so OK works without a
                    // new pick.
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
                        okButton.setEnabled(true);
                        AppInfo appItem = new AppInfo();
                        appItem.componentName = new ComponentName(packageName, activityName);
                        selectedItems.clear();
                        selectedItems.add(appItem);

                        Bitmap componentIcon = IntentUtil.loadComponentIcon(this, packageName, activityName);

                        if (componentIcon != null) {
                            appIconView.setImageBitmap(componentIcon);
                        } else {
                            appIconView.setImageResource(R.drawable.ico_setting_link);
                            // A component whose icon cannot be loaded is treated as not usable, so
                            // OK is disabled again and the generic link icon is shown.
                            okButton.setEnabled(false);
                        }

                        // Only types 1 and 2 read selectedApp on OK, so only they get it set here;
                        // the launch flags match those used for grid picks.
                        if (dialogType == 1 || dialogType == 2) {
                            selectedApp = appItem;
                            selectedApp.setActivity(selectedApp.getComponent(), Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            selectedApp.icon = componentIcon;
                        }
                    } else {
                        appIconView.setImageResource(R.drawable.ico_setting_link);
                    }
                } else {

                    // Type 0 path: the preview shows the icon stored in the favorites row, scaled
                    // by Utilities.scaleBitmap.
                    selectedLauncherItem = loadLauncherItem(appId, this);
                    previewIcon.setImageBitmap(Utilities.scaleBitmap(
                            BitmapFactory.decodeByteArray(selectedLauncherItem.iconBytes, 0, selectedLauncherItem.iconBytes.length),
                            this));

                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
                        AppInfo appItem = new AppInfo();
                        appItem.componentName = new ComponentName(packageName, activityName);
                        selectedItems.clear();
                        selectedItems.add(appItem);
                    }

                    // When the stored package and activity resolve to an icon, that icon is shown;
                    // otherwise a placeholder is chosen from the row's intent.
                    Bitmap componentIcon = IntentUtil.loadComponentIcon(this, packageName, activityName);
                    if (componentIcon != null) {
                        appIconView.setImageBitmap(componentIcon);
                    } else {
                        try {
                            // An ACTION_MAIN intent is an app launch and gets the app-link
                            // placeholder; anything else is parsed again as an intent-scheme URI
                            // and classified by pickIconForIntent.
                            if (Intent.ACTION_MAIN.equals(Intent.parseUri(selectedLauncherItem.intentUri, 0).getAction())) {
                                appIconView.setImageResource(R.drawable.ico_setting_applink_app);
                            } else {
                                try {
                                    appIconView.setImageResource(pickIconForIntent(Intent
                                            .parseUri(selectedLauncherItem.intentUri, Intent.URI_INTENT_SCHEME)));
                                } catch (URISyntaxException e) {
                                    appIconView.setImageResource(R.drawable.ico_setting_link);
                                }
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            appIconView.setImageResource(R.drawable.ico_setting_link);
                        }
                    }
                }
                // Every path that keeps the activity open starts on the apps tab.
                showingShortcuts = false;
                updateTabs();
            }
        }

        gridContainer = (RelativeLayout) findViewById(R.id.grid_container);
        iconGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.icon_grid);
        // The adapter is created before buildAlphaIndex, which passes it and the grid to the quick
        // scroller.
        iconAdapter = new IconGridAdapter();
        quickScroll = (IndexScroll) findViewById(R.id.quickscroll);
        iconGrid.setAdapter(iconAdapter);
        buildAlphaIndex();

        // Tracks which letters are on screen and highlights that range in the side index.
        iconGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            private char firstLetter = ' ';
            private char lastLetter = ' ';
            long lastScrollTime;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than fling, idle or touch scrolling, recomputes the letters and
                // remembers the first visible position for later adapter rebuilds.
                if (scrollState != SCROLL_STATE_FLING) {
                    AppLog.debug(TAG, "onScrollStateChanged to idle");
                    final int firstLetterIndex = view.getFirstVisiblePosition();
                    final int lastLetterIndex = view.getLastVisiblePosition();
                    // The letter scan runs on a new thread; its result comes back to the UI as
                    // message 3 on messageHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            updateIndexLetters(firstLetterIndex, lastLetterIndex - firstLetterIndex + 1);
                        }
                    }).start();

                    try {
                        firstVisibleIndex = iconGrid.getFirstVisiblePosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                try {
                    // Throttle: lastScrollTime only moves when the visible letters change, so a
                    // new scan starts at most once per 200 ms after the last change.
                    if ((System.currentTimeMillis() - lastScrollTime) >= 200) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                updateIndexLetters(firstVisibleItem, visibleItemCount);
                            }
                        }).start();
                        if (totalItemCount != 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
                            if (firstVisibleItem % 5 == 0 && firstVisibleItem > 5) {
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /* Try to update the firstLetter lastLetter index header
            * called from a non UI thread */
            private void updateIndexLetters(int firstLetterIndex, int numItems) {

                char firstChar = ' ';
                char lastChar = ' ';

                // Positions are gridItems indexes; header and padding cells carry their section
                // key as title, so they yield the same letter as the apps around them.
                if(alphaIndexLayout != null && gridItems != null && firstLetterIndex >= 0 && firstLetterIndex < gridItems.size() ) {
                    String firstLetterStr = gridItems.get(firstLetterIndex).item.getTitle().toString();
                    // Titles are upper-cased before taking the first character, matching how
                    // addAppToSection picks section keys.
                    firstChar= (firstLetterStr!=null && !firstLetterStr.isEmpty())? firstLetterStr.toUpperCase().charAt(0) : ' ';

                    int lastLetterIndex = firstLetterIndex+numItems -1;
                    if(lastLetterIndex >= 0 && lastLetterIndex < gridItems.size() ) {
                        String lastLetterStr = gridItems.get(lastLetterIndex).item.getTitle().toString();
                        lastChar= (lastLetterStr!=null && !lastLetterStr.isEmpty())? lastLetterStr.toUpperCase().charAt(0) : ' ';

                        // Only a change in the first or last letter produces a new highlight
                        // message; otherwise nothing is sent.
                        if (firstLetter != firstChar || lastLetter != lastChar) {
                            firstLetter = firstChar;
                            lastLetter = lastChar;
                            int fromIndex = 0, toIndex = 0;
                            // Maps the letters to section indexes; a letter with no key keeps
                            // index 0. Example: a title starting with "1" sits in the "#" section
                            // but gives '1', which matches no key, so the index stays 0. With keys
                            // [#, A, C, G] and visible letters C to G the range is 2 to 3.
                            for (int i = 0; i < sectionKeys.size(); i++) {
                                if (sectionKeys.get(i).charAt(0) == firstChar) {
                                    fromIndex = i;
                                }
                                if (sectionKeys.get(i).charAt(0) == lastChar) {
                                    toIndex = i;
                                }
                            }
                            lastScrollTime = System.currentTimeMillis();
                            AppLog.debug(TAG, "firstChar=" + firstChar + ";  lastChar=" + lastChar);

                            // Message 3 carries the section range in arg1 and arg2 for
                            // highlightIndexLetters on the main thread.
                            Message msg = new Message();
                            msg.what = 3;
                            msg.arg1 = fromIndex;
                            msg.arg2 = toIndex;
                            messageHandler.sendMessage(msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds all sections from allApps: clears both maps, inserts every app, then sorts the
     * keys. "#" sorts before "A", so the non-letter section comes first. Synchronized with
     * buildAlphaIndex so the index is not built from a half-filled key list.
     */
    private synchronized void rebuildSections() {
        if (allApps != null) {
            sectionsByLetter.clear();
            sectionKeys.clear();
            for (int i = 0; i < allApps.size(); i++) {
                addAppToSection(allApps.get(i));
            }
            Collections.sort(sectionKeys);
            buildGridItems(true);
        }
    }


    /**
     * Header and padding cells need an AppInfo to carry the section title; isHeader marks it as
     * not an app.
     */
    private AppInfo createHeaderItem() {
        AppInfo h = new AppInfo();
        h.isHeader = true;
        return h;
    }

    /**
     * Expands the sections into gridItems and, when asked, posts a grid refresh to the main
     * thread. The posted refresh swaps in a fresh adapter, then scrolls back to firstVisibleIndex.
     */
    private void buildGridItems(boolean mustNotify) {
        AppLog.debug(TAG, "fillinFakeAppWraps");
        if (sectionsByLetter != null) {
            // The list object is reused and cleared, so references held elsewhere see the new
            // content.
            if (gridItems == null) {
                gridItems = new ArrayList<GridCell>();
            }
            gridItems.clear();
            for (int i = 0; i < sectionKeys.size(); i++) {
                IconSection section = sectionsByLetter.get(sectionKeys.get(i));
                ArrayList<AppInfo> list = section.apps;
                if (list == null || list.isEmpty()) {
                } else {
                    GridCell headerItem = new GridCell();
                    headerItem.type = ITEM_TYPE_APP_HEADER;
                    headerItem.item = createHeaderItem();
                    headerItem.item.title = sectionKeys.get(i);
                    gridItems.add(headerItem);
                    // Records the header's grid index, which getSectionPosition returns when the
                    // quick scroller jumps to this section.
                    section.position = gridItems.size() - 1;
                    // num counts cells in the current section with the header as cell 0; each
                    // multiple of five starts a new row.
                    int num = 1; // not the index

                    for (AppInfo item : list) {
                        // Example with six apps: header, apps 1 to 4 fill cells 1 to 4; at num 5 a
                        // padding cell is added, then apps 5 and 6 take cells 6 and 7; the loop
                        // below pads cells 8 and 9, giving two full rows of five.
                        if (num % 5 == 0) {
                            GridCell fake = new GridCell();
                            fake.item = createHeaderItem();
                            fake.item.title = sectionKeys.get(i);
                            fake.type = ITEM_TYPE_APP_PADDING;
                            gridItems.add(fake);
                            num++;
                        }
                        GridCell gridItem = new GridCell();
                        gridItem.item = item;
                        gridItem.type = ITEM_TYPE_APP;
                        gridItems.add(gridItem);
                        num++;

                    }

                    // Add enough padding at the end so that entries will line up
                    while (num % 5 != 0) {
                        GridCell fake = new GridCell();
                        fake.item = createHeaderItem();
                        fake.item.title = sectionKeys.get(i);
                        fake.type = ITEM_TYPE_APP_PADDING;
                        gridItems.add(fake);
                        num++;
                    }
                }
            }
            if (mustNotify) {
                // Posted rather than run inline because this method is also called from onCreate
                // before the grid exists; the refresh is skipped when the list is empty.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iconAdapter != null && gridItems != null && gridItems.size() > 0) {
                            try {
                                iconGrid.setAdapter(null);
                                iconAdapter = new IconGridAdapter();
                                iconGrid.setAdapter(iconAdapter);
                                iconAdapter.notifyDataSetChanged();
                                iconGrid.invalidate();
                                iconGrid.setSelection(firstVisibleIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Inserts one app into its letter section. Returns true when a new section was created and
     * false when the app went into an existing one. Titles that are null, empty or not starting
     * with A to Z after upper-casing go to "#".
     */
    private boolean addAppToSection(AppInfo item) {

        boolean added = true;
        String firstChar;

        if (item.getTitle() == null) {
            added = addToNonAlphaGroup(item);
        } else {
            String title = item.getTitle().toString();
            firstChar = title.isEmpty() ? "" : title.substring(0, 1);

            if (firstChar.isEmpty()) {
                added = addToNonAlphaGroup(item);
            } else {
                firstChar = firstChar.toUpperCase();
                char fC = firstChar.charAt(0);
                // The range test works on UTF-16 chars, so letters outside A to Z, including
                // accented ones, land in "#".
                if (fC > 'Z' || fC < 'A') {
                    added = addToNonAlphaGroup(item);
                } else {
                    if (sectionsByLetter.keySet().contains(firstChar)) {
                        ArrayList<AppInfo> appList = sectionsByLetter.get(firstChar).apps;
                        // The section list stays sorted by sortComparator because each app is
                        // inserted at the point binarySearch reports.
                        int index = Collections.binarySearch(appList, item, sortComparator);
                        // A negative result r encodes the insertion point as -r-1; index++ then
                        // -index gives that point. Example: r = -3 means insert at 2, and -(-3+1)
                        // = 2. An app that compares equal to one already present is not added.
                        if (index < 0) {
                            index++;
                            appList.add(-index, item);
                        }
                        added = false;
                    } else {
                        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
                        appList.add(item);
                        IconSection section = new IconSection();
                        section.letter = firstChar;
                        section.apps = appList;
                        sectionsByLetter.put(firstChar, section);
                        // New keys are appended unsorted; rebuildSections sorts sectionKeys after
                        // all inserts.
                        sectionKeys.add(firstChar);
                        // Marks the side index as out of date for the next message 0.
                        groupsDirty = true;
                        added = true;
                    }
                }
            }
        }

        return added;
    }

    /**
     * Same insertion rules as a letter section, under the fixed key "#". Returns false when the
     * section already existed and true when it was created.
     */
    private boolean addToNonAlphaGroup(AppInfo item) {
        boolean added = true;
        AppLog.debug(TAG, "addAppto1stAlphabeticGroup with title = [" + String.valueOf(item.getTitle()));
        if (sectionsByLetter.keySet().contains("#")) {
            ArrayList<AppInfo> appList = sectionsByLetter.get("#").apps;
            int index = Collections.binarySearch(appList, item, sortComparator);
            if (index < 0) {
                index++;
                appList.add(-index, item);
            }
            added = false;
        } else {
            ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
            appList.add(item);
            IconSection section = new IconSection();
            section.apps = appList;
            section.letter = "#";
            sectionsByLetter.put("#", section);
            sectionKeys.add("#");
            groupsDirty = true;
        }
        return added;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from an external picker lands here, so the flag is cleared and a later pause
        // will finish the activity again.
        launchingShortcut = false;

        // With no apps loaded yet, the home receiver is asked whether updates are pending and, if
        // so, marked as theme-changed.
        if (allApps == null || allApps.isEmpty()) {
            if (((MyApplication) getApplication()).getHomeEventReceiver().hasNewUpdates()) {
                ((MyApplication) getApplication()).getHomeEventReceiver().setThemeChanged(true);
            }
            if (allApps != null && !allApps.isEmpty()) {
                iconAdapter.notifyDataSetChanged();
            }
        } else {
            // When apps exist, the size check runs on a new thread; a mismatch makes displayedApps
            // refer to the same list as allApps and sends message 100.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (allApps != null && !allApps.isEmpty()) {
                        if (displayedApps == null || (displayedApps.size() != allApps.size())) {
                            displayedApps = allApps;
                            messageHandler.sendEmptyMessage(100);
                        }
                    }

                }
            }).start();

        }
        if (iconAdapter != null) {
            iconAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPause() {
        // Any pause finishes the activity, so it never lingers in the background, except while
        // launchingShortcut is set for a picker started with request 1988.
        super.onPause();
        if (!launchingShortcut) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(TAG, "onDestroy with " + this);
        ((MyApplication) getApplication()).getLauncherObserver().deleteObserver(this);

        // Runs after the observer is removed, so no update() can arrive during release.
        if (cleanupCallback != null) {
            cleanupCallback.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or empty results fall through to the superclass without changing anything.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Request 1988 is used by every external shortcut picker started here.
                case 1988:
                    launchingShortcut = false;
                    // The home receiver turns the picker's result into a shortcut; null means it
                    // could not, and the result is dropped.
                    ShortcutInfo2 shortcutInfo = ((MyApplication) getApplication()).getHomeEventReceiver()
                            .createShortcutInfoFromPicker(this, data, null);
                    if (shortcutInfo == null) {
                        return;
                    }
                    shortcutInfo.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // Pickers may return no icon; the default shortcut bitmap keeps the later
                    // steps, which read this extra, from getting null.
                    Bitmap tempIconBmp = (Bitmap) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
                    if (tempIconBmp == null) {
                        tempIconBmp = BitmapFactory.decodeResource(getResources(),
                                R.drawable.default_shotcut_icon);
                    }
                    shortcutInfo.intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, tempIconBmp);
                    shortcutInfo.intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                            data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

                    // Type 2 stores the shortcut into the theme named by themeId, type 3 into the
                    // fixed folder; both go through finishWithShortcut.
                    if (dialogType == 2) {
                        finishWithShortcut(
                                shortcutInfo.intent,
                                shortcutInfo.intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                                String.valueOf(themeId));
                    } else if (dialogType == 3) {
                        finishWithShortcut(shortcutInfo.intent,
                                shortcutInfo.intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), "CocoPPa");
                    } else if (dialogType == 1) {
                        // Type 1 returns the shortcut to the caller with its slot, marked as not
                        // an app so the caller can tell it from an app pick.
                        shortcutInfo.intent.putExtra("extra_shortcut_position", shortcutPosition);
                        shortcutInfo.intent.putExtra("key_is_app", false);
                        setResult(Activity.RESULT_OK, shortcutInfo.intent);
                        finish();
                    } else {
                        // Remaining types write the shortcut into the favorites row as item type
                        // 1.
                        saveShortcut(shortcutInfo.getIntent(), 1);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports whether no contact has a phone number. Only rows with HAS_PHONE_NUMBER above 0 are
     * counted, and an empty cursor gives true.
     */
    private boolean hasNoContacts() {
        ArrayList<Long> contactsid = new ArrayList<Long>();

        ContentResolver cr = this.getContentResolver();
        String[] PROJECTION = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_URI};
        // The projection order fixes the column numbers read below: 0 is the id, 1 the name, 2 the
        // phone flag.
        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, null,
                null, null);
        c.moveToFirst();
        for (int a = 0; a < c.getCount(); a++) {
            if (c.getInt(2) > 0) {
                long pID = c.getLong(0);

                c.getString(1);

                contactsid.add(pID);
            }
            c.moveToNext();
        }
        c.close();
        if (contactsid.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Tab switches only change the flag and repaint; the shortcut lists are loaded once, on
        // the first switch to the shortcuts tab or while they are empty.
        if (view == tabApps) {
            showingShortcuts = false;
            updateTabs();
        } else if (view == tabShortcuts) {
            showingShortcuts = true;
            updateTabs();
            if (shortcutActivities == null || shortcutActivities.size() == 0) {
                loadShortcutActivities();
            }
        } else if (view == contactsButton) {
            // The two floats are pivot fractions passed through to the dialog; the chosen contact
            // comes back through shortcutCallback.
            ContactShortcutDialog.showShortcutDialog(this, getString(R.string.shortcut_dialog_contacts_title),
                    "contact", 0.15f, 0.35f, shortcutCallback);
        } else if (view == telButton) {
            // The call shortcut needs a contact with a number, so with none an error dialog is
            // shown instead of the picker.
            if (hasNoContacts()) {
                ConfirmDialog2.create(getString(R.string.error_title),
                        getString(R.string.common_close), false,
                        true, new ConfirmDialog2.ConfirmDialogListener() {

                            @Override
                            public void onRightClick() {
                            }

                            @Override
                            public void onCenterClick() {
                            }

                            @Override
                            public void onLeftClick() {
                            }
                        }).show(getFragmentManager(), "NoCorrespondant");
            } else {

                ContactShortcutDialog.showShortcutDialog(this, getString(R.string.shortcut_dialog_tel_title), "tel",
                        0.4f, 0.35f, shortcutCallback);
            }
        } else if (view == mailButton) {
            ContactShortcutDialog.showShortcutDialog(this, getString(R.string.shortcut_dialog_mail_title),
                    "mail", 0.7f, 0.35f, shortcutCallback);
        } else if (view == packageAppsButton) {
            // Reads the list filled by loadShortcutActivities when the shortcuts tab was opened;
            // an empty list shows the error dialog instead of the chooser.
            if (knownAppActivities.isEmpty()) {
                ConfirmDialog2.create(getString(R.string.error_title),
                        getString(R.string.common_close), false,
                        true, new ConfirmDialog2.ConfirmDialogListener() {

                            @Override
                            public void onRightClick() {
                            }

                            @Override
                            public void onCenterClick() {
                            }

                            @Override
                            public void onLeftClick() {
                            }
                        }).show(getFragmentManager(), "NoCorrespondant");
            } else {
                showAppPicker(knownAppActivities, 0.95f, 0.35f);
            }

        } else if (view == bookmarksButton) {
            // Bookmarks go through the browser's own shortcut activity when present, otherwise
            // through a bookmark list dialog.
            showShortcutPicker();
        } else if (view == mapButton) {
            showAppPicker(mapActivities, 0.4f, 0.7f);
        } else if (view == browserButton) {
            // Offers the shortcut providers left after removing map, messaging and browser
            // entries.
            showAppPicker(allShortcutActivities, 0.7f, 0.6f);
        } else if (view == cancelButton) {
            finish();
        } else if (view == okButton) {
            ((MyApplication) getApplication()).setSharedFlag(true);
            // The shared application flag is set before any OK branch runs, whatever the dialog
            // type.
            if (dialogType == 0) {
                // Update actions are stored first, using the same launch intent the favorites row
                // will get.
                if (updateActions != null && updateActions.size() > 0 && selectedApp != null) {
                    saveComponentData(selectedApp.buildIntent(), updateActions);
                }
                // With a null intent, saveShortcut takes the intent, icon and title from
                // selectedApp when the apps panel is visible.
                saveShortcut(null, 0);
            } else if (dialogType == 1) {
                // Type 1 returns the picked app as a result intent with name, icon and slot; any
                // failure leaves the activity open with no result.
                try {
                    selectedApp.setActivity(selectedApp.getComponent(), Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    Intent resultIntent = selectedApp.buildIntent();
                    resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, selectedApp.getTitle());
                    resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, selectedApp.getIcon());
                    resultIntent.putExtra("extra_shortcut_position", shortcutPosition);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } catch (Exception e) {
                }
            } else if (dialogType == 2) {
                try {
                    Intent resultIntent = selectedApp.buildIntent();
                    // The action is saved under the icon's old component name before that name is
                    // overwritten on the next line; reversing the order would file it under the
                    // new name.
                    ThemerPrefs.saveAction(iconMeta.componentName, resultIntent);
                    AppLog.debug(TAG, "-------save component data[action:"+iconMeta.componentName+"] "+ThemerPrefs.getStringValue(iconMeta.componentName));
                    iconMeta.componentName = resultIntent.getComponent().flattenToShortString();
                    AppLog.debug(TAG, "-------use component_name:"+iconMeta.componentName);
                    BackupManager.applyOneIcon(this, String.valueOf(themeId), iconMeta);
                    Intent intent = new Intent();
                    // Both extras assume the views hold bitmap drawables; a failure here is
                    // swallowed and the activity stays open.
                    intent.putExtra("key_icon_bitmap",
                            ((BitmapDrawable) appIconView.getDrawable()).getBitmap());
                    intent.putExtra(
                            "key_before_bitmap",
                            ((BitmapDrawable) previewIcon.getDrawable()).getBitmap());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                }
            } else if (dialogType == 3) {
                // Type 3 first broadcasts a download request carrying the icon id, its subtitle
                // and the picked package, then applies the icon under the fixed folder and returns
                // the bitmap and id.
                Intent intent = new Intent("jp.obtenor.app.cocoppa.home.request.cocoppa_api");
                intent.putExtra("key_api", "Icon/Download");
                intent.putExtra("key_icon_id", cocoppaId);
                intent.putExtra("key_title", iconMeta.subtitle);
                try {
                    intent.putExtra("key_package_name", selectedApp.getComponent().getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                    intent.putExtra("key_package_name", "");
                }
                sendBroadcast(intent);
                Intent launchIntent = selectedApp.buildIntent();
                iconMeta.componentName = launchIntent.getComponent().flattenToShortString();
                BackupManager.applyOneIcon(this, "CocoPPa", iconMeta);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("key_icon_bitmap", selectedIcon);
                resultIntent.putExtra("key_icon_id", cocoppaId);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }

        }
    }

    /**
     * Called by the application's launcher observer. Only change type 0 is handled, and only while
     * no apps were loaded at creation. The load runs on the main thread and signals with message
     * 100.
     */
    @Override
    public void update(Observable observable, Object data) {
        // The observer passes the change type as an Integer; other payload types would fail this
        // cast.
        int type = (Integer) data;
        ((MyApplication.ListObserver) observable).getItems();
        AppLog.debug(TAG, "[setupIconDialog]update with type=" + type);
        if (type == 0) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (allApps == null || allApps.isEmpty()) {
                        allApps = new ArrayList<AppInfo>();
                        allApps.addAll(((MyApplication) getApplication()).getLauncherObserver().getItems());
                        displayedApps = new ArrayList<AppInfo>();
                        displayedApps.addAll(allApps);
                        Collections.sort(displayedApps, sortComparator);
                        messageHandler.sendEmptyMessage(100);
                    }

                }
            });
        }
    }

    /**
     * Selected tab gets the header background and separator text color, the other tab the section
     * colors, and only the matching panel is visible.
     */
    private void updateTabs() {
        if (showingShortcuts) {
            tabApps.setBackgroundColor(getResources().getColor(R.color.listsection_background_color));
            ((TextView) tabApps.findViewById(com.google.android.gms.R.id.text1)).setTextColor(getResources().getColor(
                    R.color.listitem_title_color));
            tabShortcuts.setBackgroundColor(getResources().getColor(R.color.listheader_background));
            ((TextView) tabShortcuts.findViewById(android.support.v4.R.id.text2)).setTextColor(getResources().getColor(
                    R.color.list_item_separator_color));
            appsPanel.setVisibility(View.GONE);
            shortcutsPanel.setVisibility(View.VISIBLE);
        } else {
            tabApps.setBackgroundColor(getResources().getColor(R.color.listheader_background));
            ((TextView) tabApps.findViewById(com.google.android.gms.R.id.text1)).setTextColor(getResources().getColor(
                    R.color.list_item_separator_color));
            tabShortcuts.setBackgroundColor(getResources().getColor(R.color.listsection_background_color));
            ((TextView) tabShortcuts.findViewById(android.support.v4.R.id.text2)).setTextColor(getResources().getColor(
                    R.color.listitem_title_color));
            appsPanel.setVisibility(View.VISIBLE);
            shortcutsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the four shortcut lists; called from the shortcuts tab click.
     */
    private void loadShortcutActivities() {
        Intent preIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        PackageManager pm = getPackageManager();
        // Assigned first because filterByInstalledPackages reads this field rather than its
        // argument.
        shortcutActivities = pm.queryIntentActivities(preIntent, 0);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"));
        // Keeps shortcut providers whose package also answers a geo: view intent.
        mapActivities = filterByInstalledPackages(pm.queryIntentActivities(mapIntent, 0));

        knownAppActivities = new ArrayList<ResolveInfo>();

        // Each row's column 1 is compared with the provider's package; a package listed in several
        // rows is added once per matching row.
        String[][] shortcutList = IntentUtil.getMessagingApps();
        for (int i = 0; i < shortcutActivities.size(); i++) {
            for (int j = 0; j < shortcutList.length; j++) {
                if (shortcutActivities.get(i).activityInfo.packageName.equals(shortcutList[j][1])) {
                    knownAppActivities.add(shortcutActivities.get(i));
                }
            }
        }

        // Starts from every provider and removes those already offered by the map, messaging and
        // browser buttons.
        allShortcutActivities = new ArrayList<ResolveInfo>();
        allShortcutActivities.addAll(shortcutActivities);

        List<ResolveInfo> substractList = new ArrayList<ResolveInfo>();
        substractList.addAll(mapActivities);
        substractList.addAll(knownAppActivities);
        // The browser's shortcut activity is removed too, since the bookmark button already
        // launches it.
        if (IntentUtil.isPackageInstalled(this, "com.android.chrome")) {
            ResolveInfo info = IntentUtil.resolveComponentActivity(this, "com.android.chrome",
                    "com.google.android.apps.chrome.ShortcutActivity");
            if (info != null) {
                substractList.add(info);
            }
        }
        Iterator<ResolveInfo> currentElement = allShortcutActivities.iterator();
        while (currentElement.hasNext()) {
            ResolveInfo element = currentElement.next();
            for (ResolveInfo subItem : substractList) {
                // Entries are matched by activity class name, not package, and null parts never
                // match. One match is enough to remove an entry, hence the break.
                if (element != null && element.activityInfo != null && element.activityInfo.name != null && subItem != null
                        && subItem.activityInfo != null && subItem.activityInfo.name != null
                        && element.activityInfo.name.equals(subItem.activityInfo.name)) {
                    currentElement.remove();
                    break;
                }
            }
        }
    }

    /**
     * Returns the shortcutActivities entries whose package appears among the given list's
     * packages, in shortcutActivities order; each entry is added at most once.
     */
    private List<ResolveInfo> filterByInstalledPackages(List<ResolveInfo> list) {
        List<ResolveInfo> filtered = new ArrayList<ResolveInfo>();

        for (ResolveInfo info : shortcutActivities) {
            String pName = info.activityInfo.applicationInfo.packageName;
            for (ResolveInfo myInfo : list) {
                if (pName.equals(myInfo.activityInfo.applicationInfo.packageName)) {
                    filtered.add(info);
                    break;
                }
            }
        }
        return filtered;
    }

    /**
     * 1 is alphabetical, 2 most recently used, anything else the default order; it only affects
     * apps inserted afterwards.
     */
    private void setSortOrder(int sortOrder) {
        switch (sortOrder) {
            case 1: {
                sortComparator = AppComparators.ALPHABETICAL_COMPARATOR;
                break;
            }
            case 2: {
                sortComparator = usageComparator;
                break;
            }
            default: {
                sortComparator = AppComparators.DEFAULT_COMPARATOR;
                break;
            }
        }
    }

    /**
     * Builds the right-hand letter column once and afterwards only refills it, keeping the quick
     * scroller's section count equal to the number of keys.
     */
    private synchronized void buildAlphaIndex() {
        if (sectionKeys != null) {
            if (alphaIndexLayout == null) {
                alphaIndexLayout = new LinearLayout(this);
                // The column is 30 dp wide, converted to pixels with the screen density, and spans
                // the container's height.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        (int) (30 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.action_bar_top_padding);
                alphaIndexLayout.setLayoutParams(lp);
                alphaIndexLayout.setOrientation(LinearLayout.VERTICAL);

                gridContainer.addView(alphaIndexLayout);

                AppLog.debug(TAG, "createAlphaIndex: init mQuickscroll, mGroupNames.size=" + sectionKeys.size());

                // Needs iconGrid and iconAdapter already set, which onCreate ensures by calling
                // this after creating both.
                quickScroll.init(iconGrid, iconAdapter, 1, sectionKeys.size());

            } else {
                // Removing the old letters before adding new ones keeps one child per key, which
                // highlightIndexLetters relies on when it maps child index to section index.
                alphaIndexLayout.removeAllViews();
                quickScroll.setSectionCount(sectionKeys.size());
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Equal weights split the column height evenly among the letters.
            lp.weight = 1.0f;
            for (String letter : sectionKeys) {
                TextView view = new TextView(this);
                view.setLayoutParams(lp);
                view.setGravity(Gravity.CENTER_HORIZONTAL);
                view.setText(letter);
                view.setTextSize(12f);
                view.setTextColor(getResources().getColor(R.color.list_section_text_color));
                view.setTag(letter.charAt(0));
                alphaIndexLayout.addView(view);
            }
            alphaIndexLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads one favorites row by id and returns it with its grid placement fields, or null when no
     * row matches or the ItemInfo cannot be built.
     */
    private ItemInfo loadLauncherItem(int appId, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor item = null;
        ItemInfo itemInfo = null;
        try {
            item = contentResolver.query(LauncherContract.Favorites.CONTENT_URI, null, "_id=?", new String[]{"" + appId},
                    null);
            // The column lookups throw when a column is missing; that exception leaves this method
            // after the finally block closes the cursor.
            int cellX = item.getColumnIndexOrThrow("cellX");
            int cellY = item.getColumnIndexOrThrow("cellY");
            int container = item.getColumnIndexOrThrow("container");
            int screen = item.getColumnIndexOrThrow("screen");
            int spanX = item.getColumnIndexOrThrow("spanX");
            int spanY = item.getColumnIndexOrThrow("spanY");

            if (item.getCount() > 0) {
                item.moveToFirst();
                try {
                    itemInfo = new ItemInfo(item);
                    itemInfo.cellX = item.getInt(cellX);
                    itemInfo.cellY = item.getInt(cellY);
                    itemInfo.container = item.getInt(container);
                    itemInfo.screen = item.getInt(screen);
                    itemInfo.spanX = item.getInt(spanX);
                    itemInfo.spanY = item.getInt(spanY);
                } catch (Exception e) {
                    AppLog.error(TAG, "", e);
                }
            }

        } finally {
            if (item != null) {
                item.close();
            }
        }
        return itemInfo;
    }

    /**
     * Receives the intents built by the contact, call and mail dialogs and routes them exactly
     * like a picker result: theme folder for 2, fixed folder for 3, result intent for 1, favorites
     * row otherwise.
     */
    public ContactShortcutDialog.ShortcutListener shortcutCallback = new ContactShortcutDialog.ShortcutListener() {

        @Override
        public void onTelShortcut(Intent intent) {
            Bitmap shortcutIcon = (Bitmap) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            ShortcutInfo2 shortcutInfo = ((MyApplication) getApplication()).getHomeEventReceiver().createShortcutInfoFromPicker(
                    IconLinkActivity.this, intent, null);
            if (shortcutInfo != null) {
                shortcutInfo.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shortcutInfo.intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                        intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                shortcutInfo.intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                        (Bitmap) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
                // Name and icon are copied from the dialog's intent into the shortcut intent
                // first, because every route reads them from there.
                if (dialogType == 2) {
                    finishWithShortcut(
                            shortcutInfo.intent,
                            intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                            String.valueOf(themeId));
                } else if (dialogType == 3) {
                    finishWithShortcut(shortcutInfo.intent,
                            intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), "CocoPPa");
                } else if (dialogType == 1) {
                    shortcutInfo.intent.putExtra("extra_shortcut_position", shortcutPosition);
                    shortcutInfo.intent.putExtra("key_is_app", false);
                    setResult(Activity.RESULT_OK, shortcutInfo.intent);
                    finish();
                } else {
                    saveShortcut(shortcutInfo.intent, 1);
                }
            }
        }

        @Override
        public void onMailShortcut(Intent intent) {
            ShortcutInfo2 shortcutInfo = ((MyApplication) getApplication()).getHomeEventReceiver().createShortcutInfoFromPicker(
                    IconLinkActivity.this, intent, null);
            Bitmap shortcutIcon = (Bitmap) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            if (shortcutInfo != null) {
                shortcutInfo.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shortcutInfo.intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                        intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                shortcutInfo.intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                        (Bitmap) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
                shortcutInfo.intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcutIcon);
                if (dialogType == 2) {
                    finishWithShortcut(
                            shortcutInfo.intent,
                            intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                            String.valueOf(themeId));
                } else if (dialogType == 3) {
                    finishWithShortcut(shortcutInfo.intent,
                            intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), "CocoPPa");
                } else if (dialogType == 1) {
                    shortcutInfo.intent.putExtra("extra_shortcut_position", shortcutPosition);
                    shortcutInfo.intent.putExtra("key_is_app", false);
                    setResult(Activity.RESULT_OK, shortcutInfo.intent);
                    finish();
                } else {
                    saveShortcut(shortcutInfo.getIntent(), 1);
                }
            }
        }

        @Override
        public void onContactShortcut(Intent intent) {
            ShortcutInfo2 shortcutInfo = ((MyApplication) getApplication()).getHomeEventReceiver().createShortcutInfoFromPicker(
                    IconLinkActivity.this, intent, null);
            if (shortcutInfo != null) {
                shortcutInfo.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shortcutInfo.intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                        intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                shortcutInfo.intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                        (Bitmap) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
                if (dialogType == 2) {
                    finishWithShortcut(
                            shortcutInfo.intent,
                            intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                            String.valueOf(themeId));
                } else if (dialogType == 3) {
                    finishWithShortcut(shortcutInfo.intent,
                            intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), "CocoPPa");
                } else if (dialogType == 1) {
                    shortcutInfo.intent.putExtra("extra_shortcut_position", shortcutPosition);
                    shortcutInfo.intent.putExtra("key_is_app", false);
                    setResult(Activity.RESULT_OK, shortcutInfo.intent);
                    finish();
                } else {
                    saveShortcut(shortcutInfo.getIntent(), 1);
                }
            }

        }
    };

    /**
     * Feeds gridItems to the grid and answers section jumps for the quick scroller.
     */
    private class IconGridAdapter extends BaseAdapter implements SectionAdapter {
        @Override
        public int getCount() {
            return gridItems == null ? 0 : gridItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns a GridCell, not an AppInfo.
            return gridItems == null ? null : gridItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View newView = view;
            // Recycled cells are rebound in place; only a missing view is inflated.
            if (view == null) {
                newView = inflater.inflate(R.layout.grid_icon_cell, viewGroup, false);
            }
            if (gridItems != null && i >= 0 && i < gridItems.size()) {

                final GridCell cell = gridItems.get(i);
                if (cell != null) {
                    final AppInfo item = cell.item;
                    try {
                        // App cells bind with icon and accent color; header and padding cells bind
                        // without an icon and pass their type so the view can style them.
                        if (cell.type == ITEM_TYPE_APP) {
                            ((PagedViewIcon) newView).bind(item, true, null, iconSize, accentColor);
                        } else {
                            ((PagedViewIcon) newView).bindWithoutIcon(item, accentColor, 0, cell.type);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A new listener is set on every bind, so a recycled view always acts on the
                    // cell it currently shows.
                    newView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (item != null) {
                                // A cell whose component lookup throws is ignored before anything
                                // else changes.
                                packageName = item.getPackageName();
                                try {
                                    activityName = item.getComponent().getClassName();
                                } catch (Exception e) {
                                    return;
                                }

                                String tag_title = item.componentName.flattenToShortString();
                                // Tapping the app that is already selected does nothing.
                                for (int i = 0; i < selectedItems.size(); i++) {
                                    if (selectedItems.get(i).componentName.flattenToShortString().equals(tag_title)) {
                                        return;
                                    }
                                }

                                // The tap replaces the selection, sets launch flags, enables OK
                                // and shows the app's icon as the new target.
                                selectedItems.clear();
                                selectedItems.add(item);
                                selectedApp = item;
                                selectedApp.setActivity(selectedApp.getComponent(), Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                okButton.setEnabled(true);
                                appIconView.setImageBitmap(selectedApp.getIcon());
                            }
                        }
                    });
                }
            }
            return newView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getSectionPosition(int section) {
            // Section numbers past the end are clamped to the last key.
            if (section >= sectionKeys.size()) {
                section = sectionKeys.size() - 1;
            }
            String key = sectionKeys.get(section);
            return sectionsByLetter.get(key).position;
        }
    }

    /**
     * Shows a chooser over the given providers; the chosen one is started for
     * ACTION_CREATE_SHORTCUT with request 1988.
     */
    private void showAppPicker(List<ResolveInfo> applist, float pivotX, float pivotY) {
        AppChooserDialog chooserDialog = new AppChooserDialog(this, applist, pivotX, pivotY, new AppChooserDialog.AppSelectListener() {
            @Override
            public void onAppSelected(ResolveInfo resolveInfo) {
                // Set before the picker starts so the onPause it causes keeps the activity alive.
                launchingShortcut = true;
                Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                shortcutIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                startActivityForResult(shortcutIntent, 1988);
            }
        });
        chooserDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Writes the chosen target into the favorites row with id appId, requests a workspace reload,
     * then finishes or shows the confirmation popup.
     */
    @SuppressLint("ValidFragment")
    private void saveShortcut(Intent intent, int itemType) {
        ContentValues values = new ContentValues();
        ContentResolver cr = getContentResolver();
        // The row URI is derived from appId, the id given at launch.
        Uri dbUri = LauncherContract.Favorites.getItemUri(appId, false);
        Bitmap icon = (intent == null) ? null : (Bitmap) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        String title = (intent == null) ? "" : intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

        // On the apps panel a picked app wins over the passed intent; its icon is used when it has
        // one.
        if (appsPanel.getVisibility() == View.VISIBLE && selectedApp != null) {
            selectedApp.setActivity(selectedApp.getComponent(), Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent = selectedApp.buildIntent();
            icon = selectedApp.getIcon() != null ? selectedApp.getIcon() : icon;
            title = selectedApp.getTitle().toString();
        }

        if (intent != null) {

            // Launch flags are added here too, so rows saved from any source open in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // strip the cocoppa_icon open-name extra before saving
            try {
                // The open-name extra is removed only when it equals "cocoppa_icon"; other values
                // are kept.
                if (intent.hasExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME")) {
                    if (intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME").equals(
                            "cocoppa_icon")) {
                        intent.removeExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The intent is stored as its URI form with flags 0.
            values.put("intent", intent.toUri(0));
            values.put("itemType", itemType);
            values.put("title", title);
        }

        cr.update(dbUri, values, null, null);
        // The workspace reload flag is set for every save, whether or not the popup follows.
        ThemerPrefs.setDrawerReloadWorkspace(true);
        if (!ThemerPrefs.isIconUpdatePopup()) {
            finish();
        }

        // When the confirmation popup is shown, the activity finishes once it is dismissed. Ticking its checkbox turns the popup off
        // for later updates, because the preference stores the negation.
        if (ThemerPrefs.isIconUpdatePopup()) {
            final Bitmap fIcon = icon;
            BaseDialogFragment df = new BaseDialogFragment() {
                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    Dialog dialog = super.onCreateDialog(savedInstanceState);
                    dialog.setContentView(R.layout.icon_replace_dialog);
                    ImageView beforeIcon = ((ImageView) dialog.findViewById(R.id.current_icon));
                    beforeIcon.setImageDrawable(previewIcon.getDrawable());
                    ImageView afterIcon = ((ImageView) dialog.findViewById(R.id.link_icon));
                    final CheckBox check = (CheckBox) dialog.findViewById(R.id.check_popup);
                    check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // The stored value is the negation of the checkbox, so a ticked box
                            // turns the popup off.
                            ThemerPrefs.setIconUpdatePopup(!check
                                    .isChecked());
                        }
                    });
                    dialog.findViewById(R.id.popup_check).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            check.setChecked(!check.isChecked());
                        }
                    });
                    if (fIcon != null) {
                        afterIcon.setImageBitmap(fIcon);
                    }
                    ((TextView) dialog.findViewById(R.id.message)).setText(getString(R.string.message_icon_updated));
                    ((Button) dialog.findViewById(R.id.right_button)).setText(getString(R.string.common_close));
                    dialog.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    dialog.findViewById(R.id.left_button).setVisibility(View.GONE);
                    return dialog;
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    super.onDismiss(dialog);
                    // Dismissing the popup, by the close button or otherwise, finishes the
                    // activity.
                    IconLinkActivity.this.finish();
                }

                @Override
                public void onDestroyView() {
                    super.onDestroyView();
                }
            };
            df.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Stores a shortcut into a theme icon and returns before and after bitmaps. package_name names
     * the folder and the default component.
     */
    private void finishWithShortcut(Intent shortcutIntent, String title, String package_name) {
        // The icon's title carries the shortcut intent URI and its subtitle the visible name.
        iconMeta.title = shortcutIntent.toUri(0);
        iconMeta.subtitle = title;
        if (TextUtils.isEmpty(iconMeta.componentName)) {
            // An icon without a component gets a synthetic one from the folder name. Example:
            // folder "12" gives "ccpl_action__12".
            iconMeta.componentName = "ccpl_action__" + package_name;
        }
        BackupManager.applyOneIcon(this, package_name, iconMeta);
        Intent intent = new Intent();
        // The after bitmap is the icon extra of the shortcut intent, which may be null when the
        // source gave none.
        intent.putExtra("key_icon_bitmap",
                (Bitmap) shortcutIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        intent.putExtra("key_before_bitmap",
                ((BitmapDrawable) previewIcon.getDrawable()).getBitmap());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Paints the letters for sections fromIndex to toIndex white and the rest in the section
     * color; child index equals section index because buildAlphaIndex adds one child per key in
     * order.
     */
    private void highlightIndexLetters(int fromIndex, int toIndex) {
        int childCount = alphaIndexLayout.getChildCount();
        int sectionColor = getResources().getColor(R.color.list_section_text_color);

        for (int n = 0; n < childCount; n++) {
            TextView child = (TextView) alphaIndexLayout.getChildAt(n);
            if (n >= fromIndex && n <= toIndex) {
                child.setTextColor(Color.WHITE);
            } else {
                child.setTextColor(sectionColor);
            }
        }
    }

    /**
     * Picks a placeholder icon for a non-launch intent from its data string and the app that
     * handles it.
     */
    private int pickIconForIntent(Intent _intent) {
        int resId = R.drawable.default_shotcut_icon;
        String[][] messagingApps = IntentUtil.getMessagingApps();
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"));

        // The category is added to the passed intent itself, so the caller's intent is changed.
        _intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mapApps = getPackageManager().queryIntentActivities(mapIntent, 0);
        List<ResolveInfo> parentApps = getPackageManager().queryIntentActivities(_intent, 0);
        ResolveInfo parent = null;
        boolean isMessagingApp = false;
        boolean isMapApp = false;

        // Only the first resolved activity is checked; with none, both flags stay false and only
        // the data string decides.
        if (parentApps != null && parentApps.size() > 0) {
            parent = parentApps.get(0);
            if (parent != null && parent.activityInfo != null) {

                // An app counts as messaging when either the resolved package or the current
                // packageName field matches column 1 of a row.
                for (int i = 0; i < messagingApps.length; i++) {
                    if (parent.activityInfo.packageName.equals(messagingApps[i][1])) {
                        isMessagingApp = true;
                        break;
                    } else if (packageName.equals(messagingApps[i][1])) {
                        isMessagingApp = true;
                    }
                }
                // Likewise, a package that also handles geo: intents counts as a map app.
                for (int i = 0; i < mapApps.size(); i++) {
                    if (parent.activityInfo.packageName.equals(mapApps.get(i).activityInfo.packageName)) {
                        isMapApp = true;
                        break;
                    } else if (packageName.equals(mapApps.get(i).activityInfo.packageName)) {
                        isMapApp = true;
                    }
                }

            }
        }

        // The data checks come before the package checks, so a tel: link from a messaging app
        // still gets the tel icon. An intent without data matches none of the data checks.
        String data = _intent.getData() == null ? "" : _intent.getData().toString();
        if (data.contains("contacts")) {
            resId = R.drawable.ico_setting_applink_contact;
        } else if (data.contains("tel:")) {
            resId = R.drawable.ico_setting_applink_tel;
        } else if (data.contains("mailto:")) {
            resId = R.drawable.ico_setting_applink_mail;
        } else if (isMessagingApp) {
            resId = R.drawable.ico_setting_applink_sms;
        } else if (!data.contains("http://") && !data.contains("https://")) {
            if (isMapApp) {
                resId = R.drawable.ico_setting_applink_gmaps;
            } else {
                resId = R.drawable.default_shotcut_icon;
            }
        } else {
            resId = R.drawable.ico_setting_applink_navigator;
        }
        return resId;
    }

    /**
     * Stores the same intent under every non-empty key; a null or empty list stores nothing.
     */
    private void saveComponentData(Intent resultIntent, ArrayList<String> updateActionList) {
        if (updateActionList == null || updateActionList.size() == 0) {
            return;
        }
        for (String key : updateActionList) {
            if (!TextUtils.isEmpty(key)) {
                ThemerPrefs.saveAction(key, resultIntent);
                AppLog.debug(TAG, "-------save component data[action:" + key + "] " + ThemerPrefs.getStringValue(key));
            }
        }
    }

    /**
     * Prefers the browser's own shortcut activity; otherwise lists the bookmarks from bookmarksUri
     * in a dialog and routes the chosen one like other shortcuts.
     */
    @SuppressLint("ValidFragment")
    private void showShortcutPicker() {
        if (IntentUtil.isPackageInstalled(this, "com.android.chrome")) {
            if (IntentUtil.resolveComponentActivity(this, "com.android.chrome",
                    "com.google.android.apps.chrome.ShortcutActivity") != null) {
                launchingShortcut = true;
                Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                shortcutIntent.setClassName("com.android.chrome", "com.google.android.apps.chrome.ShortcutActivity");
                startActivityForResult(shortcutIntent, 1988);
                return;
            }
        }
        // Only reached when that activity is missing, so launchingShortcut stays false and leaving
        // the screen still finishes it.
        BaseDialogFragment df = new BaseDialogFragment() {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                Dialog dialog = super.onCreateDialog(savedInstanceState);
                dialog.setContentView(R.layout.shortcut_bookmark_dialog);
                ListView lv = (ListView) dialog.findViewById(R.id.list);
                final ArrayList<DialogItem> list = new ArrayList<DialogItem>();
                // Only rows with bookmark=1 are read. With a null cursor the dialog opens empty,
                // without click handling or animation.
                Cursor cursor = getActivity().getContentResolver().query(
                        SetIconStandardUrlView.bookmarksUri,
                        new String[]{"url", "title", "favicon"}, "bookmark=1", null, null);
                if (cursor != null) {
                    int urlIndex = cursor.getColumnIndex("url");
                    int titleIndex = cursor.getColumnIndex("title");
                    int faviconIndex = cursor.getColumnIndex("favicon");
                    if (cursor.moveToFirst()) {
                        do {
                            DialogItem item = new DialogItem();
                            item.title = cursor.getString(titleIndex);
                            item.url = cursor.getString(urlIndex);
                            // Rows without a favicon get the generic link icon, so every item has
                            // a bitmap for the shortcut extra.
                            if (cursor.getBlob(faviconIndex) != null) {
                                item.icon = BitmapFactory.decodeByteArray(cursor.getBlob(faviconIndex), 0, cursor
                                        .getBlob(faviconIndex).length);
                            } else {
                                item.icon = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.ico_setting_link);
                            }
                            list.add(item);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    final DialogItemAdapter adapter = new DialogItemAdapter(IconLinkActivity.this,
                            IconLinkActivity.this.getLayoutInflater(), list);
                    lv.setAdapter(adapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            DialogItem dialogItem = adapter.getItem(position);
                            // The shortcut is a plain view intent for the bookmark's URL, carrying
                            // its title and icon as shortcut extras.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dialogItem.url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, list.get(position).title);
                            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, list.get(position).icon);
                            // The dialog is dismissed before routing; types 1 to 3 and the save
                            // path then finish or close the activity.
                            dismiss();

                            if (dialogType == 2) {
                                finishWithShortcut(
                                        intent,
                                        intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                                        String.valueOf(themeId));
                            } else if (dialogType == 3) {
                                finishWithShortcut(intent,
                                        intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), "CocoPPa");
                            } else if (dialogType == 1) {
                                intent.putExtra("extra_shortcut_position", shortcutPosition);
                                intent.putExtra("key_is_app", false);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                saveShortcut(intent, 1);
                            }
                        }
                    });

                    // The list grows in from a point near its left edge over 300 ms.
                    LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layout_main);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.15f, ScaleAnimation.RELATIVE_TO_SELF,
                            0.6f);
                    scaleAnimation.setDuration(300);
                    layout.startAnimation(scaleAnimation);
                }
                return dialog;
            }

            // Pausing dismisses the dialog, since the activity itself finishes on pause.
            @Override
            public void onPause() {
                super.onPause();
                dismiss();
            }
        };
        df.show(getFragmentManager(), "dialog");
    }

    /**
     * One letter section: apps kept sorted by sortComparator, its key, and the grid index of its
     * header cell set by buildGridItems.
     */
    private class IconSection {
        ArrayList<AppInfo> apps;
        String letter;
        int position;
    }

    /**
     * One grid cell: an app, a section header, or padding that fills out a row of five; header and
     * padding cells carry the section key as title.
     */
    private class GridCell {
        public static final int APP_ITEM = 0;
        public static final int HEADER_ITEM = 1;
        public static final int PADDING_ITEM = 2;
        public AppInfo item;
        public int type;
    }

    /**
     * Hook the activity releases in onDestroy.
     */
    public interface Releasable {
        void release();
    }

    /**
     * Created with the activity on the main thread, so messages from the scroll threads are
     * handled on the UI thread.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (iconAdapter != null) {

                }
            }

            // Message 0 rebuilds the side index only when a section was added since the last
            // rebuild, then refreshes the grid.
            if (msg.what == 0) {
                if (groupsDirty) {
                    buildAlphaIndex();
                    groupsDirty = false;
                }
                iconAdapter.notifyDataSetChanged();
            } else if (msg.what == 3) {
                highlightIndexLetters(msg.arg1, msg.arg2);
            }
        }
    };

}
