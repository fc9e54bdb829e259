/*
 * Pages through icon or wallpaper results from one of six search API paths, 100 items per page,
 * shown in a staggered grid. The path from the arguments sets the item type, the column count from
 * MyApplication.getLayoutType, which grid is used, and which task class loadData builds. Responses
 * arrive in postSuccessExecute and go to addItems, which pads the last row, builds the rows,
 * creates the adapter on page 1 or appends on later pages, and then advances page. onShowLastItem
 * requests the next page while fewer than totalCount items have been requested. For the two legend
 * paths, a radio group switches between icons and wallpapers and restarts at page 1.
 */
package jp.obtenor.app.cocoppa.search;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItemList;
import jp.obtenor.app.cocoppa.page.folder.adapter.BaseSelectAdapter;
import jp.obtenor.app.cocoppa.page.folder.adapter.ItemSelectFolderAdapter;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.search.request.IconAttentionSearchTask;
import jp.obtenor.app.cocoppa.search.request.IconFutureSearchTask;
import jp.obtenor.app.cocoppa.search.request.IconLegendSearchTask;
import jp.obtenor.app.cocoppa.search.request.WpAttentionSearchTask;
import jp.obtenor.app.cocoppa.search.request.WpFutureSearchTask;
import jp.obtenor.app.cocoppa.search.request.WpLegendSearchTask;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;

