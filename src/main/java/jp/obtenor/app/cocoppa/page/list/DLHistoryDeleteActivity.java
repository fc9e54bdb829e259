/*
 * Shows a user's download history of one item type in a staggered grid that is already in select
 * mode, and sends the chosen ids to the server for removal. onCreate reads the type and user id
 * from the launching intent and calls loadItems, which starts a search task for a page of 24.
 * postSuccessExecute parses each reply and hands it to applyResult, which builds or extends the
 * adapter. Reaching the end of the grid calls onShowLastItem, which fetches further pages.
 * Pressing delete joins the selected items' ids with commas, runs DownloadDeleteTask, sets
 * RESULT_OK and finishes, so the fragment that launched it with request code 123 reloads.
 */
package jp.obtenor.app.cocoppa.page.list;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.network.request.IconSearchTask;
import jp.obtenor.app.cocoppa.network.request.WpSearchTask;
import jp.obtenor.app.cocoppa.network.request.SearchRequest;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItemList;
import jp.obtenor.app.cocoppa.page.folder.adapter.BaseSelectAdapter;
import jp.obtenor.app.cocoppa.page.folder.adapter.ItemSelectFolderAdapter;

public class DLHistoryDeleteActivity extends BaseActivity implements View.OnClickListener, BaseNavigationFragment.ReloadListener,
        ApiTask.ApiCallback, BaseSelectAdapter.EventListener {
    /**
     * Item kind taken from the intent, "icon", "wp" or "hs"; it picks the search endpoint, the
     * column count and the delete call.
     */
    private String type = "";
    /**
     * One-based page counter; every search asks for 24 items per page, and the paging checks below
     * multiply by the same 24.
     */
    private int page = 1;
    private StaggeredGridView gridView;
    private ItemSelectFolderAdapter adapter;
    private ArrayList<SearchItem[]> loadedItems;
    private View headerView;
    private LinearLayout headerLayout;
    private LinearLayout mEditBar;
    private SearchItemList searchItemList;
    private Button selectAllButton;
    private Button deleteButton;
    private long mUserId;
    private long iconUserId;
    private long wpUserId;
    private View loadingFooter;
    /**
     * Total hits reported by the server; it is compared with page * 24 to decide whether more
     * pages remain.
     */
    private int itemCount;
    private int itemLineCount;
    private String searchScope = "all";
    /**
     * When true, loadItems uses Hs/Search2 with separate icon and wallpaper user ids and switches
     * type to "hs"; it starts false.
     */
    private Boolean useHsSearch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_detail);
        // The default result is cancel, so leaving by Up or menu item 1 reports RESULT_CANCELED;
        // only the delete path sets RESULT_OK.
        setResult(RESULT_CANCELED);
        final ActionBar bar = getActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(getString(R.string.dlhistory_delete_activity));
        Intent intent = getIntent();
        if (intent != null) {
            // These keys match the extras MypageDownloadFragment puts on the intent; the user id
            // defaults to 0 when absent.
            type = intent.getStringExtra("_args_type_");
            mUserId = intent.getLongExtra("__args_user_id__", 0);
        }
        gridView = (StaggeredGridView) findViewById(R.id.grid_view);
        LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // ヘッダー
        headerView = mInflater.inflate(R.layout.header_item_list, null);
        // フッター
        LinearLayout adFooterView = (LinearLayout) mInflater.inflate(R.layout.ad_layout, null);
        // ヘッダー設定
        gridView.addHeaderView(headerView);
        mEditBar = (LinearLayout) findViewById(R.id.edit_bar);
        mEditBar.setVisibility(View.GONE);
        selectAllButton = (Button) findViewById(R.id.select_all_button);
        selectAllButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        // Delete stays disabled until onSelect reports a positive count.
        deleteButton.setEnabled(false);
        new ArrayList<SearchItem[]>();
        headerLayout = (LinearLayout) headerView.findViewById(R.id.layout_count_header);
        headerLayout.setVisibility(View.GONE);
        // The loading footer is added before the ad footer so that it can be removed alone once
        // the last page has arrived.
        loadingFooter = mInflater.inflate(R.layout.common_footer, null);
        gridView.addFooterView(loadingFooter);
        gridView.addFooterView(adFooterView);
        if (adapter != null) {
            gridView.setAdapter(adapter);
            if (itemCount <= page * 24) {
                gridView.removeFooterView(loadingFooter);
            }
        }
        Logger.logError("-----mType:" + type);
        if (mEditBar.getVisibility() == View.VISIBLE && adapter != null) {
            adapter.setEditMode(false);
            mEditBar.setVisibility(View.GONE);
        }
        // ヘッダーの検索結果数
        ViewHelpers.setOptionalText(headerView, null);
        // タイプをセット（壁紙、ホームスクリーン、アイコン）
        if (type.equals("icon")) {
            itemLineCount = MyApplication.getLayoutType("icon");
        } else if (type.equals("wp")) {
            itemLineCount = MyApplication.getLayoutType("wp");
        } else if (type.equals("hs")) {
            itemLineCount = MyApplication.getLayoutType("hs");
        }
        // The first fetch always starts from page 1 with the launch flag set.
        page = 1;
        loadItems(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored layout type on each resume; any type other than "icon", including
        // "hs", takes the "wp" setting.
        if (type.equals("icon")) {
            itemLineCount = MyApplication.getLayoutType("icon");
        } else {
            itemLineCount = MyApplication.getLayoutType("wp");
        }
    }

    /**
     * Starts one asynchronous search for the current page; the reply comes back through
     * postSuccessExecute with the endpoint name chosen here. The launch flag is passed to the task
     * unchanged.
     */
    private void loadItems(Boolean launch) {
        if (useHsSearch) {
            if (type.equals("icon")) {
                iconUserId = mUserId;
            } else if (type.equals("wp")) {
                wpUserId = mUserId;
            }
            // Setting type to "hs" makes later column counts and item tagging follow home screens.
            type = "hs";
            SearchRequest search = new SearchRequest(this, this, launch, "Hs/Search2", iconUserId, wpUserId, page, 24);
            search.excute();
        } else {
            ItemParams params = new ItemParams();
            // The user id goes into the parameters as the download user filter.
            params.setDownloadUserId(mUserId);
            searchScope = "all";
            if (type.equals("icon")) {
                IconSearchTask search = new IconSearchTask(this, this, launch, "Icon/Search", params, searchScope, 0, page, 24, "", null);
                search.excute();
            } else if (type.equals("wp")) {
                WpSearchTask search = new WpSearchTask(this, this, launch, "Wp/Search", params, searchScope, 0, page, 24, "");
                search.excute();
            } else if (type.equals("hs")) {
                SearchRequest search = new SearchRequest(this, this, launch, "Hs/Search", "download", mUserId, page, 24);
                search.excute();
            }
        }
    }

    /**
     * Runs for every finished task of this activity; the endpoint name decides whether the reply
     * is a search page or a delete confirmation.
     */
    @Override
    public void postSuccessExecute(String result, String mApiUrl) {
        Logger.logError(result);
        // カラム設定
        if (type.equals("icon")) {
            // Icons use four columns; wallpapers and home screens use three.
            gridView.setColumnCount(4);
        }else{
            gridView.setColumnCount(3);
        }
        if (mApiUrl.equals("Icon/Search") || mApiUrl.equals("Wp/Search") || mApiUrl.equals("Hs/Search")
                || mApiUrl.equals("Hs/Search2")) {
            Logger.logError(mApiUrl);
            Gson gson = new Gson();
            // The string returned by JsonUtil.getResult is what Gson maps into a SearchItemList.
            applyResult(gson.fromJson(JsonUtil.getResult(result), SearchItemList.class));
        }
        // ダウンロード履歴をサーバー側でも削除しているので、表示履歴分の再読み込み
        if (mApiUrl.equals("Icon/DownloadDelete")) {
            // Resetting to page 1 makes applyResult rebuild the list instead of appending to it.
            page = 1;
            loadItems(true);
        }
    }

    /**
     * Merges one search page into the grid. Page 1, or a page value of 0 from the server, replaces
     * the list and adapter and turns on select mode; later pages append in place. Example with
     * count 50: page 2 covers 48 and keeps the loading footer, page 3 covers 72 >= 50 and removes
     * it.
     */
    private void applyResult(SearchItemList res) {
        // 各アイテムにタイプを設定
        for (int i = 0; i < res.list.size(); i++) {
            res.list.get(i).setType(type);
        }
        // 初回時の件数0表示
        if (page == 1 && res.list.size() == 0) {
            ViewHelpers.setOptionalText(headerView, getString(R.string.no_data));
        }
        // The page number the server reports overrides the local counter, and 0 is treated as page
        // 1.
        page = res.page;
        itemCount = res.count;
        if (page == 0) {
            page = 1;
        }
        if (page == 1) {
            loadedItems = new ArrayList<SearchItem[]>();
        }
        if (page == 1) {
            searchItemList = res;
            adapter = new ItemSelectFolderAdapter(this,false, searchItemList.list, this);
            adapter.setMaxSize(Integer.MAX_VALUE);
            gridView.setAdapter(adapter);
            // Select mode and the edit bar turn on as soon as the first page arrives.
            adapter.setEditMode(true);
            mEditBar.setVisibility(View.VISIBLE);
        } else if (page > 1) {
            searchItemList.count = res.count;
            searchItemList.page = res.page;
            // Later pages are appended to searchItemList.list, the list that was handed to the
            // adapter at page 1, and the adapter is then notified.
            searchItemList.list.addAll(res.list);
            adapter.notifyDataSetChanged();
        }
        if (itemCount <= page * 24) {
            gridView.removeFooterView(loadingFooter);
        }
    }

    /*
     * header
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 二重にメニューを表示しない
        menu.clear();
        MenuItem menuItem = menu.add(0, 1, 0, getString(R.string.enter_edit_mode_select));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        // Up and menu item 1 both close the screen without deleting anything, so the result stays
        // RESULT_CANCELED.
        case 1:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /*
     * Scroll
     */
    @Override
    public void onShowLastItem() {
        // Requests another page only while the count exceeds what loaded pages cover: a count of
        // 30 at page 1 (24) loads page 2, then 48 >= 30 stops.
        if (itemCount > page * 24) {
            page++;
            loadItems(false);
        }
    }

    /*
     * select event------------------------------------------------------------------------------------ -------------
     */
    @Override
    public void onSelectOver() {
    }

    @Override
    public void onClickItem(String type,long itemId, String createdAt, int position) {
    }

    @Override
    public void onSelect(int n) {
        // Any positive n enables delete, and zero disables it again.
        deleteButton.setEnabled(n > 0);
    }

    @Override
    public void onChangeArray(Boolean edit, String type, long itemId) {
    }

    @Override
    public void onClick(View v) {
        if (v == selectAllButton) {
            adapter.checkAll();
        } else if (v == deleteButton) {
            if (itemCount > 0) {
                if (mEditBar.getVisibility() == View.VISIBLE) {
                    StringBuffer ids = new StringBuffer();
                    // mEditArray holds selected positions as strings; each is parsed back into an
                    // index into searchItemList.list to get that item's id. Positions "0" and "3"
                    // with ids 101 and 205 build "101,205," and the trailing comma is then
                    // dropped.
                    for (String i : adapter.mEditArray) {
                        int index = Integer.valueOf(i);
                        ids.append((long) searchItemList.list.get(index).getId());
                        ids.append(",");
                    }
                    ids.deleteCharAt(ids.length() - 1);
                    final String iconIds = ids.toString();
                    final String apiName = "Icon/DownloadDelete";
                    // The endpoint name is Icon/DownloadDelete for every type; DownloadDeleteTask
                    // chooses the icon, wallpaper or home screen delete call from type.
                    DownloadDeleteTask task = new DownloadDeleteTask(this, this, apiName, type, iconIds, true);
                    task.excute();
                    // RESULT_OK tells the launching fragment to reload; the activity finishes
                    // without waiting for the delete to complete.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    @Override
    public void onReloadBtnClick(String apiUrl) {
        // Retries with the launch flag set, using whatever page the counter currently holds.
        loadItems(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
