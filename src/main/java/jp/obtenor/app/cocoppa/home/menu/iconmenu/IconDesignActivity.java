/*
 * Lets the user replace the icon of one home-screen or drawer item. The item row is loaded from
 * the launcher favorites provider by id, and its shortcut intent is examined to work out a target
 * package, an action name and analytics fields. A four-page pager hosts the pickers: picker
 * fragments read this activity's fields, store the chosen bitmap in selectedBitmap and call
 * applySelectedBitmap, which enables OK. OK writes the bitmap and title back to the same provider
 * row and finishes with RESULT_OK, while Cancel just finishes.
 */
package jp.obtenor.app.cocoppa.home.menu.iconmenu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.ItemInfo;
import jp.obtenor.app.cocoppa.home.LauncherContract;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.Utilities;
import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.themestore.BaseStoreActivity;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.AllianceApp;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;

public class IconDesignActivity extends BaseStoreActivity {
    private LayoutInflater inflater;
    protected RelativeLayout rootLayout;
    protected int rootPaddingTop;
    protected ViewPager viewPager;
    protected LinearLayout tabBar;
    /**
     * The favorites row being edited; if it is null, onCreate finishes before any view setup.
     */
    protected ItemInfo item;

    protected ClickableImageView previewView;
    /**
     * Bitmap chosen by a picker fragment; while it is still null, OK just finishes without saving.
     */
    protected Bitmap selectedBitmap;
    /**
     * True when the screen is opened for an app-drawer entry; the shortcut intent is then not
     * parsed and the action name is fixed to ccpl_action_appdrawer.
     */
    protected boolean fromDrawer = false;
    /**
     * Analytics action type; it stays empty when no action name can be resolved.
     */
    protected String actionType = "";

    /**
     * Resolved action key, used by IconPickerFragment to find the themed icon in the current
     * theme's config.
     */
    protected String actionName;
    /**
     * Package the shortcut opens. It is emptied for this app's own action and icon shortcuts, and
     * an empty value hides the default-icon choice in IconPickerFragment.
     */
    protected String targetPackage;

    protected HashMap<String, String> analyticsParams;

    // Icon source picked on the first page (1: default, 2: theme, 3: camera)
    protected long selectedSource = 0L;
    /**
     * Set to 1 by IconPickerFragment once any of its icons is picked.
     */
    protected int selectedSourceState = 0;

    /**
     * Builds the launch intent: id is the favorites _id that loadItem reads back, and fromDrawer
     * travels as key_drawer.
     */
    public static Intent createIntent(Activity context, int id, boolean fromDrawer) {
        Intent intent = new Intent(context, IconDesignActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("key_drawer", fromDrawer);
        return intent;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(bundle);
        setContentView(R.layout.icon_design_activity);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Intent intent = getIntent();

        // A missing id defaults to 0, and any failure while loading the row finishes the activity
        // at once.
        try {
            item = loadItem(intent.getIntExtra("id", 0), this);
            fromDrawer = intent.getBooleanExtra("key_drawer", false);
        } catch (Exception e) {
            finish();
            return;
        }

        if (item == null) {
            finish();
        } else {
            // The map must exist before resolveAction, which adds alliance and app fields to it;
            // app_action is added only afterwards because resolveAction is what computes
            // actionType.
            analyticsParams = new java.util.HashMap<String, String>();
            resolveAction();
            analyticsParams.put("app_action", actionType);
            analyticsParams.put("is_direct", "1");
            setupViews();
        }
    }

    /**
     * Wires the pager, tab highlighting, preview images and the OK/Cancel buttons; it runs only
     * after item and the action fields are set, because the picker pages read them.
     */
    private void setupViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);

        rootPaddingTop = rootLayout.getPaddingTop();