public class SearchResultFragment extends BaseNavigationFragment implements
        RadioGroup.OnCheckedChangeListener, BaseNavigationFragment.ReloadListener,
        ApiTask.ApiCallback, BaseSelectAdapter.EventListener {
    private StaggeredGridView gridView;

    private View rootView;
    private View footerView;

    private RadioGroup sourceGroup;
    private RadioButton iconRadio, wpRadio;

    /**
     * Holds every loaded item; page 1 sets it and later pages append their items to its list.
     */
    private SearchItemList searchItems;
    /**
     * Items grouped into arrays of spanCount; rebuilt whenever page 1 is loaded.
     */
    private ArrayList<SearchItem[]> itemRows;
    private ItemSelectFolderAdapter adapter;

    private String apiPath;
    private String title;
    private long attentionId;
    private String itemType;

    /**
     * The next page to request, starting at 1 and raised by one after each successful addItems.
     */
    private int page = 1;
    private int totalCount;
    private int spanCount;

    /**
     * When true, the next onCheckedChanged reloads for the checked button; when false, that call
     * is swallowed and the flag is set back to true.
     */
    private Boolean suppressCheckChange = true;

    /**
     * Forces the refresh argument of the next task to true, even for pages after the first;
     * loadData clears it.
     */
    private boolean forceRefresh = false;

    /** True while a page request is waiting for its response. */
    private boolean loading = false;

    public static final SearchResultFragment newInstance(String apiPath, String title,
            long attentionId) {
        final Bundle args = new Bundle();
        args.putString("_args_api_", apiPath);
        args.putString("_args_title_", title);
        args.putLong("_args_attention_id_", attentionId);
        final SearchResultFragment f = new SearchResultFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        Bundle b = getArguments();
        if (b != null) {
            apiPath = b.getString("_args_api_");
            title = b.getString("_args_title_");
            // -1 is used when no attention id was passed.
            attentionId = b.getLong("_args_attention_id_", -1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        setUpActionBar(title, true);
        View view = inflater.inflate(R.layout.fragment_itemlist_layout3, null);
        rootView = view;

        // Each of the six paths maps to an item type, and the column count is read for that type.
        if (apiPath.equals("Icon/FutureSearch")) {
            itemType = "icon";
            spanCount = MyApplication.getLayoutType("icon");
        } else if (apiPath.equals("Wp/FutureSearch")) {
            itemType = "wp";
            spanCount = MyApplication.getLayoutType("wp");
        } else if (apiPath.equals("Content/AttentionIconSearch")) {
            itemType = "icon";
            spanCount = MyApplication.getLayoutType("icon");
        } else if (apiPath.equals("Content/AttentionWpSearch")) {
            itemType = "wp";
            spanCount = MyApplication.getLayoutType("wp");
        } else if (apiPath.equals("Content/LegendIconSearch")) {
            itemType = "icon";
            spanCount = MyApplication.getLayoutType("icon");
        } else if (apiPath.equals("Content/LegendWpSearch")) {
            itemType = "wp";
            spanCount = MyApplication.getLayoutType("wp");
        }
        // Icon results use irg_iconlist and hide the wallpaper grid; wallpaper results use
        // srg_wplist as it is.
        if (itemType.equals("icon")) {
            gridView = (StaggeredGridView) view.findViewById(R.id.irg_iconlist);
            gridView.setVisibility(View.VISIBLE);
            StaggeredGridView wpGridView = (StaggeredGridView) view
                    .findViewById(R.id.srg_wplist);
            wpGridView.setVisibility(View.GONE);
            AppPrefs.trackPageView("pv_search_legend_icon");
        } else {
            gridView = (StaggeredGridView) view.findViewById(R.id.srg_wplist);
            AppPrefs.trackPageView("pv_search_legend_wp");
        }

        // Only the legend paths show the icon/wallpaper switch; the third radio button is hidden.
        if (apiPath.equals("Content/LegendIconSearch")
                || apiPath.equals("Content/LegendWpSearch")) {
            sourceGroup = (RadioGroup) view.findViewById(R.id.irf_sourcegroup);
            sourceGroup.setOnCheckedChangeListener(this);
            sourceGroup.setVisibility(View.VISIBLE);
            iconRadio = (RadioButton) view.findViewById(R.id.irf_iconradio);
            wpRadio = (RadioButton) view.findViewById(R.id.irf_wpradio);

            RadioButton select = (RadioButton) view.findViewById(R.id.irf_selectradio);
            select.setVisibility(View.GONE);
            // The flag is cleared just before setChecked, so the listener call this triggers is
            // swallowed instead of starting a load; the first load happens in onActivityCreated.
            suppressCheckChange = false;
            if (apiPath.equals("Content/LegendIconSearch")) {
                iconRadio.setChecked(true);
            } else {
                wpRadio.setChecked(true);
            }
        }

        // A spacer header and a loading footer are added; the footer is removed once every page is
        // loaded.
        View header = inflater.inflate(R.layout.view_emptyspace_header3, null);
        gridView.addHeaderView(header);
        footerView = inflater.inflate(R.layout.loading_item, null);
        gridView.addFooterView(footerView);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An existing adapter means the fragment is returning with its data, so a new adapter is
        // built over the loaded items and no request is made. Example: with page 3 (200 requested)
        // and totalCount 180, 200 >= 180, so the footer is removed.
        if (adapter != null) {
            suppressCheckChange = false;
        }
        if (adapter != null) {
            adapter = null;
            adapter = new ItemSelectFolderAdapter(getActivity(), false,
                    searchItems.list, this);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if ((page - 1) * 100 >= totalCount) {
                gridView.removeFooterView(footerView);
            }
        } else {
            loadData();
        }
    }

    private void loadData() {
        Logger.logError("runTask", apiPath, page);
        if (apiPath.equals("Icon/FutureSearch")) {
            // Each task asks for 100 items on the current page; the refresh flag is true for page
            // 1 or after the reload button.
            new IconFutureSearchTask(getActivity(), this, apiPath, (page == 1 || forceRefresh),
                    page, 100).excute();
        } else if (apiPath.equals("Wp/FutureSearch")) {
            new WpFutureSearchTask(getActivity(), this, apiPath, (page == 1 || forceRefresh),
                    page, 100).excute();
        } else if (apiPath.equals("Content/AttentionIconSearch")) {
            new IconAttentionSearchTask(getActivity(), this, apiPath, (page == 1 || forceRefresh),
                    attentionId, page, 100).excute();

        } else if (apiPath.equals("Content/AttentionWpSearch")) {
            new WpAttentionSearchTask(getActivity(), this, apiPath, (page == 1 || forceRefresh),
                    attentionId, page, 100).excute();
        } else if (apiPath.equals("Content/LegendIconSearch")) {
            new IconLegendSearchTask(getActivity(), this, apiPath, (page == 1 || forceRefresh),
                    page, 100).excute();
        } else if (apiPath.equals("Content/LegendWpSearch")) {
            new WpLegendSearchTask(getActivity(), this, apiPath, (page == 1 || forceRefresh),
                    page, 100).excute();
        }
        // loading is set only after the task has been started, and is cleared when a response for
        // this path arrives.
        forceRefresh = false;
        loading = true;

    }

    @Override
    public void postSuccessExecute(final String result, final String apiPath) {
        // A response for a type that is no longer selected is dropped.
        if (!apiPath.equals(this.apiPath)) {
            return;
        }
        loading = false;

        if (!isAdded()) {
            return;
        }

        SearchItemList list = new Gson().fromJson(JsonUtil.getResult(result),
                SearchItemList.class);

        addItems(list);

        // page is 2 here only right after the first page was added, and that is when the grid's
        // columns are set: 4 for icons, 3 for wallpapers.
        if (page == 2) {
            if (itemType.equals("icon")) {
                gridView.setColumnCount(4);
            } else {
                gridView.setColumnCount(3);
            }
            adapter.notifyDataSetChanged();
            gridView.invalidate();
        }
    }

    @Override
    public void postFailedExcute(final String result, final String apiPath, final int status) {
        // A failed page may be requested again by scrolling to the end.
        if (apiPath.equals(this.apiPath)) {
            loading = false;
        }
        super.postFailedExcute(result, apiPath, status);
    }

    private void addItems(final SearchItemList items) {
        final int size = items.list.size();
        Logger.logError(size);
        // Example: 10 items with spanCount 4 give rowCount 2 and rem 2; on the last page (page *
        // 100 >= count) two empty items are added, making 12 items in 3 rows. On an earlier page
        // the 2 extra items go into no row.
        int rowCount = size / spanCount;
        int rem = size % spanCount;
        // Pad the last row of the last page with empty items so it fills every column.
        if (rem != 0 && page * 100 >= items.count) {
            rowCount++;
            for (int i = 0; i < spanCount - rem; i++) {
                items.list.add(new SearchItem());
            }
        }
        // An empty first page shows the empty text and removes the loading footer.
        if (page == 1 && items.list.size() == 0) {
            ViewHelpers.setOptionalText(rootView, getString(R.string.empty_title));
            gridView.removeFooterView(footerView);
        } else if (page == 1) {
            ViewHelpers.setOptionalText(rootView, null);
        }
        if (page == 1) {
            // totalCount is taken only from the first page's count.
            totalCount = items.count;
            itemRows = new ArrayList<SearchItem[]>();
        }

        for (int i = 0; i < rowCount; i++) {
            SearchItem[] rows = new SearchItem[spanCount];
            int ix = i * spanCount;
            for (int j = 0; j < spanCount; j++) {
                rows[j] = items.list.get(ix + j);
                rows[j].isOpen = 1;
                rows[j].status = 2;
            }
            itemRows.add(rows);
        }

        // Every item, padding included, gets the item type plus isOpen 1 and status 2.
        for (int i = 0; i < items.list.size(); i++) {
            items.list.get(i).setType(itemType);
            items.list.get(i).isOpen = 1;
            items.list.get(i).status = 2;
        }

        if (page == 1) {
            // A new first page puts back a footer that an earlier empty result removed.
            if (gridView.getFooterViewsCount() == 0 && items.list.size() > 0) {
                gridView.addFooterView(footerView);
            }
            adapter = new ItemSelectFolderAdapter(getActivity(), false, items.list,
                    this);
            gridView.setAdapter(adapter);
            // Later pages are appended to searchItems.list, the list handed to the adapter just
            // above.
            searchItems = items;
            adapter.notifyDataSetChanged();
        } else if (page > 1) {
            searchItems.count = items.count;
            searchItems.page = items.page;
            searchItems.list.addAll(items.list);
            adapter.notifyDataSetChanged();
        }
        // Raised only after a successful response, so a failed page is requested again with the
        // same number.
        page++;
    }

    @Override
    public void onShowLastItem() {
        // (page - 1) * 100 is the number of items already requested; with page 2 and totalCount
        // 250, 100 < 250, so page 2 is loaded unless a request is pending.
        if ((page - 1) * 100 < totalCount) {
            if (!loading) {
                loadData();
            }
        } else {
            try {
                // A failure to remove the footer is logged instead of thrown.
                gridView.removeFooterView(footerView);
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }
    }

    @Override
    public void onReloadBtnClick(String api) {
        // Requests the current page again with the refresh flag forced on.
        this.forceRefresh = true;
        loadData();
    }

    @Override
    public void onClickItem(String type, long id, String imageUrl, int ix) {
        // Each type opens its detail page; any other type is ignored.
        if (type.equals("icon")) {
            nextFragment(IconDetailFragment.openItemPage(id));
        } else if (type.equals("wp")) {
            nextFragment(WallpaperDetailFragment.openItemPage(id));
        } else if (type.equals("hs")) {
            nextFragment(HsDetailFragment.openItemPage(id));
        }

    }

    @Override
    public void onSelect(int ix) {
    }

    @Override
    public void onChangeArray(Boolean isAdd, String type, long id) {

    }

    @Override
    public void onSelectOver() {
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // When acting on the change, the path, type and title switch, the grid is emptied and
        // loading restarts from page 1; a pending response for the old path is then dropped in
        // postSuccessExecute.
        if (suppressCheckChange) {
            switch (checkedId) {
                case R.id.irf_iconradio:
                    setUpActionBar(getString(R.string.title_legend_icon), true);
                    itemType = "icon";
                    apiPath = "Content/LegendIconSearch";
                    break;
                case R.id.irf_wpradio:
                    setUpActionBar(getString(R.string.title_legend_wp), true);
                    itemType = "wp";
                    apiPath = "Content/LegendWpSearch";
                    break;
            }
            gridView.setAdapter(null);
            // The column count is read again because icons and wallpapers can use different
            // layouts.
            spanCount = MyApplication.getLayoutType(itemType);
            page = 1;
            loadData();
        } else {
            suppressCheckChange = true;
        }
    }
}
