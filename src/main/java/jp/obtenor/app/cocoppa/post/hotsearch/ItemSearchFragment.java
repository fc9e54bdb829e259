/*
 * Lets the user browse icons or wallpapers in a staggered grid and pick them for the hosting
 * PostHsActivity, whose static searchItems list holds the current picks. The factory arguments,
 * read in loadArguments, decide the endpoint (liked-folder, icon or wallpaper search) and the
 * query, and setupHeader adds an optional header for that mode. requestSearch sends one page of 60
 * per call, guarded by the loading flag; the callback then passes the JSON to
 * handleSearchResponse, which replaces the grid on page 1 or appends otherwise and advances page
 * for the next scroll-triggered request. Icon picks are capped at 16 in total, and the select
 * button writes them back to the activity before closing its sliding panel.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.network.request.IconSearchTask;
import jp.obtenor.app.cocoppa.network.request.WpSearchTask;
import jp.obtenor.app.cocoppa.network.request.LikeSearchTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.FolderSearch;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItemList;
import jp.obtenor.app.cocoppa.page.folder.adapter.BaseSelectAdapter;
import jp.obtenor.app.cocoppa.page.folder.adapter.ItemSelectFolderAdapter;
import jp.obtenor.app.cocoppa.post.hs.hsrequest.SelectedIconsTask;
import jp.obtenor.app.cocoppa.post.hs.hsrequest.SelectedWpsTask;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSearchFragment extends BaseNavigationFragment implements android.view.View.OnClickListener,
    BaseNavigationFragment.ReloadListener, ApiCallback, BaseSelectAdapter.EventListener {
  public int totalCount;
  public SearchItemList searchResult;
  public ArrayList<SearchItem> items;
  public ItemSelectFolderAdapter adapter;
  public StaggeredGridView gridView;
  public View footerView;
  public ProgressBar progressBar;
  public View emptyView;
  public ItemParams searchParam;
  public SearchContent searchContent;
  private Button selectButton;
  private TextView countText;
  private List<SearchItem> savedItems;
  private LayoutInflater inflater;

  /**
   * Empty sort is passed through to both search tasks; page is the next page to request, not the
   * last one shown.
   */
  public String sort = "";
  public int page = 1;
  public boolean loading = false;
  public String type = "icon";
  public String scope = "all";
  private String userType = "";
  private int filterMode = 0;

  /**
   * Plain listing for a user type; loadArguments maps "hot", "like", "dl" and any other value to
   * different scopes and user filters.
   */
  protected static ItemSearchFragment newInstance(String type, String userType) {
    ItemSearchFragment fragment = new ItemSearchFragment();
    Bundle args = new Bundle();
    args.putString("key_type", type);
    args.putString("key_user_type", userType);
    args.putBoolean("key_like_folder", false);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Opens the contents of one liked folder; key_like_folder switches requestSearch to
   * LikeSearchTask and makes handleSearchResponse parse a FolderSearch.
   */
  protected static ItemSearchFragment newLikeFolderInstance(String type, boolean flag, long id) {
    ItemSearchFragment fragment = new ItemSearchFragment();
    Bundle args = new Bundle();
    args.putString("key_type", type);
    args.putString("key_user_type", "like");
    args.putBoolean("key_like_folder", flag);
    args.putLong("key_folder_id", id);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Search with prepared parameters; because no key_user_type is stored, userType stays empty and
   * setupHeader adds no header.
   */
  protected static ItemSearchFragment newSearchInstance(String type, SearchContent searchContent, ItemParams searchParams) {
    ItemSearchFragment fragment = new ItemSearchFragment();
    Bundle args = new Bundle();
    args.putString("key_type", type);
    args.putSerializable("key_search_content", searchContent);
    args.putSerializable("key_search_param", searchParams);
    args.putBoolean("key_like_folder", false);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Rebuilds searchParam, searchContent and scope from the arguments; the "dl" header calls it
   * again to restore the unfiltered query after a filter was chosen.
   */
  private void loadArguments() {
    Bundle args = getArguments();
    if (args != null) {
      type = args.getString("key_type");

      // When prepared parameters exist they are used as given and the user-type branches below are
      // skipped.
      ItemParams searchParams = (ItemParams) args.getSerializable("key_search_param");
      if (searchParams != null) {
        searchParam = searchParams;
        searchContent = (SearchContent) args.getSerializable("key_search_content");
      }
      else {
        userType = args.getString("key_user_type");
        searchContent = new SearchContent();
        searchParam = new ItemParams();
        // userType must be non-null here, since equals is called on it; each newInstance caller
        // supplies it.
        if (userType.equals("hot")) {
          scope = "attention";
        }
        else if (userType.equals("like")) {
          searchParam.setGoodUserId(UserPrefs.getUserId());
        }
        else if (userType.equals("dl")) {
          searchParam.setDownloadUserId(UserPrefs.getUserId());
        }
        else {
          // Any other user type, such as "post", lists the current user's own items.
          scope = "myself_uses";
          searchParam.setUserId(UserPrefs.getUserId());
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments must be loaded before onCreateView, which reads type and userType.
    loadArguments();
  }

  @Override
  public View onCreateView(LayoutInflater inflaterParam, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflaterParam, container, savedInstanceState);
    inflater = inflaterParam;
    int layout = R.layout.post_hs_item_search;
    // Every type other than "icon" uses the wallpaper layout.
    if (!type.equals("icon")) {
      layout = R.layout.post_hs_wp_search;
    }

    View rootView = inflater.inflate(layout, container, false);
    rootView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            getFragmentManager().popBackStack();
          }
        }
        else {
          return false;
        }
        return true;
      }
    });

    gridView = (StaggeredGridView) rootView.findViewById(R.id.gridview);
    // The grid takes five sixths of the screen width less one pixel, with integer division first:
    // a 1080 px screen gives 1080 / 6 * 5 - 1 = 899.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MyApplication.getScreenWidth(getActivity()) / 6 * 5 - 1,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    gridView.setLayoutParams(lp);

    // The footer's progress bar stays while more pages can load; onShowLastItem and applyPageInfo
    // remove it when there are none.
    footerView = inflater.inflate(R.layout.pull_to_list_footer, null);
    progressBar = (ProgressBar) footerView.findViewById(R.id.footer_pbar);
    gridView.addFooterView(footerView);

    if (type.equals("icon")) {
      selectButton = (Button) rootView.findViewById(R.id.select_btn);
      selectButton.setOnClickListener(this);
      countText = (TextView) rootView.findViewById(R.id.selected_count_val);
      // The counter starts from the activity's current picks, which onChangeArray then increments
      // or decrements.
      countText.setText(Integer.toString(PostHsActivity.searchItems.size()));
    }

    setupHeader();
    // Snapshot of the picks made before this screen opened; onClick restores it and then adds only
    // this grid's selection, so re-confirming does not duplicate earlier picks.
    savedItems = new ArrayList<SearchItem>(PostHsActivity.searchItems);
    // Consumes both halves of a back key press and pops this fragment on release; other keys
    // return false so normal handling continues.
    rootView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
          return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
          getFragmentManager().popBackStack();
        }
        return true;
      }
    });

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Clears any in-flight flag left from before the view was recreated so requestSearch is not
    // blocked.
    loading = false;
    // A retained adapter means results already exist, so the grid is rebuilt from
    // searchResult.list instead of requesting again.
    if (adapter != null) {
      adapter = null;
      adapter = new ItemSelectFolderAdapter(getActivity(), type.equals("icon"), searchResult.list, this);
      gridView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
    else {
      requestSearch(true);
    }
  }

  /**
   * forceCache is passed straight to the task; the loading flag drops calls made while a request
   * is still pending, and the callback clears it.
   */
  public void requestSearch(Boolean forceCache) {
    if (loading) {
      return;
    }
    loading = true;

    Bundle args = getArguments();
    if (args.getBoolean("key_like_folder")) {
      LikeSearchTask request = new LikeSearchTask(getActivity(), "Like/Search", args.getLong("key_folder_id"), page
          , type, forceCache, this);
      request.excute();
    }
    else if (type.equals("icon")) {
      // Both searches ask for 60 items per page, the same size onShowLastItem uses to judge
      // whether more remain.
      IconSearchTask req = new IconSearchTask(getActivity(), this, forceCache, "Icon/Search", searchParam, scope, 0,
          page, 60, sort, null, filterMode);
      req.excute();
    }
    else {
      WpSearchTask req = new WpSearchTask(getActivity(), this, forceCache, "Wp/Search", searchParam, scope, 0,
          page, 60, sort, 0, null, filterMode);
      req.excute();
    }
  }

  @Override
  public void postSuccessExecute(String response, String tag) {
    // The flag is cleared even when the fragment is detached so a later request is not blocked.
    loading = false;
    // Skip if it's not on the fragment
    if (isAdded()) {
      handleSearchResponse(response);
    }
  }

  @Override
  public void postFailedExcute(String result, String tag, int statusCode) {
    loading = false;
    Logger.logWarning(result);

    // Failure handling of the base class runs only while attached, since it may touch the view.
    if (isAdded()) {
      super.postFailedExcute(result, tag, statusCode);
    }
  }

  @Override
  public void onShowLastItem() {
    Logger.logError(totalCount);
    Logger.logError(page - 1);
    // page was advanced after each load, so page - 1 pages of 60 are shown: with 130 total, after
    // two loads page is 3 and 130 > 120 requests a third; after that page is 4 and 130 <= 180
    // removes the footer.
    if (totalCount > (page - 1) * 60) {
      requestSearch(false);
    }
    else {
      try {
        // Removal is wrapped because the footer may already have been removed by applyPageInfo.
        gridView.removeFooterView(footerView);
      } catch (Exception e) {
        Logger.logWarning(e);
      }
    }
  }

  @Override
  public void onSelectOver() {
  }

  @Override
  public void onClickItem(String str, long id, String largeUrl, int pos) {
    // Only wallpapers react to a tap, by applying the wallpaper at once; icons are picked through
    // onChangeArray instead.
    if (type.equals("wp")) {
      String url = "";
      int isOpen = -1;
      // Looks up the tapped id in the loaded list; if it is not found, an empty URL and isOpen -1
      // are passed on.
      for (int i = 0; i < searchResult.list.size(); i++) {
        if (searchResult.list.get(i).getId() == id) {
          url = searchResult.list.get(i).getImgFullUrl();
          isOpen = searchResult.list.get(i).isOpen;
          break;
        }
      }
      ((PostHsActivity) getActivity()).setWpImage(isOpen, url, (int) id);
      ((PostHsActivity) getActivity()).panelLayout.setVisibility(View.GONE);
      ((PostHsActivity) getActivity()).slidingLayer.closeLayer(true);
      return;
    }
  }

  @Override
  public void onSelect(int pos) {
  }

  @Override
  public void onChangeArray(Boolean isInc, String url, long id) {
    // The counter text is the running pick count, so it is parsed and moved by one in the
    // direction of the change.
    int count = Integer.parseInt(countText.getText().toString());
    countText.setText(Integer.toString(isInc ? count + 1 : count - 1));
    adapter.notifyDataSetChanged();
    SearchItem item = null;
    SearchItem searchedItem = new SearchItem();
    searchedItem.setId((int) id);
    // Finds the changed item among the loaded ones and copies its id, image and visibility into a
    // new entry for the activity's list.
    for (int i = 0; i < items.size(); i++) {
      SearchItem it = items.get(i);
      if (it.getId() == id) {
        item = it;
        searchedItem.setImgUrl(it.getImgUrl());
        searchedItem.isOpen = item.isOpen;
        // For items whose status is neither 2 nor 4, an open flag of 1 is stored as 0; other items
        // keep their flag.
        if (it.status != 2 && it.status != 4) {
          if (it.isOpen == 1) {
            searchedItem.isOpen = 0;
          }
        }
        break;
      }
    }

    // The selection only changes when the item is in the loaded list
    if (item != null) {
      if (!isInc) {
        // remove from PostHsActivity.searchItems
        for (int i = PostHsActivity.searchItems.size() - 1; i >= 0; i--) {
          if ((int) id == PostHsActivity.searchItems.get(i).getId()) {
            item = PostHsActivity.searchItems.get(i);
            PostHsActivity.searchItems.remove(item);
            break;
          }
        }
      }
      else {
        PostHsActivity.searchItems.add(searchedItem);
      }
    }

    ((PostHsActivity) getActivity()).refreshIcons(false);
  }

  @Override
  public void onReloadBtnClick(String tag) {
    requestSearch(true);
  }

  /**
   * Both response shapes are normalized to a SearchItemList before paging is applied.
   */
  public void handleSearchResponse(String response) {
    Logger.logError(response);
    SearchItemList tempList = new SearchItemList();
    if (!getArguments().getBoolean("key_like_folder")) {
      tempList = new Gson().fromJson(JsonUtil.getResult(response), SearchItemList.class);
    }
    else {
      // Liked-folder entries carry only id and images, so they are marked open with status 2,
      // which keeps onChangeArray and onClick from clearing their open flag.
      FolderSearch search = new Gson().fromJson(JsonUtil.getResult(response), FolderSearch.class);
      tempList.list = new ArrayList<SearchItem>();
      tempList.count = search.count;
      tempList.page = search.page;
      for (int i = 0; i < search.list.size(); i++) {
        FolderSearch.FolderItem folderItem = search.list.get(i);
        SearchItem item = new SearchItem();
        item.setId((int) folderItem.id);
        item.setImgUrl(folderItem.image);
        item.setType(type);
        item.isOpen = 1;
        item.status = 2;
        if (type.equals("wp")) {
          item.setImgFullUrl(folderItem.imageFull);
        }
        tempList.list.add(item);
      }
    }

    // This sets page from the server's page, so the page-1 test below uses the page the server
    // reports.
    applyPageInfo(tempList);

    for (int i = 0; i < tempList.list.size(); i++) {
      tempList.list.get(i).setType(type);
    }

    // The first page replaces the list and adapter; later pages append to items, which the adapter
    // was built on.
    if (page == 1) {
      items = tempList.list;
      adapter = new ItemSelectFolderAdapter(getActivity(), type.equals("icon"), items, this);
      if (type.equals("icon")) {
        // Limits further picks so the total stays at 16: with 5 already held, 11 more can be
        // chosen.
        adapter.setMaxSize(16 - PostHsActivity.searchItems.size());
      }
      gridView.setAdapter(adapter);
      searchResult = tempList;
      adapter.notifyDataSetChanged();
    }
    else if (page > 1) {
      searchResult.count = tempList.count;
      searchResult.page = tempList.page;
      items.addAll(tempList.list);
      adapter.notifyDataSetChanged();
    }
    if (type.equals("icon")) {
      // The count is the selection held by the activity, which already includes the picks made in
      // this adapter.
      int count = PostHsActivity.searchItems.size();
      countText.setText(Integer.toString(count));
    }

    // Moves from the page just shown to the next one to request.
    page++;
  }

  /**
   * Shows the empty message only when the first page has no items, and stores the server's page
   * and total count.
   */
  public void applyPageInfo(SearchItemList list) {
    if (page == 1 && list.list.size() == 0) {
      ViewHelpers.setOptionalText(emptyView, getString(R.string.search_activity_label_empty));

      try {
        gridView.removeFooterView(footerView);
      } catch (Exception e) {
        Logger.logWarning(e);
      }
    }
    else {
      ViewHelpers.setOptionalText(emptyView, null);
    }

    page = list.page;
    totalCount = list.count;
    // A page of 0 from the server is treated as the first page.
    if (page == 0) {
      page = 1;
    }
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onClick(View v) {
    if (v == selectButton) {
      // Rebuilds the picks as the snapshot plus this grid's selection, so repeated confirmations
      // replace rather than add to each other.
      PostHsActivity.searchItems.clear();
      PostHsActivity.searchItems.addAll(savedItems);
      for (int i = 0; i < adapter.mEditArray.size(); i++) {
        // The adapter keeps selected grid positions as strings; each indexes into items.
        int pos = Integer.parseInt(adapter.mEditArray.get(i));
        SearchItem item = items.get(pos);
        SearchItem searchedItem = new SearchItem();
        searchedItem.setId(item.getId());
        searchedItem.setImgUrl(item.getImgUrl());
        searchedItem.isOpen = item.isOpen;
        if (item.status != 2 && item.status != 4) {
          if (item.isOpen == 1) {
            searchedItem.isOpen = 0;
          }
        }
        PostHsActivity.searchItems.add(searchedItem);
      }
      ((PostHsActivity) getActivity()).refreshIcons(true);
      ((PostHsActivity) getActivity()).panelLayout.setVisibility(View.GONE);
      ((PostHsActivity) getActivity()).slidingLayer.closeLayer(true);
    }
  }

  /**
   * Adds a header only for "dl", "post" and "hot" listings; searches made with prepared parameters
   * have an empty userType and get none.
   */
  private void setupHeader() {
    if (userType.equals("dl")) {
      View header = inflater.inflate(R.layout.header_search_selected_item, null);
      gridView.addHeaderView(header);
      ((RadioButton) header.findViewById(R.id.all)).setChecked(true);
      ((RadioGroup) header.findViewById(R.id.switch_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
          // A filter change starts from empty parameters and a new snapshot of the picks, then
          // reloads from page 1.
          searchParam = new ItemParams();
          savedItems = new ArrayList<SearchItem>(PostHsActivity.searchItems);
          switch (checkedId) {
          case R.id.all:
            filterMode = 0;
            // The unfiltered view rebuilds searchParam from the arguments; the other filter keeps
            // empty parameters with filterMode 1.
            loadArguments();
            break;
          case R.id.selection_all:
            filterMode = 1;
            break;
          }
          items = new ArrayList<SearchItem>();
          adapter = null;
          page = 1;
          // The footer may have been removed when the previous listing ran out of pages, so it is
          // added back before loading.
          if (gridView.getFooterViewsCount() == 0) {
            gridView.addFooterView(footerView);
          }
          requestSearch(true);
        }
      });
    }
    else if (userType.equals("post")) {
      View header = inflater.inflate(R.layout.header_search_selected_my, null);
      gridView.addHeaderView(header);
    }
    else if (userType.equals("hot")) {
      View header = inflater.inflate(R.layout.header_search_selected_hot, null);
      ((TextView) header.findViewById(R.id.text)).setText(
          type.equals("icon") ? getString(R.string.hotsearch_select_latest_icon) : getString(R.string.hotsearch_select_latest_wp));
      Button btn = (Button) header.findViewById(R.id.btn);
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // endsWith("icon") selects the icon branch; other types fetch selected wallpapers.
          if (type.endsWith("icon")) {
            new SelectedIconsTask(getActivity(), new ApiCallback() {
              @Override
              public void postSuccessExecute(String json, String tag) {
                if (isAdded()) {
                  try {
                    JSONObject obj = new JSONObject(json);
                    JSONArray array = obj.getJSONArray("result");
                    // This keeps the total at most 16. With 8 or fewer selected, 8 are added; with
                    // 10 selected, 6 are added. If the result has fewer than len entries,
                    // only the returned entries are added.
                    int len = 8;
                    if (PostHsActivity.searchItems.size() > 8) {
                      len = 16 - PostHsActivity.searchItems.size();
                    }
                    len = Math.min(len, array.length());
                    for (int i = 0; i < len; i++) {
                      JSONObject jsonObj = array.getJSONObject(i);
                      SearchItem item = new SearchItem();
                      item.setId(jsonObj.getInt("id"));
                      item.setImgUrl(jsonObj.getString("image"));
                      item.isOpen = 1;
                      PostHsActivity.searchItems.add(item);
                    }
                    ((PostHsActivity) getActivity()).refreshIcons(true);
                    ((PostHsActivity) getActivity()).panelLayout.setVisibility(View.GONE);
                    ((PostHsActivity) getActivity()).slidingLayer.closeLayer(true);
                  } catch (JSONException e) {
                    Logger.logWarning(e);
                  }
                }
              }

              @Override
              public void postFailedExcute(String result, String tag, int statusCode) {
              }

            }, true, "Icon/Selected", UserPrefs.getUserId()).excute();
          }
          else {
            // Only the first returned wallpaper is applied; an empty result leaves the panel open.
            new SelectedWpsTask(getActivity(), new ApiCallback() {
              @Override
              public void postSuccessExecute(String json, String tag) {
                if (!isAdded()) {
                  return;
                }
                try {
                  JSONObject obj = new JSONObject(json);
                  JSONArray array = obj.getJSONArray("result");
                  List<SearchItem> items = new ArrayList<SearchItem>();
                  for (int i = 0; i < array.length(); i++) {
                    SearchItem item = new SearchItem();
                    JSONObject jsonObj = array.getJSONObject(i);
                    item.setId(jsonObj.getInt("id"));
                    item.setImgUrl(jsonObj.getString("image"));
                    item.isOpen = jsonObj.getInt("is_open");
                    item.setImgFullUrl(jsonObj.getString("image_full"));
                    items.add(item);
                  }

                  if (items.size() > 0) {
                    ((PostHsActivity) getActivity()).setWpImage(items.get(0).isOpen, items.get(0).getImgFullUrl(), items.get(0).getId());
                    ((PostHsActivity) getActivity()).panelLayout.setVisibility(View.GONE);
                    ((PostHsActivity) getActivity()).slidingLayer.closeLayer(true);
                  }
                } catch (JSONException e) {
                  Logger.logWarning(e);
                }
              }

              @Override
              public void postFailedExcute(String result, String tag, int statusCode) {
              }

            }, true, "Wp/Selected", UserPrefs.getUserId()).excute();
          }
        }
      });
      gridView.addHeaderView(header);
    }
  }
}
