/*
 * Shows a paged, endlessly scrolling grid of store materials (themes, icons or wallpapers) and
 * lets the user search, sort, switch source, and open or apply an item. The launching Intent
 * carries a string map of query parameters. onCreate reads flags from that map, adds defaults,
 * builds the views and requests page 1. loadNextPage picks a fetcher from the is_cocoppa, feature
 * and item_type settings, and results come back through gsonCallback or cocoppaCallback into
 * onMaterialsLoaded, which appends to the shared materials list and advances pageNumber. The
 * isLoading and reloadPending flags make a page-1 reload requested during a fetch discard that
 * fetch's response and start again with the current params.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.obtenor.app.cocoppa.home.R;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.backup.BackupManager;
import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta;
import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.themestore.BaseStoreActivity;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.AllianceApp;
import jp.obtenor.app.cocoppa.home.themestore.api.ApiCallback;
import jp.obtenor.app.cocoppa.home.themestore.api.ApiClient;
import jp.obtenor.app.cocoppa.home.themestore.api.StoreApi;
import jp.obtenor.app.cocoppa.home.themestore.menu.FloatingActionButton;
import jp.obtenor.app.cocoppa.home.themestore.menu.FloatingActionsMenu;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaMaterial;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaMaterialList;
import jp.obtenor.app.cocoppa.home.themestore.model.Material;
import jp.obtenor.app.cocoppa.home.themestore.model.MaterialList;
import jp.obtenor.app.cocoppa.home.themestore.model.ThemeDetail;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.util.UnlockManager;

/**
 * Implements the adapter's click callback so that every tap on a grid cell is routed to
 * onMaterialClick.
 */
public class StoreListActivity extends BaseStoreActivity implements MaterialAdapter.OnMaterialClickListener {
    private StaggeredGridView gridView;
    /**
     * Next-page value reported by the last response. 0 hides the loading footer, and the scroll
     * listener only loads more while this equals 1. A page-1 reload resets it to 1.
     */
    protected int nextPage = 1;
    /**
     * 1-based page to request next. It is incremented after each successful load and reset to 1
     * whenever the list must be rebuilt from scratch.
     */
    protected int pageNumber = 1;
    /**
     * Backing list shared with the adapter. It is cleared on a page-1 reload and appended to after
     * each page arrives.
     */
    protected List<Material> materials;
    protected MaterialAdapter adapter;
    /**
     * Taken from the "item_type" param and compared against "theme", "icon" and "wp". It must be
     * present, because onCreate calls equals on it directly.
     */
    private String itemType;

    private View headerView;
    private TextView emptyText;
    /**
     * Each of these three flags is true only when its param holds the string "1": key_first,
     * is_direct and key_feature.
     */
    private boolean isFirst = false;
    private boolean isDirect = false;
    private boolean isFeature = false;
    /**
     * Defaults to -1. It is only passed on to showApplyDialog when a free item is tapped in direct
     * mode.
     */
    private int fromId = -1;
    /**
     * Query parameters sent with every fetch. The filter dialogs may replace the whole map with
     * the one they return.
     */
    protected HashMap<String, String> params;
    /**
     * When non-empty, it is also sent as the "campaign" param, and it suppresses the search
     * analytics event in onCreate.
     */
    private String campaignType;
    private boolean isCampaign = false;

    private FloatingActionsMenu fabMenu;
    private FloatingActionButton fabSearch;
    private FloatingActionButton fabSort;
    private FloatingActionButton fabSource;

    /**
     * Writes key_first and key_feature into the caller's map, so the map passed in is modified,
     * then attaches the map and fromId as extras. Because both keys are always put with non-null
     * strings, onCreate can call equals on them safely.
     */
    private static Intent buildIntent(Activity activity, String themeFirst, String themeChange, String themeCharge, HashMap<String, String> params, int fromId) {
        Intent intent = new Intent(activity, StoreListActivity.class);

        params.put("key_first", themeFirst);
        params.put("key_feature", themeCharge);
        intent.putExtra("key_map", params);
        intent.putExtra("key_from_id", fromId);
        return intent;
    }

