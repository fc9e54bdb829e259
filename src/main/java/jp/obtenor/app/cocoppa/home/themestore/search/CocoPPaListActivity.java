/*
 * Shows paged search results for icons or wallpapers in a staggered grid and acts on the item the
 * user picks. No API is called here: requestPage broadcasts a request built from searchParams,
 * sortKey and page, and SearchReceiver takes the JSON reply through parseMaterials and
 * appendMaterials into the shared materials list behind the adapter. The fields page, hasMore,
 * isLoading and staleResponses are shared by scrolling, the receivers and the sort, filter and
 * liked-items resets, and keep one request in flight at a time. Tapping an item opens a detail
 * dialog that either returns the choice to the caller through setResult or applies it here.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.obtenor.app.ccpl2.R;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.DirectWallpaperSettingActivity;
import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta;
import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.home.dialog.SetupIconDialog;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.themestore.BaseStoreActivity;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.AllianceApp;
import jp.obtenor.app.cocoppa.home.themestore.api.StoreApi;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaMaterial;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaMaterialList;
import jp.obtenor.app.cocoppa.home.themestore.model.Material;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.themestore.view.IconView;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;
import jp.obtenor.app.cocoppa.home.util.BitmapSaver;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

import org.json.JSONObject;

/**
 * Implements MaterialAdapter.OnMaterialClickListener, and onCreate passes this activity into the
 * adapter, so item taps arrive in onMaterialClick.
 */
