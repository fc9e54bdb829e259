/*
 * Hosts a full-screen picker that lets the user choose an app from a paged grid, or a shortcut
 * from contacts, phone, mail, bookmarks and other shortcut-providing activities, then writes that
 * choice to the target chosen by dialogType. onCreateDialog builds the window and seeds the app
 * lists, and onActivityCreated binds views from that window and reads the mode arguments, so it
 * depends on onCreateDialog having run first. refreshAppList cuts visibleApps into 16-item pages
 * for ItemPagerAdapter, whose tap callback maintains selectedApps and selectedItem. Shortcut
 * results arrive through shortcutCallback, onActivityResult (request code 1988) or the bookmark
 * list, and end in saveShortcut, saveCocoppaShortcut or the MultiShortcutSetupActivity host.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.AppComparators;
import jp.obtenor.app.cocoppa.home.AppInfo;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.ItemInfo;
import jp.obtenor.app.cocoppa.home.Launcher;
import jp.obtenor.app.cocoppa.home.LauncherContract;
import jp.obtenor.app.cocoppa.home.ShortcutInfo2;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.Utilities;
import jp.obtenor.app.cocoppa.home.backup.BackupManager;
import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.notification.NotificationUtil;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.themestore.CocoPPaEditText;
import jp.obtenor.app.cocoppa.home.themestore.MultiShortcutSetupActivity;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;
import jp.obtenor.app.cocoppa.home.session.UsageTracker;
import jp.obtenor.app.cocoppa.shortcut.SetIconStandardUrlView;

/**
 * ドロワーから選ぶアイコン設定画面 + ファイルから選ぶショートカット設定画面
 */
public class SetupIconDialog extends DialogFragment implements View.OnClickListener, Observer {
    /**
     * Notified from onDestroyView once this fragment's view is torn down, but only if a callback
     * has been assigned to dismissCallback.
     */
    public static interface DismissCallback {
        public void onDismiss();
    }

    /**
     * Receives the chosen apps when confirm is pressed in the add-app (type 2) and add-folder
     * (type 3) modes; newName is null for apps and holds the overlay title text for folders.
     */
    public static interface SelectionCallback {

        public void onSelected(ArrayList<AppInfo> apps, String newName);
    }

    private DismissCallback dismissCallback;

    /**
     * Static, so whatever value is assigned here is shared by every instance of this dialog; the
     * confirm handler calls it for types 2 and 3.
     */
    private static SelectionCallback selectionListener;

    private LinearLayout topLayout;

    /**
     * 0:ホーム画面のショートカット, 1:テーマのアイコン, 2:アプリ追加, 3:フォルダー追加,
     * 4:マルチショートカット, 5:CocoPPaアイコン
     */
    private int dialogType;

    /**
     * Row id of the home-screen favorite being edited. It stays -1 when the argument is absent,
     * and -1 together with a null iconMeta makes onActivityCreated dismiss at once; saveShortcut
     * builds its content URI from it.
     */
    private int shortcutId = -1;

    private Dialog dialog;

    private ImageView iconImage;

    private ClickableImageView previewIcon;

    /**
     * Decoded from the theme cache directory, from <cache>/<themeId>/assets/icons/<asset> for a
     * theme icon or from the fixed CocoPPa folder in type 5.
     */
    private Bitmap previewBitmap;

    /**
     * Theme icon description from the arguments. Confirm in types 1 and 5 overwrites its
     * componentName with the chosen component, and saveCocoppaShortcut overwrites title and
     * subtitle with the shortcut URI and name.
     */
    private ThemeConfigMeta.AppIcon iconMeta;

    /**
     * Defaults to -1 when not passed; the preview file is read only when it differs from -1, and
     * the analytics label is built only when it is above 0.
     */
    private long themeId;

    private LinearLayout bottomLayout;

    private LinearLayout normalPanel;

    private LinearLayout specialPanel;

    private Button tabNormal;

    private Button tabSpecial;

    private AppsViewPager appsPager;

    private CirclePageIndicator pageIndicator;

    private ImageButton sortButton;

    private LinearLayout contactRow;

    private LinearLayout telRow;

    private LinearLayout mailRow;

    private LinearLayout appsRow;

    private Button cancelButton;

    private Button confirmButton;

    /**
     * Full app list from the launcher observer. filterApps always searches this list, so a search
     * can widen again after a narrower one, and onResume rebuilds visibleApps from it.
     */
    private ArrayList<AppInfo> installedApps;

    /**
     * 表示されているアプリ一覧
     */
    private ArrayList<AppInfo> visibleApps;

    /**
     * 指定パッケージのアプリを先頭に並べたアプリ一覧のキャッシュ
     */
    private ArrayList<AppInfo> cachedVisibleApps;

    /**
     * Most recently tapped or preselected app; its intent, title and icon are what confirm saves
     * in types 0, 1, 4 and 5.
     */
    private AppInfo selectedItem;

    private ItemPagerAdapter pagerAdapter;

    private LayoutInflater layoutInflater;

    private ScrollView scrollContainer;

    /**
     * Instance state captured in onActivityCreated and handed to every ItemPagerAdapter that
     * refreshAppList creates.
     */
    private Bundle savedState;

    /**
     * Upper bound on selectedApps in type 2; a tap that would exceed it shows a toast and changes
     * nothing. Static, so shared by all instances.
     */
    private static int maxSelectable;

    /**
     * Index of the sort row last chosen: 0 recommended, 1 alphabetical, 2 most recently used.
     * SortAdapter highlights the row matching it.
     */
    private int sortMode;

    private Comparator<AppInfo> comparator = AppComparators.RECOMMENDED;

    private PopupWindow sortPopup;

    private String packageName = "";

    private String activityName = "";

    /**
     * Apps currently marked in the grid. Single-select types keep at most one entry, types 2 and 3
     * keep several. The same list object is handed to each ItemPagerAdapter.
     */
    private ArrayList<AppInfo> selectedApps = new ArrayList<AppInfo>();

    private RelativeLayout overlayLayout;

    private CocoPPaEditText searchField;

    private ProgressBar loadingBar;

    /**
     * Set once the user types a search or picks a sort order; from then on refreshAppList stops
     * moving the icon's own package to the front, which would undo the user's order.
     */
    private boolean userChanged = false;

    /**
     * Component names from the arguments; confirm in type 0 stores the selected intent under each
     * of them through saveComponents.
     */
    private ArrayList<String> actionList = new ArrayList<String>();

    private long cocoppaId;

    /**
     * Every activity answering ACTION_CREATE_SHORTCUT. It is queried lazily the first time the
     * special tab opens, and the three lists below are derived from it.
     */
    private List<ResolveInfo> shortcutActivities;

    /**
     * Shortcut activities whose package also handles geo: URIs; the browser row opens a picker
     * over this list.
     */
    private List<ResolveInfo> geoActivities;

    /**
     * Shortcut activities whose package equals column 1 of a row from IntentUtil.getMessagingApps;
     * the apps row opens a picker over this list.
     */
    private List<ResolveInfo> knownAppActivities;

    /**
     * Shortcut activities left after removing any that share a class name with the geo list, the
     * known-app list or the resolved browser shortcut activity; the all-apps row uses it.
     */
    private List<ResolveInfo> allShortcutActivities;

    private String analyticsLabel = "";

    /**
     * True while an external shortcut activity is open for a result, so onPause in type 0 does not
     * dismiss the dialog that is waiting for that result.
     */
    private boolean pendingShortcut = false;

    /**
     * Chooses which panel updateTabs shows: false for the app grid, true for the shortcut rows.
     */
    private boolean specialTab = false;

    /**
     * Favorites row loaded for shortcutId when no theme asset preview exists; its icon blob fills
     * the preview and its intent chooses the fallback image.
     */
    private ItemInfo workspaceItem;