        viewPager = (ViewPager) findViewById(R.id.pager);
        IconPagerAdapter pagerAdapter = new IconPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Highlights the tab that matches the page: the selected one of pages 0 to 2 gets text
            // colour _4 and background _2, and the others get _3 and the plain colour. Page 3 has
            // no tab, so selecting it leaves all three tabs unhighlighted.
            @SuppressWarnings("deprecation")
            @Override
            public void onPageSelected(int position) {
                ((TextView) findViewById(R.id.text1))
                        .setTextColor(getResources().getColor(position == 0 ? R.color.icon_design_activity_4 : R.color.icon_design_activity_3));
                ((TextView) findViewById(R.id.text2))
                        .setTextColor(getResources().getColor(position == 1 ? R.color.icon_design_activity_4 : R.color.icon_design_activity_3));
                ((TextView) findViewById(R.id.text_camera))
                        .setTextColor(getResources().getColor(position == 2 ? R.color.icon_design_activity_4 : R.color.icon_design_activity_3));
                findViewById(R.id.item1)
                        .setBackgroundColor(getResources().getColor(position == 0 ? R.color.icon_design_activity_2 : R.color.icon_design_activity));
                findViewById(R.id.item2)
                        .setBackgroundColor(getResources().getColor(position == 1 ? R.color.icon_design_activity_2 : R.color.icon_design_activity));
                findViewById(R.id.item_camera)
                        .setBackgroundColor(getResources().getColor(position == 2 ? R.color.icon_design_activity_2 : R.color.icon_design_activity));
            }

        });

        findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        findViewById(R.id.item_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });
        tabBar = (LinearLayout) findViewById(R.id.tab_container);
        previewView = (ClickableImageView) findViewById(R.id.preview);
        previewView.setOnTouchListener(null);
        try {
            // Shows the item's current icon from its stored bytes. Null bytes are only logged, and
            // bytes that cannot be decoded leave the origin view empty.
            Bitmap bitmap = BitmapFactory.decodeByteArray(item.iconBytes, 0, item.iconBytes.length);
            ClickableImageView origin = (ClickableImageView) findViewById(R.id.origin);
            origin.setImageBitmap(bitmap);
            origin.setOnTouchListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before finishing, with the pager serving as the view that
                // supplies the window token.
                Utilities.hideKeyboard(IconDesignActivity.this, viewPager);
                finish();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBitmap != null) {
                    saveIcon(item, selectedBitmap);
                } else {
                    finish();
                }
            }
        });
        // OK stays disabled until applySelectedBitmap runs, and the pager opens on page 1, the
        // IconListFragment page, not on the picker page.
        findViewById(R.id.ok).setEnabled(false);
        viewPager.setCurrentItem(1);
    }

    /**
     * Works out targetPackage, actionName and actionType in three guarded stages. A failure in one
     * stage is logged and does not undo what earlier stages set. Drawer items skip the package
     * stage, so targetPackage stays null for them.
     */
    private void resolveAction() {
        try {
            if (!fromDrawer) {
                Intent shortcut = Intent.parseUri(item.intentUri, 0);
                DebugLog.debug("intent", item.intentUri);
                targetPackage = ItemInfo.getPackageName(Intent.parseUri(item.intentUri, 0));
                // This app's own action and icon shortcuts get no target package, so they are not
                // handled as shortcuts to another app.
                if (targetPackage.equals("jp.obtenor.app.cocoppa")
                        && (item.intentUri.contains("ccpl_action") || item.intentUri.contains("cocoppa_icon"))) {
                    targetPackage = "";
                }
                DebugLog.debug("intent", targetPackage);
                // アライアンスであれば追加
                if (item.intentUri.contains("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ALLIANCE_NAME")) {
                    try {
                        targetPackage = shortcut.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");
                        analyticsParams.put("alliance_name", shortcut.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ALLIANCE_NAME"));
                    } catch (Exception e) { }
                }
                // アライアンス内にあるかを確認
                for (AllianceApp app : AllianceApp.values()) {
                    for (int i = 0; i < app.apps.length; i++) {
                        if (app.apps[i][1].equals(targetPackage)) {
                            analyticsParams.put("app_id", String.valueOf(app.id));
                            analyticsParams.put("app_name", app.getName(getResources()));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.debug("error", e.toString());
        }
        try {
            actionName = "";
            // For shortcuts, sources are tried in order until one yields a name: the themer action
            // extra, then the single matching prefs key, then the package lookup. The own-package
            // rule overrides the first two.
            if (fromDrawer) {
                actionName = "ccpl_action_appdrawer";
            } else {
                Intent shortcut = Intent.parseUri(item.intentUri, 0);
                // For themer actions, APP_OPEN takes the named extra and LONG_PRESS_MENU maps to
                // ccpl_action_cocoppahomeplus; any other themer action leaves the name empty for
                // the fallbacks below.
                if (!TextUtils.isEmpty(shortcut.getAction()) && (shortcut.getAction().startsWith("jp.obtenor.app.cocoppa.home.ACTION_THEMER_ACTION") || "jp.obtenor.app.cocoppa.home.ACTION_THEMER_ACTION".equals(shortcut.getAction())) ) {
                    final String THEMER_ACTION = shortcut.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION");
                    DebugLog.debug("intent", THEMER_ACTION);
                    if(THEMER_ACTION.equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN")) {
                        actionName = shortcut.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");
                    }else if(THEMER_ACTION.equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_LONG_PRESS_MENU")) {
                        actionName = "ccpl_action_cocoppahomeplus";
                    }
                }
                if (TextUtils.isEmpty(actionName)) {
                    // Used only when the component maps to exactly one action key; zero keys or
                    // several keys fall through to the later rules.
                    ArrayList<String> keys = ThemerPrefs.getActionKeysFor(shortcut.getComponent());
                    if (keys.size() == 1) {
                        actionName = keys.get(0);
                    }
                }
                // Any shortcut still targeting this app's own package ends up as the home-plus
                // action; for example, a name already taken from a prefs key is replaced by
                // ccpl_action_cocoppahomeplus.
                if("jp.obtenor.app.cocoppa".equals(targetPackage) && actionName != "ccpl_action_cocoppahomeplus"){
                    actionName = "ccpl_action_cocoppahomeplus";
                }
                if (TextUtils.isEmpty(actionName) && !TextUtils.isEmpty(targetPackage)) {
                    actionName = IntentUtil.getActionKeyForPackage(targetPackage);
                }
            }

            // With no name, actionType keeps its initial empty value, and onCreate still records
            // that value as app_action.
            if (TextUtils.isEmpty(actionName)) {
                return;
            }

            actionType = actionName;
            // All alliance actions share one analytics type: ccpl_action_alliance followed by any
            // suffix becomes ccpl_action_generic1, while actionName keeps the specific key for the
            // theme lookup.
            if (actionName.startsWith("ccpl_action_alliance")) {
                actionType = "ccpl_action_generic1";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // Icon-only shortcuts are mapped to the generic action for both the name and the type.
            if(actionName.equals("cocoppa_icon")){
                actionName = "ccpl_action_generic1";
                actionType = "ccpl_action_generic1";
            }
        }catch (Exception e){}
    }

    /**
     * Called by picker fragments after they store selectedBitmap; it enables OK, shows the bitmap
     * in the preview and hides the base layer behind it.
     */
    protected void applySelectedBitmap() {
        findViewById(R.id.ok).setEnabled(true);
        previewView.setImageBitmap(selectedBitmap);
        findViewById(R.id.preview_base).setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Clearing the menu and returning true leaves the options menu with no items.
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            // The home/up button closes the screen without saving.
            case android.R.id.home:
                finish();
            break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Returns the favorites row whose _id matches, or null when no row matches or when ItemInfo
     * cannot be built from it. The cursor is closed in every case. An exception from the query
     * itself propagates, and onCreate turns that into finish.
     */
    public static ItemInfo loadItem(int id, Context context) {
        ItemInfo app = null;

        ContentResolver cr = context.getContentResolver();

        Cursor db = null;
        try {
            db = cr.query(LauncherContract.Favorites.CONTENT_URI, null, "_id=?", new String[]{"" + id}, null);
            int count = db.getCount();
            if (count > 0) {
                db.moveToFirst();
                try {
                    app = new ItemInfo(db);
                } catch (Exception e) {
                    DebugLog.debug("error",e.toString());
                }
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return app;
    }

    /**
     * Four pages: 0 is the picker with default, theme and placeholder icons, 1 is the icon list, 2
     * is a second picker, and 3 is a plain empty Fragment. Only pages 0 to 2 have tabs.
     */
    public class IconPagerAdapter extends FragmentPagerAdapter {
        private final int pageCount = 4;

        public IconPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new IconPickerFragment();
                    break;
                case 1:
                    fragment = new IconListFragment();
                    break;
                case 2:
                    fragment = new IconPickerFragment2();
                    break;
                default:
                    fragment = new Fragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /**
     * Writes the new icon and the unchanged title to the item's favorites row in one update, sets
     * the drawer reload-workspace pref, and finishes with RESULT_OK.
     */
    protected void saveIcon(jp.obtenor.app.cocoppa.home.ItemInfo app, Bitmap bitmap) {
        ContentValues values = new ContentValues();

        ContentResolver resolver = getContentResolver();
        Uri uri = LauncherContract.Favorites.getContentUri(app.id, false);
        try {
            // For icon shortcuts the stored intent is rewritten without the APP_OPEN_NAME extra;
            // if parsing fails, the intent column is left out and the icon is still saved.
            if (app.intentUri.contains("cocoppa_icon")) {
                Intent shortcut = Intent.parseUri(app.intentUri, 0);
                shortcut.removeExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");
                values.put("intent", shortcut.toUri(0));
            }
        }catch (Exception e){e.printStackTrace();}

        values.put("title", app.title);

        // Adds the bitmap to the same values through ItemInfo.writeBitmap before the single update
        // call.
        jp.obtenor.app.cocoppa.home.ItemInfo.writeBitmap(values, bitmap);

        resolver.update(uri, values, null, null);
        ThemerPrefs.setDrawerReloadWorkspace(true);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The application-wide image cache is emptied whenever this screen is destroyed.
        MyApplication.getInstance().clearImageCache();
    }
}