public class CocoPPaListActivity extends BaseStoreActivity implements
        MaterialAdapter.OnMaterialClickListener {

    /**
     * Set by setupList to one of the two StaggeredGridViews in the layout, chosen by itemType.
     */
    private StaggeredGridView gridView;
    /**
     * Footer spinner. It is shown for a first-page request and on every reset, and hidden once a
     * response shows there are no more results.
     */
    protected LinearLayout loadingView;
    protected MaterialAdapter adapter;
    /**
     * Backing list shared with the adapter. It is changed in place (addAll, clear) and followed by
     * notifyDataSetChanged, so replacing the reference would leave the adapter showing the old
     * list.
     */
    protected List<Material> materials;
    /**
     * Used as a flag: 1 lets onScroll ask for more, 0 stops paging. It drops to 0 on a short page,
     * an empty page or an unparsable response, and the sort, filter and liked-items resets set it
     * back to 1.
     */
    protected int hasMore = 1;
    
    /**
     * Writes is_direct into the caller's own params map, then stores the map under key_map and
     * fromType under key_from, which are the keys onCreate reads. The value "1" turns on direct
     * mode.
     */
    public static Intent createIntent(Activity activity, String isDirect, HashMap<String, String> params, int fromType) {
        Intent intent = new Intent(activity, CocoPPaListActivity.class);
        params.put("is_direct", isDirect);
        intent.putExtra("key_map", params);
        intent.putExtra("key_from", fromType);
        return intent;
    }
    
    /**
     * Same as above with direct mode on.
     */
    public static Intent createIntent(Activity activity, HashMap<String, String> params, int fromType) {
        return createIntent(activity, "1", params, fromType);
    }

    /**
     * Search criteria for every page request. requestPage also writes keyword into it and may
     * remove app_id and app_name, so those changes carry over to later pages.
     */
    protected HashMap<String, String> searchParams;

    /**
     * Sent as key_sort on each request; the sort dialog replaces it and restarts from page 1.
     */
    protected String sortKey = "recommended";

    /**
     * One-based number of the next page to request; only appendMaterials advances it, and only
     * after a non-empty page.
     */
    protected int page = 1;

    /**
     * True from the moment a request is broadcast until its response is handled. While set,
     * requestPage returns at once, so the repeated onScroll calls at the bottom of the list send
     * only one request.
     */
    private boolean isLoading = false;

    /**
     * Number of incoming responses to drop without parsing because a reset replaced the request
     * they answer. SearchReceiver uses up one per broadcast.
     */
    private int staleResponses = 0;

    private SearchReceiver searchReceiver;

    private LayoutInflater inflater;

    /**
     * "icon" selects the grid view, the Icon/Search API and the icon fields of Material; any other
     * value is handled as wallpaper.
     */
    private String itemType;

    private String allianceName;
    
    /**
     * True when is_direct is "1". It makes onMaterialClick return the choice to the calling
     * activity instead of applying it here.
     */
    private boolean isDirect = false;
    
    /**
     * Last user id reported by LoginReceiver; -1 means no logged-in user.
     */
    private long loginUserId = -1;
    /**
     * When 0 or more it is sent as key_good_user_id to limit results to that user's liked items.
     * The menu toggle copies loginUserId into it or sets it back to -1.
     */
    private long goodUserId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cocoppa_list);

        findViewById(jp.obtenor.app.ccplcommon.R.id.layout_main).setBackgroundColor(
                getResources().getColor(R.color.store_cocoppa_top_background));
        findViewById(R.id.btn_good).setVisibility(View.GONE);

        // Requires key_map with an is_direct entry, which createIntent always adds; without
        // either, the lookups below throw a NullPointerException.
        searchParams = (HashMap<String, String>) getIntent().getSerializableExtra("key_map");
        
        allianceName = searchParams.get("alliance_name");

        itemType = searchParams.get("item_type");
        
        isDirect = searchParams.get("is_direct").equals("1");
        
        packageName = getIntent().getStringExtra("key_packagename");
        
        // 10 is used when key_from is absent. 10 turns on the screen analytics below, and 12 makes
        // a direct wallpaper pick go through a temp file.
        sourceType = getIntent().getIntExtra("key_from", 10);
        
        // Looks packageName up in the second column of every package row of every AllianceApp. The
        // loops never break, so if several rows match, the last match's name and id win.
        if (!TextUtils.isEmpty(packageName)) {
            for (AllianceApp app : AllianceApp.values()) {
                 if (app.packages != null) {
                     for (int i = 0; i < app.packages.length; i++) {
                         if (app.packages[i][1].equals(packageName)) {
                             AppLog.debug("packagename", app.getName(getResources()));
                             appName = app.getName(getResources());
                             searchParams.put("app_name", appName);
                             searchParams.put("app_id", String.valueOf(app.appId));
                         }
                     }
                 }
            }
        }
        // Runs after the package lookup, so a matching app_action overrides app_name and app_id
        // set there.
        if (searchParams.containsKey("app_action")) {
            String action = searchParams.get("app_action");
            for (AllianceApp app : AllianceApp.values()) {
                if (app.appAction.equals(action)) {
                    searchParams.put("app_name", app.getName(getResources()));
                    searchParams.put("app_id", String.valueOf(app.appId));
                }
            }
        }

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        materials = new ArrayList<Material>();
        // The adapter keeps the same materials list, so later appends and clears show through
        // notifyDataSetChanged.
        adapter = new MaterialAdapter(this, materials, itemType, 
                getResources().getColor(R.color.material_good_on), R.drawable.btn_good_off, this);

        // Must follow the inflater and adapter setup, because setupList inflates the header and
        // footer and attaches the adapter.
        setupList();

        // The search reply arrives as a broadcast on this action and is handled by SearchReceiver;
        // both receivers are unregistered in onDestroy.
        searchReceiver = new SearchReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "jp.obtenor.app.cocoppa.launcher.Search");
        intentFilter.setPriority(999);
        registerReceiver(searchReceiver, intentFilter);
        
        // LoginReceiver records the user id and requests a page each time this action arrives.
        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter2 = new IntentFilter(
                "jp.obtenor.app.cocoppa.launcher.User.Login");
        intentFilter2.setPriority(999);
        registerReceiver(loginReceiver, intentFilter2);
        
        // Custom progress content, inflated once and reused each time progressDialog is shown.
        final LinearLayout contentView = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(jp.obtenor.app.ccpl2.R.layout.progress_dialog_mynavi, null);
        contentView.setGravity(Gravity.CENTER);
        
        // The window is neither touchable nor focusable, translucent and centred; these params are
        // passed with the content view when the dialog creates itself.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.gravity = Gravity.CENTER;
        
        // The dialog's onCreate swaps in the custom view after the default setup, so the standard
        // progress layout is replaced.
        progressDialog = new ProgressDialog(this) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(contentView, lp);
            }
        };
        
        // Screen tracking only for source type 10; the screen name depends on whether icons or
        // wallpapers are listed.
        if (sourceType == 10) {
            if (itemType.equals("icon")) {
                AnalyticsTracker.sendScreen(CocoPPaListActivity.this, "ストア_CocoPPaアイコン");
            } else {
                AnalyticsTracker.sendScreen(CocoPPaListActivity.this, "ストア_CocoPPa壁紙");
            }
        }
        
        // Asks for the current login state. Any reply on the login action reaches LoginReceiver,
        // which then calls requestPage.
        sendBroadcast(new Intent("jp.obtenor.app.cocoppa.home.request.cocoppa.islogin"));
        
    }
    
    private ProgressDialog progressDialog;

    /**
     * Both receivers were registered in onCreate; leaving them registered would keep delivering
     * broadcasts to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(searchReceiver);
        unregisterReceiver(loginReceiver);
    }

    /**
     * Only the icon branch hides the other view, so in wallpaper mode the gridview stays at its
     * layout visibility.
     */
    private void setupList() {
        if (itemType.equals("icon")) {
            gridView = (StaggeredGridView) findViewById(R.id.gridview);
            findViewById(R.id.listview).setVisibility(View.GONE);
            setTitleText(getString(R.string.store_search_hint_icon));
        } else {
            gridView = (StaggeredGridView) findViewById(R.id.listview);
            setTitleText(getString(R.string.store_search_hint_wallpaper));
        }
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Requests the next page when the last adapter row, footer included, is on screen. For
            // example, with a header, 60 items and a footer (62 rows), firstVisibleItem 55 and 7
            // visible gives 62, so a request is sent. The zero check skips the pass made before
            // anything is attached.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (totalItemCount != 0
                        && totalItemCount == firstVisibleItem + visibleItemCount
                        && hasMore == 1) {
                    requestPage();
                }
            }

        });
        // The header title names the item kind, chosen by itemType.
        final View v = inflater.inflate(R.layout.item_search_header, null);
        TextView tvName = (TextView) v.findViewById(android.support.v4.R.id.text);
        String headerText = itemType.equals("icon") ? getString(R.string.store_top_title_specialitem)
                : getString(R.string.store_top_title_cwalipaper);
        if (!TextUtils.isEmpty(appName)) {
        }
        tvName.setText(headerText);
        gridView.addHeaderView(v);

        // The footer contains the loading spinner that loadingView refers to.
        View footerView = inflater.inflate(R.layout.list_footer, null);
        loadingView = (LinearLayout) footerView
                .findViewById(R.id.footer_loading);
        gridView.addFooterView(footerView);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gridView.invalidate();
    }

    /**
     * Builds one page request as a broadcast and returns; the result comes back through
     * SearchReceiver.
     */
    protected void requestPage() {
        // Keeps a single request in flight; resets clear this flag first through
        // discardPendingPage.
        if (isLoading) {
            return;
        }
        // The footer spinner is forced visible only for the first page; later pages rely on it
        // already being shown.
        if (page == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        isLoading = true;
        Intent msg = new Intent("jp.obtenor.app.cocoppa.home.request.cocoppa_api");
        msg.putExtra("key_api", itemType.equals("icon") ?
                "Icon/Search" : "Wp/Search");
        // color_id must be numeric; Integer.parseInt throws NumberFormatException otherwise.
        if (searchParams.get("color_id") != null) {
            msg.putExtra("key_color_id", Integer.parseInt(searchParams.get("color_id")));
        }
        // Three app_id cases. -1 sets keyword to "CocoPPa Launcher" and keeps app_id, so every
        // page goes through this branch again. Any other negative id becomes a keyword from
        // AllianceApp.getNameById, and app_id and app_name are then removed, so later pages take
        // the else branch and keep that keyword. An id of 0 or more is sent as key_app_id. For
        // example, app_id "-3" is turned into the keyword for -3 and then dropped.
        if (searchParams.get("app_id") != null) {
            if (Integer.parseInt(searchParams.get("app_id")) == -1) {
                searchParams.put("keyword", "CocoPPa Launcher");
            } else if (Integer.parseInt(searchParams.get("app_id")) < 0) {
                searchParams.put("keyword", AllianceApp.getNameById(getResources(),
                        Integer.parseInt(searchParams.get("app_id"))));
                searchParams.remove("app_id");
                searchParams.remove("app_name");
            } else {
                msg.putExtra("key_app_id", Long.parseLong(searchParams.get("app_id")));
            }
        } else {
            // With no app_id, the alliance name from the launching map is used as the keyword.
            if (!TextUtils.isEmpty(allianceName) && !searchParams.containsKey("app_id")) {
                searchParams.put("keyword", allianceName);
            }
        }
        if (searchParams.get("keyword") != null) {
            msg.putExtra("key_keyword", searchParams.get("keyword"));
        }
        // Tags are sent only when the string is non-empty.
        if (searchParams.get("tag_name") != null && !TextUtils.isEmpty(searchParams.get("tag_name"))) {
            msg.putExtra("key_tags", searchParams.get("tag_name"));
        }
        if (goodUserId >= 0) {
            msg.putExtra("key_good_user_id", goodUserId);
        }
        msg.putExtra("key_sort", sortKey);
        msg.putExtra("key_page", page);
        // Lets the broadcast reach receivers in packages that are in the stopped state.
        msg.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        CocoPPaListActivity.this.sendBroadcast(msg);
    }

    /**
     * Turns the response JSON into Material objects. It returns null for an empty response, a
     * missing "result" key, a null list or any parse exception, and the receiver treats null as
     * the end of results.
     */
    private List<Material> parseMaterials(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            String responseData = json.getString("result");
            List<CocoPPaMaterial> cocoppaMaterials = new Gson().fromJson(
                    responseData, CocoPPaMaterialList.class).list;
            if (null == cocoppaMaterials) {
                return null;
            }
            // A page holding fewer than 60 entries is taken as the last one. For example, 45
            // entries set hasMore to 0 and hide the spinner. The count is taken before premium
            // entries are filtered out.
            if (cocoppaMaterials.size() < 60) {
                hasMore = 0;
                loadingView.setVisibility(View.GONE);
            }
            List<Material> list = new ArrayList<Material>();
            for (int i = 0; i < cocoppaMaterials.size(); i++) {
                CocoPPaMaterial cocoppaMaterial = cocoppaMaterials.get(i);
                Material material = new Material();
                // id and image go into the icon or wallpaper fields depending on itemType;
                // imageFull is copied in both cases.
                if (itemType.equals("icon")) {
                    material.iconId = cocoppaMaterial.id;
                    material.iconImage = cocoppaMaterial.image;
                } else {
                    material.wallpaperId = cocoppaMaterial.id;
                    material.wallpaperImage = cocoppaMaterial.image;
                }
                material.imageFull = cocoppaMaterial.imageFull;
                // Only entries with premium 0 are kept, so the returned list can be shorter than
                // the page. A page made up entirely of premium entries comes back empty, and
                // appendMaterials then ends paging.
                if (cocoppaMaterial.premium == 0) {
                    list.add(material);
                }
            }
            return list;
        } catch (Exception e) {
            Log.e("cocoppalist", e.toString());
            return null;
        }
    }

    /**
     * Empty list: stop paging and hide the spinner. Otherwise: append, refresh the adapter and
     * advance page. In both cases isLoading is cleared so the next scroll can request again.
     */
    private void appendMaterials(List<Material> materialList) {
        int size = materialList.size();
        if (size == 0) {
            loadingView.setVisibility(View.GONE);
            hasMore = 0;
        } else {
            materials.addAll(materialList);
            adapter.notifyDataSetChanged();
            page++;
        }
        isLoading = false;
    }

    /**
     * A response to the request already sent will still arrive. Counting it as stale makes
     * SearchReceiver drop it, and clearing isLoading lets the reset's page-1 request go out at
     * once. For example, with page 3 in flight when the sort changes, staleResponses becomes 1 and
     * the next broadcast received is dropped.
     */
    private void discardPendingPage() {
        if (isLoading) {
            staleResponses++;
            isLoading = false;
        }
    }

    /**
     * Dismisses the shared progress dialog only while it is showing; any exception from dismiss is
     * caught and printed.
     */
    private void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles each search reply broadcast. It is an inner class because it reads and updates the
     * activity's paging state.
     */
    public class SearchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops a response that belongs to a request a reset replaced; see discardPendingPage.
            if (staleResponses > 0) {
                staleResponses--;
                return;
            }
            String response = intent.getStringExtra("key_search");
            Log.d("cocoppalist", String.valueOf(response));
            List<Material> materialList = parseMaterials(response);
            // An unparsable reply ends paging in the same way an empty page does, and clears
            // isLoading directly.
            if (materialList == null) {
                loadingView.setVisibility(View.GONE);
                isLoading = false;
                hasMore = 0;
            } else {
                appendMaterials(materialList);
            }
        }

    }
    
    /**
     * Both branches show the same detail dialog layout. The dialog part is chosen by
     * material.getType(): "icon" shows the icon view, "wp" the wallpaper background view, and
     * anything else the large wallpaper image. The direct branch caches images in memory and on
     * disc; the other caches on disc only.
     */
    @SuppressLint("ValidFragment")
    @Override
    public void onMaterialClick(final Material material, View v) {
        if (isDirect) {
            BaseDialogFragment dialog = new BaseDialogFragment() {
                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    Dialog dialog = super.onCreateDialog(savedInstanceState);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    dialog.setContentView(R.layout.dialog_detail_global);

                    TextView title = (TextView) dialog.findViewById(android.support.v4.R.id.title);
                    if (material.getType().equals("icon")) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
                        .showImageOnLoading(R.drawable.icon_default).build();
                        title.setText(getString(R.string.direct_activity_title_icon));
                        dialog.findViewById(R.id.layout_icon).setVisibility(View.VISIBLE);
                        IconView iconView = (IconView) dialog.findViewById(R.id.press_icon);
                        iconView.setIconCover(R.drawable.btn_icon_press);
                        iconView.setIconImage(imageLoader, material.getImage(), options);
                    } else if (material.getType().equals("wp")) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)    
                        .cacheOnDisc(true).resetViewBeforeLoading(true)
                        .showImageOnLoading(R.drawable.wp_default).build();
                        title.setText(getString(R.string.direct_activity_title_wallpaper));
                        dialog.findViewById(R.id.layout_wp).setVisibility(View.VISIBLE);

                        ClickableImageView wallpaperView = (ClickableImageView) dialog
                                .findViewById(R.id.wallpaper_bg);
                        wallpaperView.setOnTouchListener(null);
                        imageLoader.displayImage(material.getImage(), wallpaperView, options);
                    } else {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
                                .showImageOnLoading(R.drawable.wp_default).build();
                        title.setText(getString(R.string.direct_activity_title_wallpaper));
                        dialog.findViewById(R.id.layout_wp_big).setVisibility(View.VISIBLE);

                        ClickableImageView wallpaperView = (ClickableImageView) dialog
                                .findViewById(R.id.wallpaper_image);
                        wallpaperView.setOnTouchListener(null);
                        imageLoader.displayImage(material.getImage(), wallpaperView, options);
                    }
                    dialog.findViewById(R.id.btn_cancel).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The fragment may already be detached when the button is
                                    // tapped, and dismiss would then fail.
                                    if (isAdded()) {
                                        dismiss();
                                    }
                                }
                            });
                    dialog.findViewById(R.id.btn_ok).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isAdded()) {
                                        dismiss();
                                    }
                                    // In direct mode, every confirmed wallpaper sends a
                                    // Wp/Download request with the wallpaper id, whatever the
                                    // source type.
                                    if (material.getType().equals("wp")) {
                                        Intent msg = new Intent("jp.obtenor.app.cocoppa.home.request.cocoppa_api");
                                        msg.putExtra("key_api", "Wp/Download");
                                        msg.putExtra("key_wp_id", material.getId());
                                        msg.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                                        CocoPPaListActivity.this.sendBroadcast(msg);
                                    }
                                    // For source type 12 a wallpaper is first loaded at full size
                                    // and written as a JPEG to the temp wallpaper file. Only then
                                    // is the result set and the activity finished, so the caller
                                    // can read the file. Any other case returns the image URLs
                                    // straight away.
                                    if (material.getType().equals("wp") && sourceType == 12) {
                                        progressDialog.show();
                                        loadImage(material.imageFull, new SimpleImageLoadingListener() {
                                           @Override
                                           public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                                              if (loadedImage != null) {
                                                  try {
                                                      File file = new File(
                                                              StoragePaths.getTmpWallpaperDir(), "temp_wall.pic");
                                                      FileOutputStream out = new FileOutputStream(file);
                                                      loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                                      out.close();
                                                      Intent intent = new Intent();
                                                      Bundle bundle = new Bundle();
                                                      // The caller's id extra is returned unchanged, or 0
                                                      // if it was absent.
                                                      bundle.putInt("id", getIntent().getIntExtra("id", 0));
                                                      bundle.putString("key_cocoppa_image_full", material.imageFull);
                                                      bundle.putBoolean("key_cocoppa", true);
                                                      intent.putExtras(bundle);
                                                      setResult(RESULT_OK, intent);
                                                      finish();
                                                  } catch (Exception e) {
                                                      AppLog.error("", "Error while creating temp file",
                                                              e);
                                                  } finally {
                                                      // Runs whether the file write worked or not. After
                                                      // an exception the activity stays open and nothing
                                                      // is returned.
                                                      if (progressDialog.isShowing()) {
                                                          try {
                                                              progressDialog.dismiss();
                                                          } catch (Exception e) {
                                                              e.printStackTrace();
                                                          }
                                                      }
                                                  }
                                              } else {
                                                  // A completed load with no bitmap only closes the
                                                  // progress dialog; no result is set.
                                                  dismissProgressDialog();
                                              }
                                           }

                                           @Override
                                           public void onLoadingFailed(String imageUri, View view,
                                                  FailReason failReason) {
                                              dismissProgressDialog();
                                           }
                                        });
                                    } else {
                                        // Icons, and wallpapers from sources other than 12, return
                                        // the thumbnail and full image URLs with key_cocoppa set
                                        // to true.
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("id", getIntent().getIntExtra("id", 0));
                                        bundle.putString("key_image", material.getImage());
                                        bundle.putString("key_image_full", material.imageFull);
                                        bundle.putBoolean("key_cocoppa", true);
                                        intent.putExtras(bundle);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });
                    return dialog;
                }
            };
            dialog.show(getFragmentManager(), "dialog");
        } else {
            // Applies the item here instead of returning it. Unlike the direct branch, the buttons
            // call dismiss without checking isAdded.
            BaseDialogFragment dialog = new BaseDialogFragment() {
                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    Dialog dialog = super.onCreateDialog(savedInstanceState);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    dialog.setContentView(R.layout.dialog_detail_global);

                    TextView title = (TextView) dialog.findViewById(android.support.v4.R.id.title);
                    if (material.getType().equals("icon")) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisc(true).resetViewBeforeLoading(true)
                        .showImageOnLoading(R.drawable.icon_default).build();
                        title.setText(getString(R.string.direct_activity_title_icon));
                        dialog.findViewById(R.id.layout_icon).setVisibility(View.VISIBLE);
                        IconView iconView = (IconView) dialog.findViewById(R.id.press_icon);
                        iconView.setIconCover(R.drawable.btn_icon_press);
                        iconView.setIconImage(imageLoader, material.getImage(), options);
                    } else if (material.getType().equals("wp")) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisc(true).resetViewBeforeLoading(true)
                        .showImageOnLoading(R.drawable.wp_default).build();
                        title.setText(getString(R.string.direct_activity_title_wallpaper));
                        dialog.findViewById(R.id.layout_wp).setVisibility(View.VISIBLE);

                        ClickableImageView wallpaperView = (ClickableImageView) dialog
                                .findViewById(R.id.wallpaper_bg);
                        wallpaperView.setOnTouchListener(null);
                        imageLoader.displayImage(material.getImage(), wallpaperView, options);
                    } else {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisc(true).resetViewBeforeLoading(true)
                        .showImageOnLoading(R.drawable.wp_default).build();
                        title.setText(getString(R.string.direct_activity_title_wallpaper));
                        dialog.findViewById(R.id.layout_wp_big).setVisibility(View.VISIBLE);

                        ClickableImageView wallpaperView = (ClickableImageView) dialog
                                .findViewById(R.id.wallpaper_image);
                        wallpaperView.setOnTouchListener(null);
                        imageLoader.displayImage(material.getImage(), wallpaperView, options);
                    }
                    dialog.findViewById(R.id.btn_cancel).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                    dialog.findViewById(R.id.btn_ok).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                    // Branches on the activity's itemType, not on the item's own
                                    // type; any other itemType only closes the dialog.
                                    if (itemType.equals("wp")) {
                                        progressDialog.show();
                                        // The full image is loaded only to confirm it is
                                        // available. Once it is, DirectWallpaperSettingActivity is
                                        // started with its URL and id, the shared flag is set on
                                        // the application, and a "kill" broadcast is sent.
                                        loadImage(material.imageFull, new SimpleImageLoadingListener() {
                                           @Override
                                           public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                                              if (loadedImage != null) {
                                                  try {
                                                      Intent startIntent = new Intent(CocoPPaListActivity.this, 
                                                              DirectWallpaperSettingActivity.class);
                                                      startIntent.putExtra("key_image_url", material.imageFull);
                                                      startIntent.putExtra("key_id",
                                                              material.getId());
                                                      CocoPPaListActivity.this.startActivity(startIntent);
                                                      MyApplication.getInstance().setSharedFlag(true);
                                                      Intent killIntent = new Intent("kill");
                                                      CocoPPaListActivity.this.sendBroadcast(killIntent);
                                                  } catch (Exception e) {
                                                      AppLog.error("", "Error while creating temp file",
                                                              e);
                                                  } finally {
                                                      // Closes the progress dialog whether or not starting
                                                      // the setting screen threw.
                                                      try {
                                                          progressDialog.dismiss();
                                                      } catch (Exception e) {
                                                          e.printStackTrace();
                                                      }
                                                  }
                                              }
                                           }

                                           @Override
                                           public void onLoadingFailed(String imageUri, View view,
                                                  FailReason failReason) {
                                              dismissProgressDialog();
                                           }
                                        });
                                    } else if (itemType.equals("icon")) {
                                        // Icons are saved to the theme cache and then offered for
                                        // setup; see saveIconAndShow.
                                        saveIconAndShow(material.iconImage, material.iconId);
                                    }
                                }
                            });
                    return dialog;
                }
            };
            dialog.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Inflates the sort, liked-items and filter actions handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coco_ppa_list_activity, menu);
        return true;
    }

    /**
     * All three actions end in the same reset: page 1, hasMore 1, empty list, pending response
     * discarded, then a new request. discardPendingPage must come before requestPage, or the
     * isLoading guard would block the new request.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.coco_ppa_list_activity:
                SortDialog.newInstance(sortKey, new SortDialog.OnSortListener() {
                    @Override
                    public void onSortSelected(String sort) {
                        // The spinner is shown before the reset because requestPage only forces it
                        // on when page is already 1, and it may have been hidden when the previous
                        // results ended.
                        loadingView.setVisibility(View.VISIBLE);
                        sortKey = sort;
                        page = 1;
                        hasMore = 1;
                        materials.clear();
                        adapter.notifyDataSetChanged();
                        discardPendingPage();
                        requestPage();
                    }
                }).show(getFragmentManager(), "dialog");
                break;
            case R.id.coco_ppa_list_activity_2:
                // toggles filtering by the logged-in user's liked items
                if (goodUserId >= 0) {
                    goodUserId = -1;
                    item.setIcon(R.drawable.coco_ppa_list_activity_2);
                } else {
                    goodUserId = loginUserId;
                    item.setIcon(goodUserId >= 0 ? R.drawable.coco_ppa_list_activity : R.drawable.coco_ppa_list_activity_2);
                }
                page = 1;
                hasMore = 1;
                materials.clear();
                adapter.notifyDataSetChanged();
                discardPendingPage();
                requestPage();
                // falls through to the default handling
            default:
                // For the liked-items action, handled ends up as whatever the base class returns
                // for it.
                handled = super.onOptionsItemSelected(item);
                break;
            // Reached by its item id even though it comes after default. The dialog's result
            // replaces the whole searchParams map, including any keyword requestPage added
            // earlier.
            case R.id.coco_ppa_list_activity_3:
                SearchFilterDialog.newInstance(searchParams, new SearchFilterDialog.OnSearchListener() {
                    @Override
                    public void onParamsChanged(HashMap<String, String> params) {
                        searchParams = params;
                        page = 1;
                        hasMore = 1;
                        materials.clear();
                        adapter.notifyDataSetChanged();
                        discardPendingPage();
                        requestPage();
                    }
                }).show(getFragmentManager(), "dialog");
                // The filter-tap event is sent only outside direct mode.
                if (!isDirect) {
                    AnalyticsTracker.sendCategoryEvent(this, "検索アイコンタップ");
                }
                break;
        }
        return handled;
    }

    /**
     * Saves a processed icon into the theme cache and then opens SetupIconDialog for it. The
     * progress dialog here is a local one from StoreApi, separate from the activity's
     * progressDialog field.
     */
    private void saveIconAndShow(String uri, final long iconId) {
        final ProgressDialog progressDialog = StoreApi.getInstance().createProgressDialog(this);
        progressDialog.show();
        // Each level is created with mkdir, which does not create parents, so CocoPPa, then
        // assets, then icons must be made in this order.
        String path = StoragePaths.getThemeCacheDir() + "/CocoPPa";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        path = StoragePaths.getThemeCacheDir() + "/CocoPPa/assets";
        File assets = new File(path);
        if (!assets.exists()) {
            assets.mkdir();
        }
        path = StoragePaths.getThemeCacheDir() + "/CocoPPa/assets/icons";
        File icons = new File(path);
        if (!icons.exists()) {
            icons.mkdir();
        }
        // The file is named after the icon id. For example, iconId 123 becomes
        // .../CocoPPa/assets/icons/123.png, and the dialog gets "123.png" as the asset name.
        final String savePath = StoragePaths.getThemeCacheDir() + "/CocoPPa/assets/icons/" + String.valueOf(iconId) + ".png";
        ImageLoader.getInstance().loadImage(uri,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        if (loadedImage != null) {
                            // The bitmap returned by BitmapSaver.process, not the downloaded one,
                            // is what is written as a PNG.
                            Bitmap actualImage = BitmapSaver.process(loadedImage);
                            try {
                                FileOutputStream out = new FileOutputStream(savePath);
                                actualImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();
                                // The dialog is dismissed only after the file has been written, so
                                // the setup dialog never opens before its asset exists.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                ThemeConfigMeta.AppIcon appIcon = new ThemeConfigMeta.AppIcon();
                                appIcon.asset = String.valueOf(iconId) + ".png";
                                SetupIconDialog.newInstance(appIcon, iconId).
                                    show(getFragmentManager(), "dialog");
                            } catch (IOException e) {
                                e.printStackTrace();
                                dismissProgressDialog();
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Initialises the shared ImageLoader with a default configuration, then starts an asynchronous
     * load whose result is passed to the listener.
     */
    private void loadImage(String url, SimpleImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(this);
        imageLoader.init(config);
        imageLoader.loadImage(url, listener);
    }

    
    /**
     * Receives the login state. It stores the user id and asks for a page without resetting page,
     * so it loads the next page after what is already shown.
     */
    public class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // -1 is used when key_login is absent and when reading it throws.
                loginUserId = intent.getLongExtra("key_login", -1);
            } catch (Exception e) {
                e.printStackTrace();
                loginUserId = -1;
            }
            AppLog.debug("cocoppa", String.valueOf(loginUserId));
            // Does nothing while a request is in flight, because requestPage checks isLoading.
            requestPage();
        }
    }
    private LoginReceiver loginReceiver;
    
    /**
     * Set by the package lookup in onCreate.
     */
    private String appName;
    
    /**
     * Read from key_from in onCreate; 10 enables screen analytics and 12 changes the direct
     * wallpaper result.
     */
    private int sourceType;
    /**
     * Read from key_packagename and matched against AllianceApp package rows in onCreate.
     */
    private String packageName;
}