    /**
     * Orders apps by most recent use first, using UsageTracker's last-used time for each package
     * and title. When the fragment is detached or either package name is empty the pair compares
     * as equal.
     */
    public Comparator<AppInfo> usageComparator = new Comparator<AppInfo>() {

        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            int ret = 0;
            if (getActivity() == null || TextUtils.isEmpty(lhs.getPackageName())
                    || TextUtils.isEmpty(rhs.getPackageName())) {
                return ret;
            }
            long lTime = UsageTracker.getInstance(getActivity()).getLastUsedTime(lhs.getPackageName(),
                    lhs.getTitle().toString());
            long rTime = UsageTracker.getInstance(getActivity()).getLastUsedTime(rhs.getPackageName(),
                    rhs.getTitle().toString());

            // Larger time sorts first. Example: lhs used at 500 and rhs at 900 gives 1, so rhs is
            // placed before lhs; equal times give 0.
            if (lTime < rTime) {
                ret = 1;
            } else if (lTime > rTime) {
                ret = -1;
            }

            return ret;
        }
    };

    /**
     * Message 100 is the refresh request posted by onResume's background thread and by update.
     * Routing it through this handler moves the refresh back to the thread whose looper the
     * handler was created with.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // No adapter means onActivityCreated has not built the grid yet, and that build
                // reads the current list anyway.
                if (pagerAdapter != null) {
                    refreshAppList();
                }
            }
        }
    };

    /**
     * Handles the three results from ContactShortcutDialog. Each copies the name and icon extras
     * onto the intent built by createShortcutInfo and routes it by dialogType: type 0 writes the
     * favorites row, type 4 hands it to the host at position, type 5 saves under the fixed action
     * key, and every other type saves under themeId. A null ShortcutInfo2 changes nothing.
     */
    public ContactShortcutDialog.ShortcutListener shortcutCallback = new ContactShortcutDialog.ShortcutListener() {

        @Override
        public void onContactShortcut(Intent data) {
            Bitmap scaledBitmap = (Bitmap)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            ShortcutInfo2 info = ((MyApplication)getActivity().getApplication())
                    .getHomeEventReceiver().createShortcutInfo(getActivity(), data, null);
            if (info != null) {
                // The launch flags make the saved shortcut start its target in its own task, as a
                // home-screen launch would.
                info.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                info.intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                        data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

                info.intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                        (Bitmap)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

                // External shortcuts are written with item type 1, while a grid choice confirmed
                // in type 0 is written with 0.
                if (dialogType == 0) {
                    saveShortcut(info.intent, 1);
                } else if (dialogType == 4) {
                    ((MultiShortcutSetupActivity)getActivity()).replaceShortcut(info.intent,
                            data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                            (Bitmap)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON), position);
                    dismiss();
                } else if (dialogType == 5) {
                    saveCocoppaShortcut(info.intent,
                            data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), "CocoPPa");
                } else {
                    saveCocoppaShortcut(info.intent,
                            data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), String.valueOf(themeId));
                }
            }
        }

        @Override
        public void onTelShortcut(Intent data) {
            ShortcutInfo2 info = ((MyApplication)getActivity().getApplication())
                    .getHomeEventReceiver().createShortcutInfo(getActivity(), data, null);
            Bitmap scaledbmp = (Bitmap)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

            if (info != null) {

                info.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                info.intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                        data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

                info.intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                        (Bitmap)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

                if (dialogType == 0) {
                    info.intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaledbmp);
                    saveShortcut(info.getIntent(), 1);
                } else if (dialogType == 4) {

                    ((MultiShortcutSetupActivity)getActivity()).replaceShortcut(info.intent,
                            data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                            (Bitmap)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON), position);
                    dismiss();
                } else if (dialogType == 5) {
                    saveCocoppaShortcut(info.intent,
                            data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), "CocoPPa");
                } else {
                    saveCocoppaShortcut(info.intent,
                            data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), String.valueOf(themeId));
                }
            }
        }

        @Override
        public void onMailShortcut(Intent data) {
            ShortcutInfo2 info = ((MyApplication)getActivity().getApplication())
                    .getHomeEventReceiver().createShortcutInfo(getActivity(), data, null);
            if (info != null) {
                info.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                info.intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                        data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

                info.intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                        (Bitmap)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

                if (dialogType == 0) {
                    saveShortcut(info.getIntent(), 1);
                } else if (dialogType == 4) {
                    ((MultiShortcutSetupActivity)getActivity()).replaceShortcut(info.intent,
                            data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                            (Bitmap)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON), position);
                    dismiss();
                } else if (dialogType == 5) {
                    saveCocoppaShortcut(info.intent,
                            data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), "CocoPPa");
                } else {
                    saveCocoppaShortcut(info.intent,
                            data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), String.valueOf(themeId));
                }
            }
        }
    };

    private int position;

    /**
     * Builds the type 5 variant. Only the icon metadata and the remote icon id are passed, so
     * onActivityCreated takes the type 5 branch and confirm broadcasts a download request carrying
     * that id.
     */
    public static SetupIconDialog newInstance(
            ThemeConfigMeta.AppIcon iconMeta, long cocoppaId) {
        SetupIconDialog f = new SetupIconDialog();

        Bundle args = new Bundle();
        args.putParcelable("key_icon_meta", iconMeta);

        args.putInt("key_dialog_type", 5);
        args.putLong("key_cocoppa_id", cocoppaId);

        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds an untitled, full-screen-flagged, transparent-backed dialog, seeds the app lists,
        // applies the default sort and subscribes to the launcher observer; onDestroyView removes
        // that subscription.
        dialog = new Dialog(getActivity());
        // requestFeature has to come before setContentView, otherwise the window rejects the
        // request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_setup_icon);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // スクリーンの幅の視点サイズを設定
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog takes 95% of the screen width; for example, a 1080-pixel wide screen gives a
        // 1026-pixel dialog.
        params.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.95);
        params.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(params);

        installedApps = new ArrayList<AppInfo>();
        visibleApps = new ArrayList<AppInfo>();
        cachedVisibleApps = new ArrayList<AppInfo>();

        // Outside the Launcher activity the lists are copied from the observer's already loaded
        // items. Inside it they stay empty until update or onResume fills them. Any exception
        // while copying just leaves them empty.
        if (!(getActivity() instanceof Launcher)) {
            try {
                installedApps.addAll(((MyApplication)getActivity().getApplication())
                        .getLauncherObserver().getLoadedItems());
                visibleApps.addAll(installedApps);
            } catch (Exception e2) {
            }
        }

        // Index 0 selects the recommended comparator, which update and the sort menu then apply.
        setSortOrder(0);
        ((MyApplication)getActivity().getApplication()).getLauncherObserver().addObserver(this);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        layoutInflater = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // getDialog can still be null at this point, so the instance built in onCreateDialog is
        // used instead.
        Dialog dialog = getDialog();
        if (dialog == null) {
            dialog = this.dialog;
        }

        scrollContainer = (ScrollView)dialog.findViewById(R.id.scroll_container);
        previewIcon = (ClickableImageView)dialog.findViewById(R.id.preview_icon);
        previewIcon.setOnTouchListener(null);/* ぐるぐる無効 */
        iconImage = (ImageView)dialog.findViewById(R.id.icon_image);
        topLayout = (LinearLayout)dialog.findViewById(R.id.top_layout);
        bottomLayout = (LinearLayout)dialog.findViewById(R.id.bottom_layout);
        normalPanel = (LinearLayout)dialog.findViewById(R.id.normal_layout);
        specialPanel = (LinearLayout)dialog.findViewById(R.id.shortcut_layout);
        tabNormal = (Button)dialog.findViewById(R.id.tab_normal);
        tabNormal.setOnClickListener(this);
        tabSpecial = (Button)dialog.findViewById(R.id.tab_special);
        tabSpecial.setOnClickListener(this);

        appsPager = (AppsViewPager)dialog.findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator)dialog.findViewById(R.id.pager_indicator);
        sortButton = (ImageButton)dialog.findViewById(R.id.btn_sort);
        sortButton.setOnClickListener(this);

        contactRow = (LinearLayout)dialog.findViewById(R.id.layout_contact);
        contactRow.setOnClickListener(this);
        telRow = (LinearLayout)dialog.findViewById(R.id.layout_tel);
        telRow.setOnClickListener(this);
        mailRow = (LinearLayout)dialog.findViewById(R.id.layout_mail);
        mailRow.setOnClickListener(this);
        appsRow = (LinearLayout)dialog.findViewById(R.id.layout_apps);
        appsRow.setOnClickListener(this);
        bookmarkRow = (LinearLayout)dialog.findViewById(R.id.layout_bookmark);
        bookmarkRow.setOnClickListener(this);
        browserRow = (LinearLayout)dialog.findViewById(R.id.layout_browser);
        browserRow.setOnClickListener(this);
        allAppsRow = (LinearLayout)dialog.findViewById(R.id.layout_all_apps);
        allAppsRow.setOnClickListener(this);

        cancelButton = (Button)dialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        confirmButton = (Button)dialog.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        loadingBar = (ProgressBar)dialog.findViewById(R.id.progress_loading);

        overlayLayout = (RelativeLayout)dialog.findViewById(R.id.layout_overlay);
        searchField = (CocoPPaEditText)dialog.findViewById(R.id.search_field);
        searchField.setImeOptions(15);
        searchField.setTextListener(new CocoPPaEditText.TextListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                // Each edit refilters installedApps and marks the list as user-changed, so
                // refreshAppList no longer pulls the icon's own package to the front over the
                // search result.
                filterApps(s.toString());
                userChanged = true;
            }
        });

        Bundle bundle = getArguments();
        Bitmap selecedItemBitmap = null;
        if (bundle != null) {
            dialogType = bundle.getInt("key_dialog_type");
            if (dialogType == 1 || dialogType == 0 || dialogType == 4) {
                shortcutId = bundle.getInt("key_id", -1);
                packageName = bundle.getString("key_package_name", "");
                activityName = bundle.getString("key_activity_name", "");

                iconMeta = (ThemeConfigMeta.AppIcon)bundle
                        .getParcelable("key_icon_meta");
                themeId = bundle.getLong("key_theme_id", -1L);
                position = bundle.getInt("key_position", 0);

                actionList = bundle
                        .getStringArrayList("key_update_action_list");

                // Nothing to edit: there is no favorites row and no theme icon, so the dialog
                // closes before any view is filled.
                if (shortcutId == -1 && iconMeta == null) {
                    dismiss();
                    return;
                }

                // With a theme asset available, the preview shows the theme's icon file; otherwise
                // the later branch shows the stored icon of the home-screen shortcut instead.
                if (iconMeta != null && !TextUtils.isEmpty(iconMeta.asset) && themeId != -1L) {
                    previewBitmap = BitmapFactory.decodeFile(StoragePaths.getThemeCacheDir() + "/"
                            + themeId + "/assets/icons/" + iconMeta.asset);

                    previewIcon.setImageBitmap(previewBitmap);
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
                        AppInfo item = new AppInfo();
                        item.componentName = new ComponentName(packageName, activityName);
                        selectedApps.clear();
                        selectedApps.add(item);

                        // The passed component's icon goes in the right-hand image; if it cannot
                        // be loaded, a placeholder is shown and confirm is disabled.
                        Bitmap bmp = IntentUtil.loadComponentIcon(getActivity(), packageName, activityName);
                        if (bmp != null) {
                            iconImage.setImageBitmap(bmp);
                            selecedItemBitmap = bmp;

                        } else {
                            iconImage.setImageResource(R.drawable.gallery_default);
                            confirmButton.setEnabled(false);
                        }

                        // 選択されたアプリをselectedItemに設定
                        if (dialogType == 1) {
                            selectedItem = item;
                            selectedItem.setActivity(selectedItem.getComponentName(),
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            selectedItem.iconBitmap = bmp;
                        }
                    } else {
                        iconImage.setImageResource(R.drawable.gallery_default);
                    }
                } else {
                    // ホーム画面上の既存ショートカットを選択された場合の処理。

                    // 選択されたショートカットの現在のアイコンを読み取り、表示する
                    workspaceItem = loadWorkspaceItem(shortcutId, getActivity());
                    if (workspaceItem != null) {
                        previewIcon.setImageBitmap(Utilities.scaleBitmap(
                                BitmapFactory.decodeByteArray(workspaceItem.icon, 0,
                                        workspaceItem.icon.length), getActivity()));
                    }

                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
                        AppInfo item = new AppInfo();
                        item.componentName = new ComponentName(packageName, activityName);
                        selectedApps.clear();
                        selectedApps.add(item);
                    }

                    // Looked up even when packageName or activityName is empty; a null result
                    // falls through to the workspace item's stored intent.
                    Bitmap bmp = IntentUtil.loadComponentIcon(getActivity(), packageName, activityName);
                    if (bmp != null) {
                        iconImage.setImageBitmap(bmp);
                        selecedItemBitmap = bmp;

                    } else if (workspaceItem == null) {
                        iconImage.setImageResource(R.drawable.gallery_default);
                    } else {
                        // アイコンがない場合、インテントのタイプによって代表的なアイコンを表示する。
                        // 対応外の場合、デフォルトアイコンを利用する。
                        try {
                            // Flag 0 parses the stored URI, and a MAIN action gets the home image.
                            // Any other intent is parsed again with flag 1
                            // (Intent.URI_INTENT_SCHEME) and classified by chooseFallbackIcon; a
                            // parse failure at either step shows the placeholder.
                            Intent intent = Intent.parseUri(workspaceItem.intent, 0);
                            if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                                iconImage.setImageResource(R.drawable.cocoppa_shortcut_home);
                            } else {
                                try {
                                    intent = Intent.parseUri(workspaceItem.intent, 1);
                                    int imgId = chooseFallbackIcon(intent);
                                    iconImage.setImageResource(imgId);
                                } catch (URISyntaxException e) {
                                    iconImage.setImageResource(R.drawable.gallery_default);
                                }
                            }
                        } catch (URISyntaxException e1) {
                            e1.printStackTrace();
                            iconImage.setImageResource(R.drawable.gallery_default);
                        }
                    }
                }

                // Confirm starts disabled except in type 1 with a preselected app; a tap in the
                // grid enables it later.
                if (selectedApps.size() <= 0 || dialogType != 1) {
                    confirmButton.setEnabled(false);
                }
                specialTab = false;
                updateTabs();
            } else if (dialogType == 5) {
                iconMeta = (ThemeConfigMeta.AppIcon)bundle
                        .getParcelable("key_icon_meta");
                cocoppaId = bundle.getLong("key_cocoppa_id");
                previewBitmap = BitmapFactory.decodeFile(StoragePaths.getThemeCacheDir()
                        + "/CocoPPa/assets/icons/" + iconMeta.asset);
                confirmButton.setEnabled(false);
                specialTab = false;
                updateTabs();
                previewIcon.setImageBitmap(previewBitmap);
            } else {
                // Types 2 and 3 show only the grid; type 3 also reveals the overlay whose title
                // field supplies the folder name on confirm.
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                specialPanel.setVisibility(View.GONE);
                confirmButton.setEnabled(false);
                if (dialogType == 3) {
                    overlayLayout.setVisibility(View.VISIBLE);
                }
            }

            // Example label for type 1: themeId 42 with component com.example/.Main gives
            // "42_com.example/.Main". For type 5 the asset name is cut at its first ".png", so
            // "star.png" becomes "star"; a name without ".png" is used whole.
            if (iconMeta != null && themeId > 0L && dialogType == 1) {
                analyticsLabel = themeId + "_" + iconMeta.componentName;
            } else if (iconMeta != null && dialogType == 5) {
                int pos = iconMeta.asset.indexOf(".png");
                analyticsLabel = pos == -1 ? iconMeta.asset : iconMeta.asset.substring(0, pos);
            }
        }
        // Builds the first pages before the type 4 preset is applied, so the preset only changes
        // selectedItem and the button state.
        refreshAppList();

        // 初期選択は外部から設定されたアプリ
        if (selecedItemBitmap != null && dialogType == 4) {

            // The preset item gets no launch flags here; the type 4 confirm branch applies them
            // before reading its intent.
            try {
                AppInfo item = new AppInfo();
                item.componentName = new ComponentName(packageName, activityName);

                // 設定ボタン
                selectedItem = item;
                confirmButton.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume() {
        pendingShortcut = false;
        if (installedApps == null || installedApps.isEmpty()) {
            if (((MyApplication)getActivity().getApplication()).getHomeEventReceiver()
                    .needsReload()) {
                ((MyApplication)getActivity().getApplication()).getHomeEventReceiver()
                        .startLoader(true);
            }
            if (installedApps != null && !installedApps.isEmpty()) {
                refreshAppList();
            }
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (installedApps == null || installedApps.isEmpty()) {
                    } else {
                        if (visibleApps == null || visibleApps.size() != installedApps.size()) {
                            // visibleApps gets its own copy of installedApps, so filtering it
                            // leaves the full list intact.
                            visibleApps = new ArrayList<AppInfo>(installedApps);
                            handler.sendEmptyMessage(100);
                        }
                    }

                }
            }).start();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialogType == 2
                || dialogType == 3) {
            dismiss();
        } else if (dialogType == 0 && !pendingShortcut) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.debug("CCPL-SetupIconDialog", "onDestroyView with " + this);
        ((MyApplication)getActivity().getApplication()).getLauncherObserver().deleteObserver(
                this);
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {

            switch (requestCode) {
                case 1988: {
                    pendingShortcut = false;
                    Bitmap scaledbmp;
                    ShortcutInfo2 info = ((MyApplication)getActivity().getApplication())
                            .getHomeEventReceiver().createShortcutInfo(getActivity(), data, null);
                    if (info != null) {
                        info.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                        scaledbmp = (Bitmap)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

                        info.intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                scaledbmp == null ? BitmapFactory.decodeResource(getResources(),
                                        R.drawable.cocoppa_shortcut) : scaledbmp);

                        info.intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                                data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

                        if (dialogType == 0) {
                            saveShortcut(info.getIntent(), 1);
                        } else if (dialogType == 4) {
                            ((MultiShortcutSetupActivity)getActivity()).replaceShortcut(
                                    info.intent,
                                    data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                                    scaledbmp == null ? BitmapFactory.decodeResource(getResources(),
                                            R.drawable.cocoppa_shortcut) : scaledbmp, position);
                            dismiss();
                        } else if (dialogType == 5) {
                            saveCocoppaShortcut(info.intent,
                                    data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), "CocoPPa");
                        } else {
                            saveCocoppaShortcut(info.intent,
                                    data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                                    String.valueOf(themeId));
                        }
                    } else {
                        return;
                    }
                    break;
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("ValidFragment")
    @Override
    public void onClick(View v) {
        if (v == tabNormal) {
            specialTab = false;
            updateTabs();

        } else if (v == tabSpecial) {
            specialTab = true;
            updateTabs();

            // The shortcut lists are queried once, on the first visit to the special tab, and
            // reused afterwards.
            if (shortcutActivities == null || shortcutActivities.size() == 0) {
                loadShortcutApps();
            }
        } else if (v == sortButton) {
            showSortMenu(v);

        } else if (v == contactRow) {
            ContactShortcutDialog.showShortcutDialog(getActivity(), getString(R.string.contact),
                    "contact", 0.15f, 0.35f, shortcutCallback);

        } else if (v == telRow) {
            ContactShortcutDialog.showShortcutDialog(getActivity(), getString(R.string.tel),
                    "tel", 0.4f, 0.35f, shortcutCallback);

        } else if (v == mailRow) {
            ContactShortcutDialog.showShortcutDialog(getActivity(), getString(R.string.mail),
                    "mail", 0.7f, 0.35f, shortcutCallback);
        } else if (v == appsRow) {
            showAppPicker(knownAppActivities, 0.95f, 0.35f);
        } else if (v == bookmarkRow) {
            pickBookmark();
        } else if (v == browserRow) {
            showAppPicker(geoActivities, 0.40f, 0.7f);
        } else if (v == allAppsRow) {
            showAppPicker(allShortcutActivities, 0.7f, 0.6f);
        } else if (v == cancelButton) {
            dismiss();
        } else if (v == confirmButton) {
            ((MyApplication)getActivity().getApplication()).setSharedFlag(true);

            // Type 2 logs one analytics event per selected package, gives the selected item launch
            // flags, shows a notice unless it was switched off, then passes selectedApps to
            // selectionListener and closes.
            if (dialogType == 2) {

                if (selectedApps != null && selectedApps.size() > 0) {
                    for (int i = 0; i < selectedApps.size(); i++) {
                        AnalyticsTracker.sendEventWithLabel(getActivity(), "設置完了",
                                "メニュー経由アプリ", selectedApps.get(i).getPackageName());
                    }
                }
                selectedItem.setActivity(selectedItem.getComponentName(), Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                final SharedPreferences prefs = getActivity().getSharedPreferences(
                        ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
                // The notice's checkbox stores the inverse of its state, so ticking it turns the
                // notice off for later confirms.
                if (prefs.getBoolean("key_show_add_app_warning", true)) {
                    BaseDialogFragment dialog = new BaseDialogFragment() {
                        @Override
                        public Dialog onCreateDialog(Bundle savedInstanceState) {
                            Dialog dialog = super.onCreateDialog(savedInstanceState);
                            dialog.setContentView(R.layout.dialog_message);
                            final CheckBox cb = (CheckBox)dialog
                                    .findViewById(R.id.check_no_show);
                            dialog.findViewById(R.id.btn_confirm).setOnClickListener(
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            prefs.edit()
                                                    .putBoolean(
                                                            "key_show_add_app_warning",
                                                            !cb.isChecked()).apply();
                                            dismiss();
                                        }
                                    });
                            return dialog;
                        }
                    };
                    // Shown on the activity's fragment manager, so it stays up after this dialog
                    // is dismissed just below.
                    dialog.show(getActivity().getFragmentManager(), "addAppComplete");
                }
                selectionListener.onSelected(selectedApps, null);
                dismiss();

            } else if (dialogType == 3) {

                if (selectedApps != null && selectedApps.size() > 0) {
                    for (int i = 0; i < selectedApps.size(); i++) {
                        AnalyticsTracker.sendEventWithLabel(getActivity(), "設置完了",
                                "メニュー経由アプリ", selectedApps.get(i).getPackageName());
                    }
                }
                final SharedPreferences prefs = getActivity().getSharedPreferences(
                        ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
                if (prefs.getBoolean("key_show_add_folder_warning", true)) {
                    BaseDialogFragment dialog = new BaseDialogFragment() {
                        @Override
                        public Dialog onCreateDialog(Bundle savedInstanceState) {
                            Dialog dialog = super.onCreateDialog(savedInstanceState);
                            dialog.setContentView(R.layout.dialog_message);
                            TextView message = (TextView)dialog.findViewById(R.id.message);
                            message.setText(R.string.style_editor_add_folder_sub);
                            dialog.findViewById(R.id.btn_message_negative).setVisibility(View.GONE);
                            final CheckBox cb = (CheckBox)dialog
                                    .findViewById(R.id.check_no_show);
                            dialog.findViewById(R.id.btn_confirm).setOnClickListener(
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            prefs.edit()
                                                    .putBoolean(
                                                            "key_show_add_folder_warning",
                                                            !cb.isChecked()).apply();
                                            dismiss();
                                        }
                                    });
                            return dialog;
                        }
                    };
                    dialog.show(getActivity().getFragmentManager(), "addFolderComplete");
                }

                // The folder name is read from the overlay title field, which is only made visible
                // in type 3.
                final CocoPPaEditText title = (CocoPPaEditText)overlayLayout
                        .findViewById(R.id.title);

                selectionListener.onSelected(selectedApps, title.getText().toString());
                dismiss();

            } else if (dialogType == 1) {
                // Type 1 first saves the chosen intent under the icon's old component name,
                // because the next step replaces that name with the chosen component's short form,
                // for example "com.example/.Main". BackupManager then applies the icon under the
                // theme id.
                Intent intent = selectedItem.getIntent();

                ThemerPrefs.saveAction(iconMeta.componentName, intent);
                AppLog.debug("CCPL-SetupIconDialog",
                        "-------save component data[action:" + iconMeta.componentName + "] "
                                + ThemerPrefs.getStringValue(iconMeta.componentName));

                iconMeta.componentName = intent.getComponent().flattenToShortString();
                AppLog.debug("CCPL-SetupIconDialog", "-------use component_name:"
                        + iconMeta.componentName);

                BackupManager
                        .applyOneIcon(getActivity(), String.valueOf(themeId), iconMeta);
                dismiss();
                showResultDialog(selectedItem.getIconBitmap());
            } else if (dialogType == 5) {
                // Type 5 broadcasts an API request with the remote icon id, the title and the
                // chosen package, which is empty if reading it throws, then applies the icon under
                // the fixed key.
                Intent intent = new Intent("jp.obtenor.app.cocoppa.home.request.cocoppa_api");
                intent.putExtra("key_api", "Icon/Download");
                intent.putExtra("key_icon_id", cocoppaId);
                intent.putExtra("key_title", iconMeta.subtitle);

                try {
                    intent.putExtra("key_package_name", selectedItem.getIntent().getComponent().getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                    intent.putExtra("key_package_name", "");
                }

                getActivity().sendBroadcast(intent);

                Intent savingIntent = selectedItem.getIntent();

                iconMeta.componentName = savingIntent.getComponent().flattenToShortString();
                BackupManager.applyOneIcon(getActivity(), "CocoPPa", iconMeta);
                dismiss();
                showResultDialog(selectedItem.getIconBitmap());
            } else if (dialogType == 0) {

                // Type 0 stores the selected intent under each action name, then calls
                // saveShortcut with a null intent; that method takes the intent, icon and title
                // from selectedItem when the grid panel is visible, with item type 0.
                if (actionList != null && actionList.size() > 0 && selectedItem != null) {
                    saveComponents(selectedItem.getIntent(), actionList);
                }
                saveShortcut((Intent)null, 0);

            } else if (dialogType == 4 && getActivity() instanceof MultiShortcutSetupActivity) {
                // Type 4 runs only when hosted by MultiShortcutSetupActivity: the selected app's
                // intent carries name and icon extras and replaces the entry at position. If
                // anything throws, the trace is printed and the dialog stays open.
                try {
                    selectedItem.setActivity(selectedItem.getComponentName(), Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    Intent data = selectedItem.getIntent();
                    data.putExtra(Intent.EXTRA_SHORTCUT_NAME, selectedItem.getTitle());
                    data.putExtra(Intent.EXTRA_SHORTCUT_ICON, selectedItem.getIconBitmap());

                    ((MultiShortcutSetupActivity)getActivity()).updateShortcut(data,
                            selectedItem.getTitle().toString(), position);
                    dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called by the launcher observer. Only type 0 notifications are handled, and only while
        // no apps are loaded: the list is copied on the handler, sorted with the current
        // comparator, and a refresh is posted. Later notifications leave an already loaded list
        // unchanged.
        int type = (Integer)data;
        final MyApplication.ListObserver listObserver = (MyApplication.ListObserver)observable;
        listObserver.getItems();
        AppLog.debug("CCPL-SetupIconDialog", "[setupIconDialog]update with type=" + type);
        if (type == 0) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (installedApps == null || installedApps.isEmpty()) {
                        // Checked because the posted runnable can run after the fragment detaches,
                        // and getActivity is needed just below.
                        if (isAdded()) {
                            installedApps = new ArrayList<AppInfo>();
                            installedApps.addAll(((MyApplication)getActivity().getApplication())
                                    .getLauncherObserver().getItems());
                            visibleApps = new ArrayList<AppInfo>();
                            visibleApps.addAll(installedApps);
                            Collections.sort(visibleApps, comparator);

                            handler.sendEmptyMessage(100);
                        }

                    }

                }
            });
        }

    }

    /**
     * Swaps colours, backgrounds and panel visibility so exactly one tab is highlighted and one
     * panel shown. saveShortcut later reads normalPanel's visibility to decide whether the grid
     * choice overrides the intent it was passed.
     */
    private void updateTabs() {
        if (specialTab) {
            tabNormal.setTextColor(getResources().getColor(R.color.txt_hint));
            tabSpecial.setTextColor(getResources().getColor(R.color.white));
            tabNormal.setBackgroundResource(R.drawable.gallery_tab_normal);
            tabSpecial.setBackgroundResource(R.drawable.gallery_tab_normal_selected);
            normalPanel.setVisibility(View.GONE);
            specialPanel.setVisibility(View.VISIBLE);
        } else {
            tabNormal.setTextColor(getResources().getColor(R.color.white));
            tabSpecial.setTextColor(getResources().getColor(R.color.txt_hint));
            tabNormal.setBackgroundResource(R.drawable.gallery_tab_normal_selected);
            tabSpecial.setBackgroundResource(R.drawable.gallery_tab_normal);
            normalPanel.setVisibility(View.VISIBLE);
            specialPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Queries shortcut providers, then splits them. Example: if a map app and a messaging app both
     * provide shortcuts, the map app lands in geoActivities, the messaging app in
     * knownAppActivities, and neither stays in allShortcutActivities. A package named in more than
     * one messaging row is added once per row.
     */
    private void loadShortcutApps() {
        Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        PackageManager pm = getActivity().getPackageManager();
        shortcutActivities = pm.queryIntentActivities(shortcutIntent, 0);

        // filterByPackage iterates shortcutActivities, so it has to run after the query above.
        geoActivities = filterByPackage(pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:")), 0));

        knownAppActivities = new ArrayList<ResolveInfo>();
        // ショートカット対象アプリ指定があるアプリをknownAppActivitiesにコピーする。
        String applist[][] = IntentUtil.getMessagingApps();

        for (int j = 0; j < shortcutActivities.size(); j++) {
            for (int i = 0; i < applist.length; i++) {
                if (shortcutActivities.get(j).activityInfo.packageName.equals(applist[i][1])) {
                    knownAppActivities.add(shortcutActivities.get(j));
                }
            }
        }

        allShortcutActivities = new ArrayList<ResolveInfo>();
        allShortcutActivities.addAll(shortcutActivities);

        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        list.addAll(geoActivities);
        list.addAll(knownAppActivities);
        // The browser's shortcut activity is excluded from the catch-all list only when its
        // package is installed and the activity resolves.
        if (IntentUtil.isPackageInstalled(getActivity(), "com.android.chrome")) {
            ResolveInfo chromeAct = IntentUtil.resolveComponentActivity(getActivity(),
                    "com.android.chrome", "com.google.android.apps.chrome.ShortcutActivity");
            if (chromeAct != null)
                list.add(chromeAct);
        }

        // ショートカットのみのアプリを見つける。
        for (Iterator<ResolveInfo> it = allShortcutActivities.iterator(); it.hasNext();) {
            ResolveInfo a = it.next();
            for (ResolveInfo b : list) {
                if (a != null && a.activityInfo != null && a.activityInfo.name != null && b != null
                        && b.activityInfo != null && b.activityInfo.name != null) {
                    if (a.activityInfo.name.equals(b.activityInfo.name)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps each shortcut activity whose package also appears in target, in shortcutActivities
     * order and once at most, because the inner loop stops at the first match. shortcutActivities
     * must already be loaded.
     */
    private List<ResolveInfo> filterByPackage(List<ResolveInfo> target) {
        List<ResolveInfo> filteredResult = new ArrayList<ResolveInfo>();
        for (int i = 0; i < shortcutActivities.size(); i++) {
            ResolveInfo shortcutActivity = shortcutActivities.get(i);
            String packageName = shortcutActivity.activityInfo.applicationInfo.packageName;
            for (int j = 0; j < target.size(); j++) {
                if (packageName.equals(target.get(j).activityInfo.applicationInfo.packageName)) {
                    filteredResult.add(shortcutActivity);
                    break;
                }
            }
        }
        return filteredResult;
    }

    /**
     * Any index other than 1 or 2 selects the recommended comparator, so 0 and unexpected values
     * behave alike.
     */
    private void setSortOrder(int which) {
        switch (which) {
            default:
                comparator = AppComparators.RECOMMENDED;
                break;
            case 1:
                comparator = AppComparators.ALPHABETICAL;
                break;
            case 2:
                comparator = usageComparator;
                break;
        }

    }

    /**
     * Builds a focusable popup listing the three sort options. Picking one stores the index,
     * re-sorts the lists, marks them as user-changed and rebuilds the pages. The popup drops below
     * the sort button at the offset computed by positionPopup.
     */
    private void showSortMenu(View v) {
        View row = layoutInflater.inflate(R.layout.gallery_drawer_research_list, null);
        row.setBackgroundColor(getResources().getColor(R.color.bg_window));
        ListView popupList = (ListView)row.findViewById(R.id.research_list);
        String[] items = new String[]
        {
                getResources().getString(R.string.menu_sort_recommend),
                getResources().getString(R.string.menu_sort_alphabet),
                getResources().getString(R.string.menu_sort_latest)
        };

        sortPopup = new PopupWindow(row);

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
                sortMode = index;
                setSortOrder(sortMode);
                Collections.sort(visibleApps, comparator);
                // installedApps is sorted too so a later search, which walks installedApps in
                // order, keeps the chosen order.
                Collections.sort(installedApps, comparator);

                sortPopup.dismiss();

                userChanged = true;
                refreshAppList();
            }
        };
        SortAdapter adapter = new SortAdapter(getActivity(),
                R.layout.gallery_drawer_research_list_item, items);
        popupList.setAdapter(adapter);
        popupList.setOnItemClickListener(itemClickListener);
        // Measuring gives the list a measured width before it is shown, which positionPopup needs
        // for right alignment.
        popupList.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(16777215, View.MeasureSpec.AT_MOST));

        sortPopup.setBackgroundDrawable(MyApplication.getInstance().getResources()
                .getDrawable(R.drawable.style_background_pop_up));

        // The width comes from the same dimension that positionPopup tests against the screen
        // edge.
        sortPopup.setWidth(getResources().getDimensionPixelOffset(R.dimen.drawer_sort_selector_width));
        sortPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);

        int[] xy = new int[2];
        positionPopup(popupList, v, xy);
        sortPopup.showAsDropDown(v, xy[0], xy[1]);
    }

    @SuppressWarnings("deprecation")
    public void positionPopup(View popup, View anchor, int[] xy) {
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        Rect anchorRect = new Rect(anchorLocation[0],
                anchorLocation[1],
                anchorLocation[0] + anchor.getWidth(),
                anchorLocation[1] + anchor.getHeight());

        Display display = ((WindowManager)popup.getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();

        if (anchorRect.left + getResources().getDimensionPixelOffset(R.dimen.drawer_sort_selector_width) > width) {
            xy[0] = anchor.getWidth() - popup.getMeasuredWidth();
        } else {
            xy[0] = 0;
        }
        xy[1] = 0;
    }

    /**
     * Rebuilds the whole pager from visibleApps on every call. Unless the user has searched or
     * sorted, the activities of iconMeta's component are first moved to the front. The list is cut
     * into pages of 16, a fresh adapter is attached with the tap and swipe callbacks, and the
     * progress bar is hidden once a page exists. Nothing happens while the fragment is not added.
     */
    public void refreshAppList() {
        if (isAdded()) {

            if (!userChanged && iconMeta != null && !TextUtils.isEmpty(iconMeta.componentName)) {
                loadAppsForPackage(iconMeta.componentName);
            }

            final ArrayList<ArrayList<AppInfo>> pages = new ArrayList<ArrayList<AppInfo>>();

            // Page count is a ceiling division: 35 apps give 35 / 16 = 2 full pages plus 1 for the
            // remaining 3, so 3 pages; 32 apps give exactly 2; an empty list gives 0.
            int totalAnsor = 0;
            if (visibleApps.size() > 0) {
                totalAnsor = visibleApps.size() % 16 > 0 ? 1 : 0;
            }

            int totalPage = visibleApps.size() / 16 + totalAnsor;
            for (int i = 0; i < totalPage; i++) {
                ArrayList<AppInfo> list = new ArrayList<AppInfo>();
                for (int j = 0; j < 16; j++) {
                    if ((i * 16 + j) < visibleApps.size()) {
                        list.add(visibleApps.get(i * 16 + j));
                    }
                }
                pages.add(list);
            }

            final int iconSize = 4;
            pagerAdapter = new ItemPagerAdapter(getActivity(), layoutInflater, pages, iconSize,
                    selectedApps, new ItemPagerAdapter.PageListener() {

                        @Override
                        public void onItemSelected(AppInfo item, int current) {
                            packageName = item.getPackageName();
                            activityName = item.getComponentName().getClassName();
                            boolean found = false;

                            // Apps are matched by flattened component, so two activities of one
                            // package count as different apps.
                            String choosedItemPackageName = item.componentName.flattenToShortString();

                            // 選択されたアプリが２重処理を考慮 (選択されたアプリをクリックするとき、
                            // 重複で選択しない。
                            int index = 0;
                            for (; index < selectedApps.size(); index++) {
                                String itemPackageName = selectedApps.get(index).componentName
                                        .flattenToShortString();

                                if (itemPackageName.equals(choosedItemPackageName)) {
                                    // 単体を選択するアイコン設定の場合、選択されたアプリをクリックすると、何もしない
                                    // 複数選択あるフォルダー、ドロワーの場合、選択済みのアプリを解除することができる。
                                    if (dialogType == 1
                                            || dialogType == 0
                                            || dialogType == 5) {
                                        return;
                                    }
                                    found = true;
                                    break;
                                }
                            }

                            if (found) {
                                if (dialogType == 2
                                        || dialogType == 3) {
                                    selectedApps.remove(index);// 除く
                                }
                            } else {
                                // 単体を選択するリストの場合、それまで選択したアプリをクリアーする。
                                if (dialogType == 1
                                        || dialogType == 0
                                        || dialogType == 4
                                        || dialogType == 5) {
                                    selectedApps.clear();
                                    selectedApps.add(item);

                                    scrollContainer.fullScroll(ScrollView.FOCUS_DOWN);

                                } else {
                                    if (dialogType == 2) {
                                        if (selectedApps.size() >= maxSelectable) {
                                            String message = getString(
                                                    R.string.style_editor_max_apps, maxSelectable);
                                            Toast.makeText(getActivity(), message,
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    } else if (dialogType == 3) {
                                        if (selectedApps.size() >= 16) {
                                            String message = getResources().getString(
                                                    R.string.style_editor_add_folder_max);
                                            Toast.makeText(getActivity(), message,
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    selectedApps.add(item);
                                }
                            }

                            refreshAppList();
                            appsPager.setCurrentItem(current);

                            // selectedItem becomes the tapped app even when that tap just removed
                            // it from a multi-select list; types 2 and 3 re-derive the confirm
                            // state below.
                            selectedItem = item;
                            selectedItem.setActivity(selectedItem.getComponentName(),
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            confirmButton.setEnabled(true);

                            iconImage.setImageBitmap(selectedItem.getIconBitmap());

                            if (dialogType == 2) {
                                confirmButton.setEnabled(!selectedApps.isEmpty());

                            } else if (dialogType == 3) {
                                // A folder needs at least two apps; with one selected, confirm
                                // stays disabled.
                                confirmButton.setEnabled(selectedApps.size() > 1);
                            }

                            Utilities.hideKeyboard(getActivity(), appsPager);
                        }

                        @Override
                        public void onSwipe(int code) {
                            // SWIPE_RIGHT moves one page forward and SWIPE_LEFT moves one page back.
                            // Any other code is ignored.
                            switch (code) {
                                case SWIPE_RIGHT:
                                    appsPager.setCurrentItem(appsPager.getCurrentItem() + 1, true);
                                    break;
                                case SWIPE_LEFT:
                                    appsPager.setCurrentItem(appsPager.getCurrentItem() - 1, true);
                                    break;
                            }
                        }
                    }, savedState);
            appsPager.setAdapter(pagerAdapter);
            // Asks the ScrollView and its ancestors not to intercept the drag, so horizontal
            // swipes reach the pager; returning false lets the pager still handle the event
            // itself.
            appsPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    scrollContainer.requestDisallowInterceptTouchEvent(true);
                    return false;
                }

            });

            pagerAdapter.notifyDataSetChanged();
            pageIndicator.setViewPager(appsPager);
            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int current) {
                    try {
                        if (current == pages.size() - 1) {
                            AnalyticsTracker.sendEvent(getActivity(), "Icon ads",
                                    "add apps - show");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // The progress bar stays visible while there are no pages, for example before apps are
            // loaded or when a search matches nothing.
            if (pagerAdapter.getCount() > 0) {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Case-insensitive substring match on titles over the full installedApps, replacing
     * visibleApps in place. Example: "cam" keeps "Camera" and "WebCam". An empty keyword keeps
     * every app with a title, and apps without a title are always dropped. Skipped while nothing
     * is loaded.
     */
    private void filterApps(String keyword) {
        if (installedApps != null && !installedApps.isEmpty()) {
            ArrayList<AppInfo> target = new ArrayList<AppInfo>();

            for (AppInfo appItem : installedApps) {
                CharSequence appName = appItem.getTitle();
                if (appName != null
                        && appName.toString().toLowerCase().contains(keyword.toLowerCase())) {
                    target.add(appItem);
                }
            }
            visibleApps.clear();
            visibleApps.addAll(target);
            refreshAppList();
        }
    }

    /**
     * Reads one favorites row by _id. Returns null when no row matches or when building ItemInfo
     * throws, which is logged. getColumnIndexOrThrow makes a missing column throw to the caller,
     * and the finally block closes the cursor in every case.
     */
    private ItemInfo loadWorkspaceItem(int itemId, Context context) {
        ItemInfo workspaceItem = null;
        Cursor c = null;
        ContentResolver cr = context.getContentResolver();

        try {

            final String[] iconId = new String[]
            {
                    "" + itemId
            };

            c = cr.query(LauncherContract.Favorites.CONTENT_URI, null, "_id=?", iconId, null);
            final int cellXIndex = c.getColumnIndexOrThrow("cellX");
            final int cellYIndex = c.getColumnIndexOrThrow("cellY");
            final int containerIndex = c.getColumnIndexOrThrow("container");
            final int screenIndex = c.getColumnIndexOrThrow("screen");
            final int spanXIndex = c.getColumnIndexOrThrow("spanX");
            final int spanYIndex = c.getColumnIndexOrThrow("spanY");

            if (c.getCount() > 0) {
                c.moveToFirst();
                try {
                    workspaceItem = new ItemInfo(c);
                    workspaceItem.cellX = c.getInt(cellXIndex);
                    workspaceItem.cellY = c.getInt(cellYIndex);
                    workspaceItem.container = c.getInt(containerIndex);
                    workspaceItem.screen = c.getInt(screenIndex);
                    workspaceItem.spanX = c.getInt(spanXIndex);
                    workspaceItem.spanY = c.getInt(spanYIndex);
                } catch (Exception e) {
                    AppLog.error("CCPL-SetupIconDialog", "", e);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return workspaceItem;
    }

    /**
     * Opens AppChooserDialog over the given list. The chosen activity is started with
     * ACTION_CREATE_SHORTCUT for result 1988, and pendingShortcut keeps type 0 from closing while
     * that activity covers the dialog.
     */
    private void showAppPicker(List<ResolveInfo> activities, float x, float y) {
        AppChooserDialog dialog = new AppChooserDialog(getActivity(), activities, x, y,
                new AppChooserDialog.AppSelectListener() {

                    @Override
                    public void onAppSelected(ResolveInfo appInfo) {
                        pendingShortcut = true;
                        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                        intent.setClassName(appInfo.activityInfo.packageName,
                                appInfo.activityInfo.name);

                        startActivityForResult(intent, 1988);
                    }
                });
        dialog.show(getActivity().getFragmentManager(), "dialog");
    }

    @SuppressLint("ValidFragment")
    private void saveShortcut(Intent intent, final int itemType) {

        ContentValues values = new ContentValues();
        ContentResolver cr = getActivity().getContentResolver();
        Uri favoriteUri = LauncherContract.Favorites.getContentUri(
                shortcutId, false);

        Bitmap tempBmp = intent == null ? null : (Bitmap)intent
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

        String tempTitle = intent == null ? "" : intent
                .getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

        if (normalPanel.getVisibility() == View.VISIBLE && selectedItem != null) {
            selectedItem.setActivity(selectedItem.getComponentName(), Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent = selectedItem.getIntent();
            tempBmp = selectedItem.getIconBitmap() == null ? tempBmp : selectedItem.getIconBitmap();
            tempTitle = selectedItem.getTitle().toString();
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            try {
                // The marker extra is removed when it equals "cocoppa_icon" so it is not stored in
                // the saved URI; any exception in this check is only printed.
                if (intent.hasExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME")
                        && intent.getStringExtra(
                                "jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME")
                                .equals("cocoppa_icon")) {

                    intent.removeExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            values.put("intent", intent.toUri(0));
            values.put("itemType", Integer.valueOf(itemType));
            values.put("title", tempTitle);
        }
        cr.update(favoriteUri, values, null, null);
        ThemerPrefs.setRestart(true);
        dismiss();
        if (ThemerPrefs.isIconUpdatePopup()) {
            final Bitmap iconBitmap = tempBmp;
            BaseDialogFragment dialog = new BaseDialogFragment() {

                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    Dialog dialog = super.onCreateDialog(savedInstanceState);
                    dialog.setContentView(R.layout.dialog_shape_change_confirm);
                    ((ImageView)dialog.findViewById(R.id.preview_icon))
                            .setImageDrawable(SetupIconDialog.this.previewIcon.getDrawable());
                    final ImageView iconView = (ImageView)dialog
                            .findViewById(R.id.icon_image);
                    final CheckBox neverCheckBox = (CheckBox)dialog
                            .findViewById(R.id.check_no_show_icon_update);
                    // Ticking the box turns the popup preference off; tapping the row toggles the
                    // box and so goes through the same listener.
                    neverCheckBox
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(CompoundButton arg0,
                                        boolean isChecked) {
                                    ThemerPrefs
                                            .setIconUpdatePopup(!neverCheckBox.isChecked());
                                }
                            });

                    dialog.findViewById(R.id.layout_no_show).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    neverCheckBox.setChecked(!neverCheckBox.isChecked());
                                }
                            });
                    if (iconBitmap != null) {
                        iconView.setImageBitmap(iconBitmap);
                    }
                    ((TextView)dialog.findViewById(R.id.text_message))
                            .setText(getString(R.string.dialog_icon_changed_confirm_message));
                    ((Button)dialog.findViewById(R.id.btn_positive))
                            .setText(getString(R.string.review_ok));
                    dialog.findViewById(R.id.btn_positive).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                    dialog.findViewById(R.id.btn_negative)
                            .setVisibility(View.GONE);
                    return dialog;
                }

                @Override
                public void onDestroyView() {
                    // Resumes the Launcher host once this confirmation closes, matching the direct
                    // call made when no popup is shown.
                    if (getActivity() instanceof Launcher) {
                        ((Launcher)getActivity()).onResume();
                    }
                    super.onDestroyView();
                }
            };
            dialog.show(getActivity().getFragmentManager(), "dialog");
        } else {
            ((Launcher)getActivity()).onResume();
        }
    }

    /**
     * Stores a shortcut as a theme icon action: the intent URI goes in iconMeta.title and the name
     * in subtitle, and an empty componentName becomes "ccpl_action__" plus actionString, for
     * example "ccpl_action__42" for theme 42. BackupManager then applies it under actionString,
     * and the result dialog shows the intent's icon extra.
     */
    private void saveCocoppaShortcut(final Intent intent, String titleString,
            String actionString) {
        iconMeta.title = intent.toUri(0);
        iconMeta.subtitle = titleString;
        if (TextUtils.isEmpty(iconMeta.componentName)) {
            iconMeta.componentName = "ccpl_action__" + actionString;
        }
        dismiss();

        BackupManager.applyOneIcon(getActivity(), actionString, iconMeta);
        showResultDialog((Bitmap)intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }

    /**
     * Picks a representative drawable for a stored shortcut that has no icon. The first activity
     * resolving the intent, with the launcher category added, is compared with the messaging-app
     * table and with geo handlers; the current packageName field also counts as a match in each
     * loop. The chosen drawable is returned, not applied.
     */
    private int chooseFallbackIcon(Intent intent) {
        boolean isKnownApp = false;
        boolean isGeoApp = false;
        String availableAppInfo[][] = IntentUtil.getMessagingApps();
        Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"));

        // This adds the category to the caller's intent itself; in onActivityCreated that intent
        // is a local that is discarded afterwards.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> geoActivities = getActivity().getPackageManager().queryIntentActivities(
                geoIntent, 0);
        List<ResolveInfo> acts = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if (acts != null && acts.size() > 0) {
            ResolveInfo actInfo = acts.get(0);
            if (actInfo != null && actInfo.activityInfo != null) {
                for (int i = 0; i < availableAppInfo.length; i++) {
                    if (actInfo.activityInfo.packageName.equals(availableAppInfo[i][1])) {
                        isKnownApp = true;
                        break;
                    } else if (packageName.equals(availableAppInfo[i][1])) {
                        isKnownApp = true;
                    }
                }
                for (int i = 0; i < geoActivities.size(); i++) {
                    // Map apps are detected by comparing the package with the package of each
                    // geo: handler.
                    if (actInfo.activityInfo.packageName
                            .equals(geoActivities.get(i).activityInfo.packageName)) {
                        isGeoApp = true;
                        break;
                    } else if (packageName.equals(geoActivities.get(i).activityInfo.packageName)) {
                        isGeoApp = true;
                    }
                }
            }
        }
        // An intent without data (an app's own shortcut action) matches none of the data checks.
        String data = intent.getData() == null ? "" : intent.getData().toString();
        // Checks run as a priority list: contacts, tel:, mailto:, known app, http or https, geo
        // app, then the generic image. Example: "tel:123" yields the call image even for a known
        // app; no data with a geo package yields the favorite image.
        int imgId = data.contains("contacts") ? R.drawable.cocoppa_shortcut_contact
                : data.contains("tel:") ? R.drawable.cocoppa_shortcut_call
                        : data.contains("mailto:") ? R.drawable.cocoppa_shortcut_add_email
                                : isKnownApp ? R.drawable.cocoppa_shortcut_favorite_app
                                        : (data.contains("http://") || data.contains("https://"))
                                                ? R.drawable.cocoppa_shortcut_add_bookmark
                                                : isGeoApp ? R.drawable.cocoppa_shortcut_favorite
                                                        : R.drawable.cocoppa_shortcut;
        return imgId;
    }

    @SuppressLint("ValidFragment")
    /** 選択されたアイコン結果画面を表示する。 */
    private void showResultDialog(final Bitmap icon) {
        // Logs completion for types 1 and 5 with analyticsLabel, then shows the preview drawable
        // and the new icon when given. The positive button closes and broadcasts the "kill"
        // action. For type 1, closing schedules a review alarm three seconds later when
        // ThemerPrefs allows it.
        if (dialogType == 1) {
            AnalyticsTracker.sendEventWithLabel(getActivity(), "設置完了", "ストア経由アイコン",
                    analyticsLabel);
        } else if (dialogType == 5) {
            AnalyticsTracker.sendEventWithLabel(getActivity(), "設置完了", "CocoPPaアイコン",
                    analyticsLabel);
        }
        BaseDialogFragment dialog = new BaseDialogFragment() {

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                Dialog dialog = super.onCreateDialog(savedInstanceState);
                dialog.setContentView(R.layout.dialog_shape_change_confirm);
                ((ImageView)dialog.findViewById(R.id.preview_icon))
                        .setImageDrawable(SetupIconDialog.this.previewIcon.getDrawable());
                ImageView iconView = (ImageView)dialog.findViewById(R.id.icon_image);
                if (icon != null) {
                    iconView.setImageBitmap(icon);
                }

                // Types 1 and 5 hide the don't-show-again panel of this layout.
                if (dialogType == 1
                        || dialogType == 5) {
                    dialog.findViewById(R.id.check_no_show_panel).setVisibility(View.GONE);
                }

                ((TextView)dialog.findViewById(R.id.text_message))
                        .setText(getString(R.string.dialog_icon_changed_message));

                dialog.findViewById(R.id.btn_positive).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dismiss();

                                Intent intent = new Intent("kill");
                                getActivity().sendBroadcast(intent);

                            }
                        });
                dialog.findViewById(R.id.btn_negative).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });

                return dialog;
            }

            @Override
            public void onDestroyView() {
                if (dialogType == 1 && ThemerPrefs.shouldShowReviewPopup()) {
                    Calendar cal = Calendar.getInstance();
                    // Example: closing at 12:00:00 schedules the alarm for 12:00:03.
                    cal.add(Calendar.SECOND, 3);
                    NotificationUtil.scheduleAlarm(getActivity(), cal, 4, "review_order");

                }
                super.onDestroyView();

            }

        };
        dialog.show(getActivity().getFragmentManager(), "dialog");

    }

    /**
     * Saves the same intent under each non-empty component name; a null or empty list does
     * nothing, and a repeated name is simply saved again.
     */
    private void saveComponents(Intent intent, ArrayList<String> componentList) {
        if (componentList == null || componentList.size() == 0) {
            return;
        }
        for (String component : componentList) {
            if (!TextUtils.isEmpty(component)) {
                ThemerPrefs.saveAction(component, intent);
                AppLog.debug("CCPL-SetupIconDialog", "-------save component data[action:"
                        + component + "] " + ThemerPrefs.getStringValue(component));
            }
        }
    }

    /**
     * Special-tab rows bound in onActivityCreated: bookmark opens pickBookmark, browser opens the
     * picker over geoActivities, and all-apps opens the remaining shortcut activities.
     */
    private LinearLayout bookmarkRow, browserRow, allAppsRow;

    /**
     * Moves the activities of one package to the front of visibleApps. The first productive run
     * builds an item per activity, drops the first old entry with the same package and title, and
     * caches the result; later calls restore visibleApps from that cache. Example: old [A, B, C]
     * with activity B' matching B gives [B', A, C].
     */
    private void loadAppsForPackage(String packageName) {
        if (cachedVisibleApps != null && cachedVisibleApps.size() > 0) {
            visibleApps.clear();
            visibleApps.addAll(cachedVisibleApps);
        } else {
            ArrayList<AppInfo> oldAppList = new ArrayList<AppInfo>();
            oldAppList.addAll(visibleApps);

            ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
            List<ResolveInfo> activities = IntentUtil.findActivities(getActivity(), packageName);
            // No activities found means visibleApps is left as it was and nothing is cached, so
            // the lookup repeats on the next refresh.
            if (activities == null || activities.size() == 0) {
                return;
            }
            for (ResolveInfo activity : activities) {
                AppInfo item = new AppInfo();
                item.intent = IntentUtil.buildLaunchIntent(activity.activityInfo);
                item.setActivity(item.intent.getComponent(), Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                item.iconBitmap = IntentUtil
                        .drawableToBitmap(activity.loadIcon(getActivity().getPackageManager()));
                item.title = activity.loadLabel(getActivity().getPackageManager());
                item.componentName = new ComponentName(activity.activityInfo.packageName,
                        activity.activityInfo.name);
                AppLog.debug("", "-----------appsist title:" + item.title);
                appList.add(item);

                // remove duplicated item
                int index = 0;
                for (AppInfo oldItem : oldAppList) {
                    if (oldItem.getPackageName().equals(item.getPackageName())
                            && oldItem.getTitle().equals(item.getTitle())) {
                        // The break right after remove means the for-each never continues over the
                        // changed list.
                        oldAppList.remove(index);
                        break;
                    }
                    index++;
                }

            }

            // If every old entry was matched, the list is left untouched and nothing is cached, so
            // the next refresh repeats the lookup.
            if (oldAppList.size() > 0) {
                visibleApps.clear();
                visibleApps.addAll(appList);
                visibleApps.addAll(oldAppList);

                cachedVisibleApps.clear();
                cachedVisibleApps.addAll(visibleApps);
            }
        }
    }

    /** Chromeのショートカット作成画面、なければブックマーク一覧を表示する。 */
    @SuppressLint("ValidFragment")
    private void pickBookmark() {
        // When the browser package's shortcut activity resolves, it is launched for result 1988
        // like the app pickers; otherwise a list dialog is built from provider rows flagged
        // bookmark=1.
        boolean useChrome = IntentUtil.isPackageInstalled(getActivity(), "com.android.chrome");
        if (useChrome
                && IntentUtil.resolveComponentActivity(getActivity(), "com.android.chrome",
                        "com.google.android.apps.chrome.ShortcutActivity") != null) {
            pendingShortcut = true;
            Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            intent.setClassName("com.android.chrome",
                    "com.google.android.apps.chrome.ShortcutActivity");

            startActivityForResult(intent, 1988);
            return;
        }

        BaseDialogFragment dialog = new BaseDialogFragment() {

            @Override
            public Dialog onCreateDialog(final Bundle savedInstanceState) {
                Dialog dialog = super.onCreateDialog(savedInstanceState);
                dialog.setContentView(R.layout.dialog_shortcut_bookmark);
                ListView list = (ListView)dialog.findViewById(R.id.bookmark_list);
                final ArrayList<DialogItem> bookmarks = new ArrayList<DialogItem>();
                String[] columns = new String[]
                {
                        "url", "title", "favicon"
                };

                Cursor bookmarksCursor = getActivity().getContentResolver().query(
                        SetIconStandardUrlView.bookmarksUri, columns,
                        "bookmark=1", null, null);

                // A null cursor leaves the list without an adapter and skips the animation, so the
                // dialog opens empty.
                if (bookmarksCursor != null) {
                    int urlIndex = bookmarksCursor
                            .getColumnIndex("url");
                    int titleIndex = bookmarksCursor
                            .getColumnIndex("title");
                    int faviconIndex = bookmarksCursor
                            .getColumnIndex("favicon");
                    if (bookmarksCursor.moveToFirst()) {
                        do {
                            DialogItem bookmark = new DialogItem();
                            bookmark.title = bookmarksCursor.getString(titleIndex);
                            bookmark.url = bookmarksCursor.getString(urlIndex);

                            byte[] faviconData = bookmarksCursor.getBlob(faviconIndex);
                            Bitmap bitmap;

                            // Rows without a favicon get the default gallery image instead.
                            if (bookmarksCursor.getBlob(faviconIndex) != null) {
                                bitmap = BitmapFactory.decodeByteArray(
                                        faviconData, 0,
                                        bookmarksCursor.getBlob(faviconIndex).length);
                            } else {
                                bitmap = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.gallery_default);
                            }
                            bookmark.icon = bitmap;
                            bookmarks.add(bookmark);
                        } while (bookmarksCursor.moveToNext());
                    }
                    bookmarksCursor.close();
                    final DialogItemAdapter adapter = new DialogItemAdapter(
                            getActivity(),
                            getActivity().getLayoutInflater(), bookmarks);
                    list.setAdapter(adapter);
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                                // A tap builds an ACTION_VIEW intent for the bookmark URL with
                                // name and icon extras, closes this list, and routes it by
                                // dialogType like the other shortcut sources; in type 4 the outer
                                // dialog is dismissed here as well.
                                DialogItem item = adapter
                                        .getItem(position);
                                Intent data = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(item.url));
                                data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                                data.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                                        bookmarks.get(position).title);
                                data.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                        bookmarks.get(position).icon);
                                dismiss();

                                if (dialogType == 0) {

                                    saveShortcut(data, 1);
                                } else if (dialogType == 4) {

                                    ((MultiShortcutSetupActivity)getActivity())
                                            .replaceShortcut(data, bookmarks.get(position).title,
                                                    bookmarks.get(position).icon,
                                                    SetupIconDialog.this.position);
                                    SetupIconDialog.this.dismiss();
                                } else if (dialogType == 5) {
                                    saveCocoppaShortcut(data, bookmarks.get(position).title,
                                            "CocoPPa");
                                } else {
                                    saveCocoppaShortcut(data, bookmarks.get(position).title,
                                            String.valueOf(themeId));
                                }
                            }
                        });
                    // for Fancy Animation
                    final LinearLayout mLayoutMain = (LinearLayout)dialog
                            .findViewById(jp.obtenor.app.ccplcommon.R.id.layout_main);
                    // Grows the panel from zero to full size over 300 ms, pivoting at 15% across
                    // and 60% down.
                    ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.15f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.6f);
                    scaleAnim.setDuration(300);
                    mLayoutMain.startAnimation(scaleAnim);
                }

                return dialog;

            }

            @Override
            public void onPause() {
                super.onPause();
                dismiss();
            }

        };
        dialog.show(getActivity().getFragmentManager(), "dialog");

    }

    /**
     * Paints every row in the normal colour and the row matching sortMode in white, finding that
     * row by comparing its text with the three sort strings.
     */
    private class SortAdapter extends ArrayAdapter<String> {
        String sortLabels[];

        public SortAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            sortLabels = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView)super.getView(position, convertView, parent);
            v.setTextColor(getResources().getColor(R.color.txt_normal));
            if (sortLabels[position].equals(getResources().getString(
                    R.string.menu_sort_recommend))) {
                if (sortMode == 0) {
                    v.setTextColor(getResources().getColor(R.color.white));
                }
            } else if (sortLabels[position].equals(getResources().getString(
                    R.string.menu_sort_alphabet))) {
                if (sortMode == 1) {
                    v.setTextColor(getResources().getColor(R.color.white));
                }
            } else if (sortLabels[position].equals(getResources().getString(
                    R.string.menu_sort_latest))) {
                if (sortMode == 2) {
                    v.setTextColor(getResources().getColor(R.color.white));
                }
            }
            return v;
        }
    }
}
