/*
 * Shows a staggered grid of icons tied to one installed app package, and switches to a trend list
 * when that search comes back empty. newInstance stores the package name in the arguments.
 * onCreateView builds the search params from it, resolves the app label for the title, and sets up
 * the grid with a header for status text and a footer button that opens search. onActivityCreated
 * either reattaches a kept adapter or starts getJson. Results flow through setListView, which
 * calls setListData to pad and tag the items before appending them to mList. mPage is shared by
 * both: it is set from the response, then advanced after each append.
 */
package jp.obtenor.app.cocoppa.list;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItemList;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.page.folder.adapter.BaseSelectAdapter;
import jp.obtenor.app.cocoppa.page.folder.adapter.ItemSelectFolderAdapter;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.search.SearchDetailFragment;
import jp.obtenor.app.cocoppa.store.StoreDetailFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;

import org.jdeferred.android.AndroidDeferredManager;

public class PackageIconListFragment extends BaseNavigationFragment
		implements BaseNavigationFragment.ReloadListener, BaseSelectAdapter.EventListener {

	/**
	 * Page size sent by both getJson and getTrend.
	 */
	public static final int DEFAULT_SIZE = 100;

	private static final String KEY_PACKAGENAME = "key_packagename";

	public View header;
	public ItemSelectFolderAdapter mAdapter;
	public int mCount;

	public View mFooterProgress;
	public int mItemLineCount;
	public StaggeredGridView mListView;
	private String mPackageName;


	public SearchItemList mSearchItemList;
	public String mSort = "";
	/**
	 * Page number sent with each request; setListData overwrites it from the response and
	 * setListView then adds one.
	 */
	public int mPage = 1;
	public ArrayList<SearchItem> mList = new ArrayList<SearchItem>();
	protected boolean mIsFooter = true;
	public String mType = "";
	public String mSearchHsType = "";
	public ItemParams mSearchParams;
	/**
	 * Starts empty and is set once a list loads, so onCreateView on a recreated view shows the
	 * last title (app name or trend) instead of a blank one.
	 */
	private String mTitle = "";

	public static PackageIconListFragment newInstance(String packageName) {
		PackageIconListFragment f = new PackageIconListFragment();
		Bundle args = new Bundle();
		args.putString(KEY_PACKAGENAME, packageName);
		f.setArguments(args);
		AppPrefs.trackEventWithLabel("install_app", "show_list",
				packageName);
		return f;
	}

	private String mAppName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppPrefs.trackPageView("pv_search_install_app");
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mSearchParams = new ItemParams();
		mSearchParams.setPackageName(getArguments().getString(KEY_PACKAGENAME));
		final PackageManager pm = getActivity().getPackageManager();
		// If the label lookup throws, the exception is logged and mAppName falls back to the
		// package name, which later becomes the title.
		try {
			ApplicationInfo info = pm.getApplicationInfo(
					getArguments().getString(KEY_PACKAGENAME), 0);
			mAppName = info.loadLabel(pm).toString();
		} catch (final Exception e1) {
			Logger.logWarning(e1);
			mAppName = getArguments().getString(KEY_PACKAGENAME);
		}
		mPackageName = getArguments().getString(KEY_PACKAGENAME);
		setUpActionBar(mTitle, true);
		// newInstance puts no such key, so on that path getBoolean gives false.
		mIsFooter = getArguments().getBoolean("key_is_footer");
		View root = inflater.inflate(R.layout.fragment_package_icon_list, null);

		// Items per grid row, which setListData uses to pad the last row and to walk the rows.
		mItemLineCount = MyApplication.getLayoutType(mType);
		mListView = null;
		mListView = (StaggeredGridView) root.findViewById(R.id.grid_view);
		mListView.setVisibility(View.VISIBLE);
		// The layout holds a second grid that this screen hides; only grid_view is filled.
		StaggeredGridView gridView = (StaggeredGridView) root.findViewById(R.id.grid_view5);
		gridView.setVisibility(View.GONE);

		// The progress layout serves as a header so setListData can put the empty-list text into
		// it.
		header = inflater.inflate(R.layout.footer_progress, null);
		mListView.addHeaderView(header);

		View footer = inflater.inflate(R.layout.search_footer, null);
		mListView.addFooterView(footer);

		View bt = footer.findViewById(R.id.bt_search);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppPrefs.trackEventWithLabel("install_app", "search",
						mPackageName);
				SearchDetailFragment searchDetailFragment = SearchDetailFragment
						.newInstance();
				nextFragment(searchDetailFragment);
			}
		});
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An adapter kept from an earlier view is reattached instead of reloading, so pages
		// already loaded survive view recreation.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} else if (mSearchHsType != null && mSearchHsType.equals("download")) {
		} else {
			getJson();
		}
	}

	public void getJson() {
		// The loading dialog stays up through the trend fallback and is hidden once a list is
		// shown; on error, processApiException gets a callback that, while the fragment is still
		// attached, hides the dialog and runs getJson again.
		showLoadingDialog();
		new AndroidDeferredManager()
				.when(() -> ApiClient2.checkResponse(ApiClient2.searchIcons("", "",
						mSearchParams, "all", 0, mPage, DEFAULT_SIZE, "", null, 0)))
				.fail(error -> processApiException(error, () -> {
					if (isAdded()) {
						hideLoadingDialog();
						getJson();
					}
				}))
				.done(response -> {
					// Responses that arrive after the fragment was detached are dropped, since
					// getString and the views need an attached fragment.
					if (isAdded()) {
						final SearchItemList result = new Gson().fromJson(
								JsonUtil.getResult(response), SearchItemList.class);
						if (result.list.size() > 0) {
							setUpActionBar(mAppName, true);
							mTitle = mAppName;
							hideLoadingDialog();
							AppPrefs.trackEventWithLabel("install_app", "get_list",
									mPackageName);
							setListView(result);
						} else {
							// nothing found for this app: fall back to the trend list
							setUpActionBar(getString(R.string.title_trend), true);
							mTitle = getString(R.string.title_trend);
							AppPrefs.trackEventWithLabel("install_app", "empty_list",
									mPackageName);
							getTrend();
						}
					}
				});
	}

	public void getTrend() {
		// Loads the general list with empty ItemParams, the "attention" kind and the "recommended"
		// sort at the same mPage; an empty result leaves the screen as it is.
		new AndroidDeferredManager()
				.when(() -> ApiClient2.checkResponse(ApiClient2.searchIcons("", "",
						new ItemParams(), "attention", 0, mPage, DEFAULT_SIZE, "recommended", null, 0)))
				.fail(error -> processApiException(error, () -> {
					hideLoadingDialog();
				}))
				.done(response -> {
					if (isAdded()) {
						hideLoadingDialog();
						final SearchItemList result = new Gson().fromJson(
								JsonUtil.getResult(response), SearchItemList.class);
						if (result.list.size() > 0) {
							hideLoadingDialog();
							setListView(result);
						}
					}
				});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item already in the menu, so this screen shows no options.
		menu.clear();
	}

	@Override
	public void onShowLastItem() {

	}

	@Override
	public void onSelectOver() {

	}

	@Override
	public void onClickItem(String url, long itemId, String label, int type) {
		// Type 1 opens the store detail for the item id; any other type opens the icon detail
		// page.
		AppPrefs.trackEventWithLabel("install_app", "detail", mPackageName);

		if (type == 1) {
			nextFragment(StoreDetailFragment.newInstance("icon", itemId, true));
		} else {
			nextFragment(IconDetailFragment.openItemPage(itemId));
		}
	}

	@Override
	public void onSelect(int count) {

	}

	@Override
	public void onChangeArray(Boolean isChecked, String type, long itemId) {

	}

	@Override
	public void onReloadBtnClick(String tag) {
		// Reload runs the package search again at the current mPage.
		getJson();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	public void setListView(SearchItemList result) {
		// setListData runs first and sets mPage from result.page, so the test below sees the page
		// the server returned. Example: a response with page 1 starts a new mList and adapter,
		// appends the items and leaves mPage at 2; a response with page 3 copies count and page
		// into mSearchItemList, then appends.
		setListData(result);
		for (int i = 0; i < result.list.size(); i++) {
			// Replaces the type that setListData just gave each item with "icon", except in
			// kisekae mode.
			if (!mType.equals("kisekae")) {
				result.list.get(i).setType("icon");
			}
		}
		if (mPage == 1) {
			mList = new ArrayList<SearchItem>();
			mAdapter = new ItemSelectFolderAdapter(getActivity(), false, mList, this);
			mListView.setAdapter(mAdapter);
			mSearchItemList = result;
		} else if (mPage > 1) {
			mSearchItemList.count = result.count;
			mSearchItemList.page = result.page;
		}

		mList.addAll(result.list);

		mAdapter.notifyDataSetChanged();
		mPage++;
	}

	public void setListData(SearchItemList result) {
		// Pads result.list to whole rows, sets the header text, takes page and count from the
		// response, and tags items with mType. Example with 3 per row and 7 items: dataCount is 2,
		// 7 % 3 is 1, so dataCount becomes 3 and 2 empty SearchItems are added, giving 9.
		int count = result.list.size();
		int dataCount = count / mItemLineCount;

		// pad the last row with empty items so it fills the grid
		if (count % mItemLineCount != 0) {
			dataCount++;
			for (int i = 0; i < mItemLineCount - (count % mItemLineCount); i++) {
				result.list.add(new SearchItem());
			}

		}
		// The empty text shows only when page 1 has no items; in every other case the header text
		// is cleared.
		if (mPage == 1 && result.list.size() == 0) {
			ViewHelpers.setOptionalText(header, getString(R.string.list_empty));
			try {
				mListView.removeFooterView(mFooterProgress);
			} catch (Exception e) {
				Logger.logWarning(e);
			}
		} else {
			ViewHelpers.setOptionalText(header, null);
		}

		mPage = result.page;
		mCount = result.count;
		// A page of 0 from the server is treated as 1, so setListView starts a fresh list.
		if (mPage == 0) {
			mPage = 1;
		}
		// Walks dataCount rows of mItemLineCount items, which covers the padded list exactly; only
		// kisekae mode changes items here.
		for (int i = 0; i < dataCount; i++) {
			int dataNo = i * mItemLineCount;
			for (int j = 0; j < mItemLineCount; j++) {
				if (mType.equals("kisekae")) {
					result.list.get(dataNo + j).isOpen = 1;
					result.list.get(dataNo + j).status = 2;
					result.list.get(dataNo + j).kisekaeFlg = 1;
				}
			}
		}

		for (int i = 0; i < result.list.size(); i++) {
			result.list.get(i).setType(mType);
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

}
