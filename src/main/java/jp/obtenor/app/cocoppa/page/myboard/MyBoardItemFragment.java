/*
 * Lists items tied to the signed-in user in a staggered grid and returns the user's pick or picks
 * to the hosting ItemSelectActivity. newInstance packs the arguments, and onCreate copies them
 * into base-class fields. onCreateView chooses the grid, header and footers, and onActivityCreated
 * builds the request parameters. postSuccessExecute then loads results into an
 * ItemSelectFolderAdapter in pages of 60. Selection arrives through the onChangeArray and onSelect
 * callbacks and the "set" menu item. When from is "icon", chosen icons are merged into the static
 * PostHsActivity.searchItems and iconIds lists shared with that screen, with a limit of 16 in
 * total.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.BaseNavigationFragment.ReloadListener;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItemList;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.network.params.SearchParams;
import jp.obtenor.app.cocoppa.page.folder.adapter.BaseSelectAdapter;
import jp.obtenor.app.cocoppa.page.folder.adapter.ItemSelectFolderAdapter;
import jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;

public class MyBoardItemFragment extends BaseListFragment implements ReloadListener, ApiCallback, BaseSelectAdapter.EventListener {

	/**
	 * The item picked last in single mode or in the wp flow. The menu handler reads it when from
	 * is empty, so it must be set before that item is tapped.
	 */
	private SearchItem mSelectItem;
	/**
	 * Caller context. "icon" turns on multi-select with the 16 limit and the PostHsActivity merge.
	 * "wp" returns the first checked item at once. Empty returns through setResultAndFinish.
	 */
	private String from;
	private Boolean isFolder;
	// 複数選択モード対応かどうか
	private boolean multipleMode;

	/**
	 * Comes from isFromSearch. When false, the sort row is hidden and sorting may be forced to
	 * "approved".
	 */
	private boolean narrowFlag;

	/**
	 * Kept from onCreateOptionsMenu so onSelect can enable or disable the "set" item (id 1). It
	 * stays null until the menu has been created.
	 */
	private Menu menu;
	private TextView selectedCountText;
	private TextView headerTitleText;
	private TextView headerSubtitleText;
	/**
	 * Running total of icons checked here plus icons already added in PostHsActivity, shown as
	 * "n/16".
	 */
	private int count;

	/**
	 * The keys written here must match the ones onCreate reads. The footer is always turned on and
	 * the sort type starts at -1.
	 */
	public static final MyBoardItemFragment newInstance(String type, Boolean isFolder, String from, boolean isMultiple, boolean isFromSearch) {
		MyBoardItemFragment f = new MyBoardItemFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key_type", type);
		bundle.putBoolean("_args_is_folder_", isFolder);
		bundle.putBoolean("key_is_footer", true);
		bundle.putInt("key_sort_type", -1);
		bundle.putString("key_from", from);
		bundle.putBoolean("_args_is_multiple_mode_",isMultiple);
		bundle.putBoolean("_args_narrow_flg_", isFromSearch);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle args = getArguments();
		if (args != null) {
			mType = args.getString("key_type");
			isFolder = args.getBoolean("_args_is_folder_");
			// Folder mode uses scope "all" and other modes use "myself". onActivityCreated later
			// overwrites mScope with "".
			if (isFolder) {
				mScope = "all";
			} else {
				mScope = "myself";
			}

			from = args.getString("key_from");
			mIsFooter = args.getBoolean("key_is_footer");
			mSortType = args.getInt("key_sort_type");
			this.multipleMode = args.getBoolean("_args_is_multiple_mode_", false);
			this.narrowFlag = args.getBoolean("_args_narrow_flg_", false);

			Logger.logError(from);
		}
		Logger.logError(args.getString("key_type"));

		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The stage layout holds two grids: icons use grid_icon and hide the other grid, and every
		// other type uses grid.
		View view = inflater.inflate(R.layout.activity_stage, null);

		if (mType.equals("icon")) {
			mItemLineCount = MyApplication.getLayoutType("icon");
		} else {
			mItemLineCount = MyApplication.getLayoutType("wp");
		}

		if (mType.equals("icon")) {
			mListView = (StaggeredGridView) view.findViewById(R.id.grid_icon);
			mListView.setVisibility(View.VISIBLE);
			StaggeredGridView grid = (StaggeredGridView) view.findViewById(R.id.grid);
			grid.setVisibility(View.GONE);
		} else {
			mListView = (StaggeredGridView) view.findViewById(R.id.grid);
		}

		final LinearLayout ll = (LinearLayout) view.findViewById(R.id.layout_search);
		ll.setVisibility(View.GONE);

		// Folder mode uses a different header layout, but both are searched for the same title,
		// subtitle and count views.
		int resId = R.layout.layout_header_select_item;

		if (this.isFolder) {
			resId = R.layout.layout_folder_header;
		}

		header = inflater.inflate(resId, null);
		View footer = inflater.inflate(R.layout.footer, null);

		mListView.addHeaderView(header);
		mListView.addFooterView(footer);

		headerTitleText = (TextView) header.findViewById(R.id.header_title);
		headerSubtitleText = (TextView) header.findViewById(R.id.header_subtitle);
		selectedCountText = (TextView) header.findViewById(R.id.selected_count);
		if (selectedCountText != null) {
			selectedCountText.setVisibility(View.VISIBLE);
		}

		// The "0/16" label assumes the inflated header contains selected_count.
		if(!TextUtils.isEmpty(from)){
			if(from.equals("icon")){
				selectedCountText.setText("0/16");
			}
		}
		if (selectedCountText != null) {
			if (selectedCountText != null) {
				if (selectedCountText != null) {
					// Outside multiple mode the whole header is hidden. postSuccessExecute shows
					// it again only for an empty first page.
					if(!multipleMode) {
						headerTitleText.setVisibility(View.GONE);
						headerSubtitleText.setVisibility(View.GONE);
						selectedCountText.setVisibility(View.GONE);
						header.setVisibility(View.GONE);
					}
				}
			}
		}

		// The progress footer goes after the regular footer. postSuccessExecute and onShowLastItem
		// remove it or re-add it depending on whether more pages remain.
		mFooterProgress = inflater.inflate(R.layout.footer_progress, null);
		mListView.addFooterView(mFooterProgress);

		// The action bar title is set by type only outside folder mode. "hs" gets its own column
		// layout here after the earlier icon/wp choice.
		if (mType.equals("icon")) {
			// アイコンの場合列の数を変更
			mItemLineCount = MyApplication.getLayoutType("icon");
			if (!isFolder) {
				setUpActionBar(getString(R.string.str_appicon), true);
			}
		} else if (mType.equals("wp")) {
			mItemLineCount = MyApplication.getLayoutType("wp");
			if (!isFolder) {
				setUpActionBar(getString(R.string.str_wallpaper), true);
			}
		} else if (mType.equals("hs")) {
			mItemLineCount = MyApplication.getLayoutType("hs");
			if (!isFolder) {
				setUpActionBar(getString(R.string.str_hosuearch), true);
			}
		}

		mFooterLayout = (LinearLayout) view.findViewById(R.id.footer_layout);
		setAnimation();

		if (mIsFooter) {
			mFooterLayout.setVisibility(View.VISIBLE);
			mSortBtn = (Button) view.findViewById(R.id.btn_sort);
			mSortBtn.setOnClickListener(this);

			if (!narrowFlag) {
				View layout = view.findViewById(R.id.layout_sort);
				layout.setVisibility(View.GONE);

				// Bundle.getLong returns 0 when key_user_id is absent, and newInstance does not
				// put that key, so the forced "approved" sort needs that argument to be supplied
				// some other way.
				Bundle b = getArguments();
				if (b.getLong("key_user_id") == UserPrefs.getUserId()) {
					mSort = "approved";
					mSortType = 1;
				}
			}

			mListView.setOnScrollListener(this);

			// Records the Y position where a drag starts while the footer is hidden. A drag more
			// than 50 px downward slides the footer in once, and mIsTouch blocks repeats until 100
			// ms after ACTION_UP. Returning false lets the grid still handle scrolling.
			mListView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// MotionEventとはEventの一種で、タッチの具合(ACTION_DOWN/ACTION_MOVE/ACTION_UP)や、XY座標、押した時間、坐標のとり方(ピクセル単位か解像度独立型か)などの情報を含んだものです
					if (event.getAction() == MotionEvent.ACTION_MOVE && mFooterLayout.getVisibility() == View.GONE && !mIsTouch) {
						// A negative mTouchPosition means no start point is recorded, because
						// ACTION_UP resets it to -1.
						if (mTouchPosition < 0) {
							mTouchPosition = event.getY();
						} else {
							// 最初のタッチ位置から50より大きく下へドラッグしたらフッターを表示
							if (((event.getY() - mTouchPosition) > 50)) {
								Logger.logError("start anim");
								mIsTouch = true;
								// mIsFooterはgetArguments().getBoolean(())で代入されている。
								if (mIsFooter) {
									mFooterLayout.startAnimation(mFooterInAnimation);
								}
							}
						}

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// 少し待ってからタッチ状態をリセット
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTouchPosition = -1;
								mIsTouch = false;
							}
						}, 100);
					}
					return false;
				}
			});
		} else {
			mFooterLayout.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mSearchParams = new ItemParams();
		mSearchHsParams = new SearchParams();
		mScope = "";

		// Folder mode queries by good-user id with search type "custom". Otherwise the query uses
		// the owner user id with type "user". Both set notOpen to "0".
		if (isFolder) {
			mSearchParams.setGoodUserId(UserPrefs.getUserId());
			mSearchHsParams.setGoodUserId(UserPrefs.getUserId());
			mSearchHsParams.setSearchType("custom");
			mSearchHsParams.setNotOpen("0");

		} else {
			mSearchParams.setUserId(UserPrefs.getUserId());
			mSearchHsParams.setUserId(UserPrefs.getUserId());
			mSearchHsParams.setSearchType("user");
			mSearchHsParams.setNotOpen("0");
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void postSuccessExecute(String jsonData, String url) {
		// The response can arrive after the fragment is detached, and getString and getActivity
		// need it attached.
		if (isAdded()) {
			Logger.logError(jsonData);
			Gson gson = new Gson();
			jsonData = JsonUtil.getResult(jsonData);
			SearchItemList list = gson.fromJson(jsonData, SearchItemList.class);
			Logger.logError("-------\u7d50\u679c\u3069\u30fc\u3060\u3059\u3088\u30fc\uff1f\uff1f size:" + list.list.size());

			setListData(list);

			// Stamps each parsed item with mType, except that "kisekae" items are typed "hs".
			for (int i = 0; i < list.list.size(); i++) {
				if (!mType.equals("kisekae")) {
					list.list.get(i).setType(mType);
				} else {
					list.list.get(i).setType("hs");
				}

			}
			if(!multipleMode) {
				header.setVisibility(View.GONE);
			}

			// Page 1 replaces the list and builds a new adapter in edit mode. An empty first page
			// shows the header with the can_not_select_folder text. Later pages append into
			// mSearchItemList and only refresh the adapter.
			if (mPage == 1) {
				mList = list.list;
				mAdapter = new ItemSelectFolderAdapter(getActivity(), false, list.list, this);
				if (list.list.size() == 0) {
					Logger.logError("-------\u3068\u304a\u3063\u3066\u308b\uff1f\uff1f");
					header.setVisibility(View.VISIBLE);
					ViewHelpers.setOptionalText(header, getString(R.string.can_not_select_folder));
				}

				mAdapter.setEditMode(true);
				mListView.setAdapter(mAdapter);
				mSearchItemList = list;
				mAdapter.notifyDataSetChanged();
			} else if (mPage > 1) {
				mSearchItemList.count = list.count;
				mSearchItemList.page = list.page;
				mSearchItemList.list.addAll(list.list);
				mAdapter.notifyDataSetChanged();
			}

			// Pages hold 60 items. Example: with mCount 130, page 2 gives 130 > 120, so the
			// progress footer is moved back to the end. Page 3 gives 130 <= 180, so it is removed.
			// Removing before adding keeps a single copy.
			if (mCount <= mPage * 60) {
				try {
					mListView.removeFooterView(mFooterProgress);
				} catch (Exception e) {
					Logger.logWarning(e);
				}
			} else {
				mListView.removeFooterView(mFooterProgress);
				mListView.addFooterView(mFooterProgress);
			}

			// アイコン追加
			if (PostHsActivity.searchItems != null && !TextUtils.isEmpty(from)) {
				// Example: with 5 icons already added, setMaxSize(11) leaves room for 11 more, and
				// the label shows the current checks plus 5.
				if(from.equals("icon")){
					// あと何個追加できるか取得しておく
					mAdapter.setMaxSize(16 - PostHsActivity.searchItems.size());
					// 現在選択しているアイコンの枚数
					int possessCount = mAdapter.mEditArray.size();
					// 追加済みアイコンの枚数
					int addedIcon = PostHsActivity.searchItems.size();
					// 枚数表示
					selectedCountText.setText(possessCount + addedIcon + "/16");
					// 枚数カウントをセットする
					count = possessCount + addedIcon;
				}
			}
			// Advanced only after handling the response, so onShowLastItem's mPage - 1 counts the
			// pages already loaded.
			mPage++;
		}
	}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			switch (item.getItemId()) {
			// Id 1 is the "set" item, added as Menu.FIRST + 0, and Menu.FIRST is 1.
			case 1:
				if(TextUtils.isEmpty(from)) {
					((ItemSelectActivity) getActivity()).setResultAndFinish(mType, mSelectItem.getId(), mSelectItem.getImgUrl());
				} else {
					if(from.equals("icon")) {
						// アイコンの場合複数選択にも対応
						ArrayList<Integer> idList = new ArrayList<Integer>();
						ArrayList<Integer> openFlags = new ArrayList<Integer>();

						ArrayList<String> url = new ArrayList<>();
						// mEditArray holds grid positions as strings that index into
						// mSearchItemList.list. This builds parallel id, url and open-flag lists,
						// with every flag set to 1.
						for (int i = 0; i < mAdapter.mEditArray.size(); i++) {
							int selectedIndex = Integer.parseInt(mAdapter.mEditArray.get(i));
							idList.add(mSearchItemList.list.get(selectedIndex).getId());
							url.add(mSearchItemList.list.get(selectedIndex).getImgUrl());
							openFlags.add(1);
						}
						// Copies of the picks are also appended to PostHsActivity.searchItems, so
						// the next time this picker opens, setMaxSize and the count include them.
						for (int i = 0; i < mAdapter.mEditArray.size(); i++) {
							int selectedIndex = Integer.parseInt(mAdapter.mEditArray.get(i));
							SearchItem item1 = new SearchItem();

							item1.setId(mSearchItemList.list.get(selectedIndex).getId());
							item1.setImgUrl(mSearchItemList.list.get(selectedIndex).getImgUrl());
							item1.isOpen = 1;

							PostHsActivity.searchItems.add(item1);
						}
						Intent intent1 = new Intent();
						Bundle bundle = new Bundle();
						bundle.putIntegerArrayList("request_is_open", openFlags);
						bundle.putIntegerArrayList("request_id",idList);
						bundle.putStringArrayList("request_image_url",url);

						intent1.putExtras(bundle);
						((ItemSelectActivity) getActivity()).finishWithResult(intent1);


					}

				}
				break;
			}
			// super runs for every menu item, including after the result has been handed back.
			return super.onOptionsItemSelected(item);
		}

		@Override
		public void	onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

			// "set" appears only in multiple mode, and only when from is empty or "icon". It
			// starts disabled and is enabled at once for "icon".
			if (TextUtils.isEmpty(from) || from.equals("icon")) {
				if(multipleMode) {
					menu.add(Menu.NONE, Menu.FIRST + 0, Menu.NONE, getString(R.string.set)).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					if (!TextUtils.isEmpty(from)) {
						menu.findItem(1).setEnabled(true);
					}
				}
			}
			this.menu = menu;
		}

		@Override
		public void onShowLastItem() {

			// mPage was already advanced, so mPage - 1 is the number of loaded pages. Example:
			// with mCount 61 and mPage 2, 61 > 60 fetches page 2. mIsLoading is cleared first so
			// the request can start.
			Logger.logError(mCount);
			Logger.logError(mPage - 1);
			mIsLoading = false;

			if (mCount > 60 * (mPage - 1)) {
				getJson(false);
			} else {
				try {
					mListView.removeFooterView(mFooterProgress);
				} catch (Exception e) {
					Logger.logWarning(e);
				}
			}
		}

		@Override
		public void onSelect(int position) {

			// With an empty from, "set" is enabled only when position equals 1. "icon" always
			// enables it, guarded against a menu that does not exist yet.
			if (this.multipleMode) {
				if(TextUtils.isEmpty(from)){
					menu.findItem(1).setEnabled(position == 1);
				} else if(this.from.equals("icon")){
					if(menu != null) {
						menu.findItem(1).setEnabled(true);
					}
				}
			}
		}

		@Override
		public void onChangeArray(Boolean flg, String position, long itemId) {
			// In single mode any change immediately returns the tapped item.
			if (!this.multipleMode) {
				mSelectItem = mSearchItemList.list.get(Integer.valueOf(position));

				((ItemSelectActivity) getActivity()).setResultAndFinish(mType, mSelectItem.getId(), mSelectItem.getImgUrl());

			} else {
				// flg true means the item was checked. "wp" finishes at once with the full-size
				// url, kisekae flag, id and open flag.
				if (flg) {

					mSelectItem = mSearchItemList.list.get(Integer.valueOf(position));
					if (!TextUtils.isEmpty(from) && from.equals("wp")) {
						Intent intent1 = new Intent();

						Bundle bundle = new Bundle();
						bundle.putString("request_image_url", mSelectItem.getImgFullUrl());
						bundle.putInt("request_kisekae_flg", mSelectItem.kisekaeFlg);
						bundle.putInt("request_id", mSelectItem.getId());
						bundle.putInt("request_is_open", mSelectItem.isOpen);

						intent1.putExtras(bundle);
						// マイボードのIDとマイボードの画像UrlとKisekaeFlagを返却
						((ItemSelectActivity) getActivity()).finishWithResult(intent1);

					}
				} else {

					// 選択チェックの解除
					if (!TextUtils.isEmpty(from) && from.equals("icon")) {
						// Unchecking an icon removes it by id from both static PostHsActivity
						// lists. The searchItems loop steps i back after each removal so the
						// element that shifted into place is still checked.
						int id = mSearchItemList.list.get(Integer.parseInt(position)).getId();
						// 追加したアイコンを削除
						if (PostHsActivity.iconIds.contains(id)) {

							for (int i = 0; i < PostHsActivity.iconIds.size(); i++) {
								if (PostHsActivity.iconIds.get(i) == id) {

									PostHsActivity.iconIds.remove(i);
								}
							}

							for (int i = 0; i < PostHsActivity.searchItems.size(); i++) {
								if (PostHsActivity.searchItems.get(i).getId() == id) {
									PostHsActivity.searchItems.remove(PostHsActivity.searchItems.get(i));
									i--;
								}
							}

						}

					}

				}

				// In "icon" mode each check adds 1 and each uncheck subtracts 1, starting from the
				// total set in postSuccessExecute.
				if (!TextUtils.isEmpty(from)) {
					if(this.from.equals("icon")) {
						if (flg) {
							count ++;
						} else {
							count--;
						}
						selectedCountText.setText(count + "/16");
					}
				}
			}
		}
	}