    /**
     * Plain list with no feature or campaign. The search dialog uses it to open a fresh list with
     * new params.
     */
    public static Intent newIntent(Activity activity, HashMap<String, String> params) {
        return buildIntent(activity, "0", "0", "0", params, -1);
    }

    /**
     * Passing "1" as key_feature makes onCreate set isFeature. The feature id is read back in
     * loadNextPage, defaulting to 0 if it is absent.
     */
    public static Intent newFeatureIntent(Activity activity, HashMap<String, String> params, long featureId) {
        Intent i = buildIntent(activity, "0", "0", "1", params, -1);
        i.putExtra("key_feature_id", featureId);
        return i;
    }

    /**
     * Opens a theme list whose campaign type depends on UnlockManager.isReviewed(). Since a
     * campaign is always set here, onCreate skips the search analytics event.
     */
    public static Intent newThemeIntent(Activity activity) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("item_type", "theme");
        Intent i = buildIntent(activity, "0", "0", "0", params, -1);
        i.putExtra("key_campaign_type", (UnlockManager.isReviewed() ? "unlock_share" : "yes"));
        return i;
    }

    private LayoutInflater inflater;
    private LinearLayout footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);

        fromId = getIntent().getIntExtra("key_from_id", -1);
        // Unchecked cast of the serialized map. Every factory above stores a HashMap<String,
        // String> under this key.
        params = (HashMap<String, String>) getIntent().getSerializableExtra("key_map");
        itemType = params.get("item_type");
        isFirst = params.get("key_first").equals("1");
        // is_direct is optional and defaults to false. It is then rewritten as "0" or "1" below,
        // so later reloads always carry it.
        if (params.containsKey("is_direct")) {
            isDirect = params.get("is_direct").equals("1");
        }
        isFeature = params.get("key_feature").equals("1");

        campaignType = getIntent().getStringExtra("key_campaign_type");
        if (!TextUtils.isEmpty(campaignType)) {
            params.put("campaign", campaignType);
        }
        isCampaign = !TextUtils.isEmpty(campaignType);

        // Always overwrites any sort the caller passed, so a list starts sorted by trend. The sort
        // dialog can change it afterwards.
        params.put("sort", "trend");
        params.put("is_direct", isDirect ? "1" : "0");
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        materials = new ArrayList<Material>();

        // Cocoppa mode is captured once for the adapter. Toggling to the cocoppa source later
        // opens another list instead of changing this adapter.
        boolean isCocoppa = params.containsKey("is_cocoppa") && params.get("is_cocoppa").equals("1");
        adapter = new MaterialAdapter(StoreListActivity.this, materials, itemType, this, false, isCocoppa);
        if (isFeature) {
            AnalyticsTracker.sendScreen(this, "ストア_特集");
        }

        String subject = "";
        if ("theme".equals(itemType)) {
            subject = "テーマ検索";
        } else if ("icon".equals(itemType)) {
            subject = "アイコン検索";
        } else if ("wp".equals(itemType)) {
            subject = "壁紙検索";
        }

        // The search event is sent only for the three known item types, and only when the list was
        // opened neither in direct mode nor for a campaign.
        if (!TextUtils.isEmpty(subject) && !isDirect && !isCampaign) {
            AnalyticsTracker.sendEvent(this, "ストア検索", subject);
        }

        initViews();
        // Icon lists request 48 items per page. parseMaterials treats any cocoppa page with fewer
        // than 48 entries as the last one.
        if (itemType.equals("icon")) {
            params.put("limit", "48");
        }
        // Initial fetch. pageNumber is still 1, so loadNextPage clears the list before requesting.
        loadNextPage();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(jp.obtenor.app.ccplcommon.R.id.layout_main);
        gridView = (StaggeredGridView) findViewById(R.id.store_list);
        // Icons use the five-column grid. Every other type uses the regular grid, with a title
        // chosen by feature, theme or wallpaper mode.
        if (itemType.equals("icon")) {
            gridView = (StaggeredGridView) findViewById(R.id.store_list_5column);
            setTitleText(getString(R.string.all_icon)); // アイコン
        } else {
            gridView = (StaggeredGridView) findViewById(R.id.store_list);
            if (isFeature) {
                setTitleText(getString(R.string.theme_feature)); // 特集タイトル
            } else if (itemType.equals("theme")) {
                setTitleText(getString(isFirst ? R.string.theme_gif_first : R.string.theme_gif_change)); // テーマ
            } else if (itemType.equals("wp")) {
                setTitleText(getString(R.string.wallpaper_hd)); // 壁紙
            }
        }

        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more only when the list is non-empty, its last item is visible, the server
                // reported more pages (nextPage 1) and at least one page has loaded. For example,
                // after page 1 arrives pageNumber is 2, so reaching the bottom requests page 2.
                if (totalItemCount != 0 && (totalItemCount == (firstVisibleItem + visibleItemCount)) && StoreListActivity.this.nextPage == 1 && pageNumber > 1) {
                    loadNextPage();
                }
            }
        };
        gridView.setOnScrollListener(onScrollListener);

        // The footer holds the loading indicator. It stays visible until a response reports
        // nextPage 0 or a fetch fails.
        View v = inflater.inflate(R.layout.store_loading, null);
        headerView = inflater.inflate(R.layout.store_list_header, null);
        footerView = (LinearLayout) v.findViewById(R.id.loading);
        footerView.setVisibility(View.VISIBLE);
        gridView.addFooterView(v);
        // The header hosts the feature image and the empty-state text and icon that
        // onMaterialsLoaded fills in.
        gridView.addHeaderView(headerView);

        ClickableImageView featureImg = (ClickableImageView) headerView.findViewById(R.id.feature_image);
        // Placeholder shown until the first feature response supplies the real image URL.
        if (isFeature) {
            featureImg.setImageResource(R.drawable.loading_theme);
        }

        emptyText = (TextView) headerView.findViewById(android.support.v4.R.id.text);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        initFilterMenu();
    }

    /**
     * Each of the three buttons collapses the menu and opens a dialog seeded with the current
     * params. The dialog hands back a map that may replace this.params.
     */
    private void initFilterMenu() {
        fabMenu = (FloatingActionsMenu) findViewById(R.id.store_filter_menu);
        fabSearch = (FloatingActionButton) findViewById(R.id.store_filter_search);
        fabSource = (FloatingActionButton) findViewById(R.id.store_filter_source);
        fabSort = (FloatingActionButton) findViewById(R.id.store_filter_sort);

        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
                SearchDialog2.newInstance(params, new SearchDialog2.OnSearchListener() {

                    @Override
                    public void onSearch(HashMap<String, String> params) {
                        // In direct mode a search reloads this list in place from page 1.
                        // Otherwise it opens a new list activity, and newIntent adds key_first and
                        // key_feature to the returned map.
                        if (isDirect) {
                            pageNumber = 1;
                            StoreListActivity.this.params = params;
                            loadNextPage();
                        } else {
                            StoreListActivity.this.startActivity(StoreListActivity.newIntent(StoreListActivity.this, params));
                        }
                    }

                }).show(getFragmentManager(), "dialog");
            }
        });

        fabSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
                SortDialogFragment.newInstance(params, new SortDialogFragment.OnSortListener() {

                    @Override
                    public void onSortSelected(HashMap<String, String> params) {
                        // Sorting always reloads in place. Resetting pageNumber to 1 makes
                        // loadNextPage clear the old items, or queue a restart if a fetch is still
                        // running.
                        fabMenu.collapse();
                        pageNumber = 1;
                        StoreListActivity.this.params = params;
                        loadNextPage();
                    }

                }).show(getFragmentManager(), "dialog");
            }
        });

        fabSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
                ToggleDialogFragment.newInstance(params, new ToggleDialogFragment.OnToggleListener() {

                    @Override
                    public void onToggleChanged(HashMap<String, String> params) {
                        // Switching to the cocoppa source hands off to openStoreList. Any other
                        // source reloads this list with the new params.
                        if (params.containsKey("is_cocoppa") && params.get("is_cocoppa").equals("1")) {
                            openStoreList(params);
                        } else {
                            pageNumber = 1;
                            StoreListActivity.this.params = params;
                            loadNextPage();
                        }
                    }

                }).show(getFragmentManager(), "dialog");
            }
        });

        // Feature lists offer no search, sort or source filters.
        if (isFeature) {
            fabMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * isLoading prevents overlapping fetches. reloadPending records that a page-1 reload was
     * requested while a fetch was still in flight.
     */
    private boolean isLoading = false;
    private boolean reloadPending = false;

    /**
     * Every callback calls this first. If a reload was queued, it drops the pending response and
     * refetches with the current params and pageNumber, returning true so the caller ignores the
     * response. isLoading must be cleared before loadNextPage, otherwise that call would only
     * queue another reload. Example: page 3 is in flight when the user sorts, so pageNumber
     * becomes 1 and reloadPending is set. The page-3 response is discarded and page 1 is fetched
     * with the new sort.
     */
    private boolean restartIfReloadPending() {
        if (!reloadPending) {
            return false;
        }
        reloadPending = false;
        isLoading = false;
        loadNextPage();
        return true;
    }

    /**
     * Appends the page to the shared list, updates paging and the empty state, shows the feature
     * header on page 1, then frees the loader.
     */
    private void onMaterialsLoaded(MaterialList materialList) {
        materials.addAll(materialList.getList());
        adapter.notifyDataSetChanged();

        // A response reporting 0 hides the footer. Since onScroll needs nextPage 1, no further
        // pages are requested.
        nextPage = materialList.nextpage;
        if (nextPage == 0) {
            footerView.setVisibility(View.GONE);
        }

        // The empty state appears only when page 1 yielded nothing and the list is not a feature.
        // A favourites list (is_like "1") shows the heart icon and the wish-list message. Any
        // other list shows the generic text with no icon.
        if (pageNumber == 1 && materials.size() == 0 && !isFeature) { // データなし
            emptyText.setVisibility(View.VISIBLE);
            ClickableImageView view = (ClickableImageView) headerView.findViewById(R.id.empty_icon);
            if (params.containsKey("is_like") && params.get("is_like").equals("1")) { // お気に入り
                view.setOnTouchListener(null);
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.store_no_heart);
                emptyText.setText(getString(R.string.store_wish_no_item)); 
            } else {
                view.setVisibility(View.GONE);
                emptyText.setText(getString(R.string.nothing)); 
            }
        } else {
            emptyText.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
        gridView.invalidate();

        // The feature image is shown only for a first page whose response carries one. Memory
        // caching is disabled for this large header image.
        if (pageNumber == 1 && !TextUtils.isEmpty(materialList.featureImage)) {
            ClickableImageView featureImg = (ClickableImageView) headerView.findViewById(R.id.feature_image);
            featureImg.setVisibility(View.VISIBLE);
            featureImg.setOnTouchListener(null);

            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_theme).cacheInMemory(false).build();
            imageLoader.displayImage(materialList.featureImage, featureImg, defaultOptions);
            headerView.scrollTo(0, 0);
        }
        // Advancing the page and clearing isLoading happen last, so the scroll listener cannot
        // request the next page before this one is in the list.
        pageNumber++;
        isLoading = false;
    }

    @Override
    public void onMaterialClick(final Material material, View v) {
        // Materials are handled in this order: cocoppa items first, then direct mode, then a
        // theme's detail (first-theme mode and the other theme lists, such as a feature).
        if (params.containsKey("is_cocoppa") && params.get("is_cocoppa").equals("1")) {
            showItemDialog(params, material);
        } else if (isFirst || isDirect || "theme".equals(itemType)) {
            // In direct mode a premium item only binds the billing service when none is bound yet,
            // and reports connection error 8 if it disconnects. A free item goes straight to the
            // apply dialog with fromId.
            if (isDirect) {
                if (material.premium == 1) {
                    new Object() {};
                    if (billingService == null) {
                        bindBillingService(new StoreActionListener() {

                            @Override
                            public void onDisconnected() {
                                StoreListActivity.this.showConnectionError(8);
                            }

                            @Override
                            public void onConnected() {
                            }
                        });
                    }
                } else {
                    showApplyDialog(material, null, fromId);
                }
            } else {
                // A theme's detail: fetched and shown as a preview dialog with an install button.
                StoreApi.getInstance().fetchThemeDetail(StoreListActivity.this, material.getId(), new ApiCallback() {

                    @SuppressLint("ValidFragment")
                    @Override
                    public void onSuccess(Object response) {
                        // The detail endpoint returns a JSON string, parsed here into ThemeDetail
                        // for the preview dialog.
                        final ThemeDetail detail = new Gson().fromJson((String) response, ThemeDetail.class);

                        // The dialog's content is built in onCreateDialog: two preview images from
                        // the detail and an install button that downloads and applies the theme.
                        new BaseDialogFragment() {
                            @Override
                            public Dialog onCreateDialog(Bundle savedInstanceState) {
                                Dialog dialog = super.onCreateDialog(savedInstanceState);
                                dialog.setContentView(R.layout.store_theme_detail);

                                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).showImageOnLoading(R.drawable.placeholder).build();

                                ImageLoader imageLoader = ImageLoader.getInstance();
                                ((ClickableImageView) dialog.findViewById(R.id.preview_image1)).setImage(imageLoader, detail.image, options);
                                ((ClickableImageView) dialog.findViewById(R.id.preview_image2)).setImage(imageLoader, detail.secondImage, options);

                                dialog.findViewById(R.id.install_button).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        StoreApi.getInstance().downloadTheme(StoreListActivity.this, material.getId(), null, new ApiCallback() {

                                            @Override
                                            public void onSuccess(Object response) {
                                                // After the download, the theme's config.json is
                                                // expected under the theme cache directory, in a
                                                // folder named by the detail's id.
                                                final String path = StoragePaths.getThemeCacheDir() + "/" + detail.id
                                                        + "/config.json";
                                                try {
                                                    final File configJsonFile = new File(path);
                                                    // If config.json is missing, nothing happens and the
                                                    // dialog stays open. Otherwise the theme is applied
                                                    // and the dialog's host activity is finished.
                                                    if (configJsonFile.exists()) {
                                                        FileReader fileReader = new FileReader(configJsonFile);
                                                        Gson gson = new Gson();
                                                        final ThemeConfigMeta configMeta = gson.fromJson(fileReader, ThemeConfigMeta.class);
                                                        // The reader is closed only after a successful
                                                        // parse. Read or parse I/O errors are logged and
                                                        // leave the dialog open.
                                                        fileReader.close();
                                                        BackupManager.applyTheme(StoreListActivity.this, String.valueOf(detail.id), configMeta);
                                                        getActivity().finish();
                                                    }
                                                } catch (FileNotFoundException e1) {
                                                    AppLog.error("CCPL", "", e1);
                                                } catch (IOException e) {
                                                    AppLog.error("CCPL", "", e);
                                                }
                                            }

                                            @Override
                                            public void onFailure(int errorCode) {
                                                // Error code 10 sends the user to log in. Every
                                                // other code shows the generic connection error.
                                                if (errorCode == 10) {
                                                    StoreListActivity.this.requestLogin();
                                                } else {
                                                    StoreListActivity.this.showConnectionError(errorCode);
                                                }
                                            }
                                        });
                                    }
                                });
                                return dialog;
                            }
                        }.show(getFragmentManager(), "dialog");
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        StoreListActivity.this.showConnectionError(errorCode);
                    }
                });
            }
        } else {
            // Materials that are neither cocoppa items, direct-mode items nor themes just get the
            // click animation.
            animateMaterialClick(material, v);
        }
    }

    protected void loadNextPage() {
        // A page-1 request made while a fetch is running cannot start now. It is queued, and
        // restartIfReloadPending runs it when that fetch's callback arrives.
        if (isLoading && pageNumber == 1) {
            reloadPending = true;
        }
        if (!isLoading) {
            // Page 1 means rebuilding the list: old items are cleared, nextPage is reset to 1 so
            // scrolling can load more, and any previous empty state is hidden.
            if (pageNumber == 1) {
                materials.clear();
                nextPage = 1;
                if (headerView != null) {
                    headerView.findViewById(android.support.v4.R.id.text).setVisibility(View.GONE);
                    headerView.findViewById(R.id.empty_icon).setVisibility(View.GONE);
                }

                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            footerView.setVisibility(View.VISIBLE);
            // isLoading is set before the request is issued, so scroll events arriving meanwhile
            // cannot start a second fetch.
            isLoading = true;
            String key1 = params.get("color_id");
            String key2 = params.get("style_id");

            // Dispatch order: the cocoppa source by item type through cocoppaCallback, then a
            // feature by id, then icons, then wallpapers, the last two through gsonCallback.
            if (params.containsKey("is_cocoppa") && params.get("is_cocoppa").equals("1")) {
                if (itemType.equals("theme")) {
                    ApiClient.getInstance().fetchCocoppaThemes(params, pageNumber, cocoppaCallback);
                } else if (itemType.equals("wp")) {
                    ApiClient.getInstance().fetchCocoppaWallpapers(params, pageNumber, cocoppaCallback);
                } else if (itemType.equals("icon")) {
                    ApiClient.getInstance().fetchCocoppaIcons(params, pageNumber, cocoppaCallback);
                }
            } else if (isFeature) {
                long featureId = getIntent().getLongExtra("key_feature_id", 0);
                StoreApi.getInstance().fetchFeature(this, featureId, pageNumber, gsonCallback);
            } else if (itemType.equals("icon")) { // アイコン
                // app_id must parse as a decimal integer. The first AllianceApp with a matching
                // appId supplies app_action, and no match leaves app_action unchanged.
                if (params.containsKey("app_id")) {

                    for (AllianceApp app : AllianceApp.values()) {
                        if (Integer.parseInt(params.get("app_id")) == app.appId) {
                            params.put("app_action", app.appAction);
                            break;
                        }
                    }
                } else {
                    // Without app_id, app_action is sent as an empty string unless a value is
                    // already present.
                    if (!params.containsKey("app_action")) {
                        params.put("app_action", "");
                    }
                }

                StoreApi.getInstance().fetchIconList(this, params, pageNumber, gsonCallback);
            } else if (itemType.equals("wp")) {
                StoreApi.getInstance().fetchWallpaperList(this, params, pageNumber, gsonCallback);
            }
        }
    }

    /**
     * Handles store responses: the JSON string is parsed into a MaterialList and passed on. A
     * parse failure reports error 3 and any later failure reports error 11, and both clear
     * isLoading so the next request can start.
     */
    private ApiCallback gsonCallback = new ApiCallback() {
        @Override
        public void onSuccess(Object response) {
            if (restartIfReloadPending()) {
                return;
            }
            try {
                MaterialList materialList;
                Gson gson = new Gson();
                try {
                    materialList = gson.fromJson((String) response, MaterialList.class);
                } catch (Exception e) {
                    isLoading = false;
                    showConnectionError(3);
                    return;
                }
                

                onMaterialsLoaded(materialList);
            } catch (Exception e) {
                e.printStackTrace();
                isLoading = false;
                showConnectionError(11);
            }
        }

        @Override
        public void onFailure(int errorCode) {
            // On failure the footer is hidden so the spinner does not hang, and the server's code
            // is shown.
            if (restartIfReloadPending()) {
                return;
            }
            isLoading = false;
            try {
                footerView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showConnectionError(errorCode);
        }
    };

    /**
     * Handles cocoppa responses, which come in a different shape. parseMaterials runs before
     * nextpage is copied, because it sets nextPage to 0 for a short page.
     */
    private ApiCallback cocoppaCallback = new ApiCallback() {
        @Override
        public void onSuccess(Object response) {
            if (restartIfReloadPending()) {
                return;
            }
            try {
                MaterialList materialList = new MaterialList();
                List<Material> materials = parseMaterials((String) response);
                if (itemType.equals("theme")) {
                    materialList.themes = materials;
                } else if (itemType.equals("wp")) {
                    materialList.wallpapers = materials;
                } else {
                    materialList.icons = materials;
                }
                materialList.nextpage = nextPage;
                onMaterialsLoaded(materialList);
            } catch (Exception e) {
                isLoading = false;
                showConnectionError(11);
            }
        }

        @Override
        public void onFailure(int errorCode) {
            if (restartIfReloadPending()) {
                return;
            }
            isLoading = false;
            try {
                footerView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showConnectionError(errorCode);
        }
    };

    /**
     * Returns null for an empty response, a missing list or any parse error. The response is a
     * JSON object whose "result" field holds the text of a second JSON document, which Gson parses
     * into the item list.
     */
    private List<Material> parseMaterials(String response) {
        List<Material> materials = null;
        if (TextUtils.isEmpty(response)) {
            materials = null;
        } else {
            try {
                AppLog.debug("cocoppa", response);
                org.json.JSONObject object = new org.json.JSONObject(response);
                String result = object.getString("result");

                Gson gson = new Gson();
                CocoPPaMaterialList materialList = gson.fromJson(result, CocoPPaMaterialList.class);
                List<CocoPPaMaterial> list = materialList.list;
                if (list == null) {
                    materials = null;
                } else {
                    // A page with fewer than 48 raw entries is treated as the last one. The count
                    // is taken before premium entries are dropped, so 30 entries with 5 premium
                    // show 25 items and set nextPage to 0.
                    if (list.size() < 48) {
                        nextPage = 0;
                    }

                    materials = new ArrayList<Material>();
                    for (int i = 0; i < list.size(); i++) {
                        CocoPPaMaterial cocoppa = list.get(i);

                        Material material = new Material();
                        // Copies the id and image into the fields for the current item type.
                        // imageFull is copied for every type.
                        if (itemType.equals("icon")) {
                            material.iconId = cocoppa.id;
                            material.iconImage = cocoppa.image;
                        } else if (itemType.equals("wp")) {
                            material.wallpaperId = cocoppa.id;
                            material.wallpaperImage = cocoppa.image;
                        } else if (itemType.equals("theme")) {
                            material.themeId = cocoppa.id;
                            material.themeImage = cocoppa.image;
                        }

                        material.imageFull = cocoppa.imageFull;
                        // Only entries with premium 0 are kept, so cocoppa lists never show
                        // premium items.
                        if (cocoppa.premium == 0) {
                            materials.add(material);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("cocoppalist", e.toString());
                materials = null;
            }
        }

        return materials;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears any inflated items so this activity shows no options menu.
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.store_filter_search:
             break;
        case R.id.store_filter_sort:
             break;
        case R.id.coco_ppa_list_activity_3:
             break;
        default:
             return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A purchase completed elsewhere leaves this flag set. It is reset once here, and the grid
        // is redrawn so the item states update.
        if (ThemerPrefs.isBuyDone()) {
            ThemerPrefs.setBuyDone(false);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
