/*
 * Lists a user's liked items of one type (icons, wallpapers or homescreens) in a staggered grid.
 * The owner can select items to delete them or move them into folders; when opened with a target
 * folder, the selection is copied into that folder instead. The static factories pack type, user
 * id and target folder into the arguments, and onCreate reads them and decides copy mode.
 * onActivityCreated builds the search parameters, and postSuccessExecute creates or refreshes the
 * adapter each time a page arrives. Selected entries live in the adapter's mEditArray as list
 * positions, which the menu item and footer buttons turn into type/id pairs for requests or for
 * FolderSelectActivity.
 */
package jp.obtenor.app.cocoppa.page.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.params.SearchParams;
import jp.obtenor.app.cocoppa.network.params.SerialNameValue;
import jp.obtenor.app.cocoppa.network.request.LikeDeleteTask;
import jp.obtenor.app.cocoppa.network.request.LikeCopyTask;
import jp.obtenor.app.cocoppa.page.folder.adapter.BaseSelectAdapter;
import jp.obtenor.app.cocoppa.page.folder.adapter.ItemSelectFolderAdapter;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity;
import jp.obtenor.app.cocoppa.store.StoreDetailFragment;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;

/**
 * Acts as its own button listener, API callback and adapter event listener, so selection changes,
 * button clicks and request results all land on the fields below.
 */
public class ItemSelectFolderFragment extends BaseListFragment implements View.OnClickListener,
		BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback, BaseSelectAdapter.EventListener {

	/**
	 * Argument keys written by the factories and read back in onCreate; the item type travels
	 * separately under the literal key "key_type".
	 */
	private static final String ARGS_TARGET_USER_ID = "_args_target_user_id_";
	private static final String ARGS_TARGET_FOLDER_ID = "_args_target_folder_id_";
	private static final String ARGS_TYPE = "_args_target_folder_type_";
	/**
	 * Whose likes are listed; comparing it with UserPrefs.getUserId() decides whether the owner
	 * menu item appears.
	 */
	private long mUserId = -1;

	/**
	 * Holds -912 when no target folder was given, and every copy-mode check compares against that
	 * value.
	 */
	private long mTargetFolderId;
	private TextView mTextTitle;
	private TextView mTextCount;
	private TextView mTextSelectCount;
	private Button mBtnRight;
	private Button mBtnLeft;
	private LinearLayout mLayoutFooter;
	/**
	 * Last count reported by the adapter through onSelect; both footer buttons are enabled only
	 * while it is above zero.
	 */
	private int mSelectCount = 0;
	private View header;
	private View mFooterView;
	private Menu mMenu;
	private Boolean mIsEditMode = false;
	private Boolean mIsMatagiMode = false;

	/**
	 * Opens a user's likes for browsing, with the folder id fixed at -912 so copy mode stays off.
	 * The page view is tracked here, e.g. type "wp" for the logged-in user tracks
	 * "pv_mypage_folder_wp".
	 */
	public static final ItemSelectFolderFragment init(String type, long userId) {
		Bundle bundle = new Bundle();
		bundle.putString("key_type", type);
		bundle.putLong(ARGS_TARGET_USER_ID, userId);
		bundle.putLong(ARGS_TARGET_FOLDER_ID, -912);
		ItemSelectFolderFragment fragment = new ItemSelectFolderFragment();
		fragment.setArguments(bundle);
		sendPageView(type, userId);
		return fragment;
	}

	/**
	 * Opens the logged-in user's likes in copy mode for the given folder; the page view is sent
	 * with user id -1, so it is tracked under the userpage key.
	 */
	public static final ItemSelectFolderFragment initSelectMode(String type, long folderId) {
		Bundle bundle = new Bundle();
		bundle.putString("key_type", type);
		bundle.putLong(ARGS_TARGET_USER_ID, UserPrefs.getUserId());
		bundle.putLong(ARGS_TARGET_FOLDER_ID, folderId);
		ItemSelectFolderFragment fragment = new ItemSelectFolderFragment();
		fragment.setArguments(bundle);
		sendPageView(type, -1);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isAd = false;
		Bundle bundle = getArguments();
		if (bundle != null) {
			mType = bundle.getString("key_type");
			mTargetFolderId = bundle.getLong(ARGS_TARGET_FOLDER_ID, -912);
			mUserId = bundle.getLong(ARGS_TARGET_USER_ID);
		}

		super.onCreate(savedInstanceState);
		// A target folder id other than -912 means the selected items are copied into that folder
		mIsMatagiMode = mTargetFolderId != -912;
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_select_folder_fragment_view, null);

		// Icons use the second grid and hide the first; other types keep the first grid, and
		// mListView points at whichever grid is used.
		if (mType.equals("icon")) {
			mListView = (StaggeredGridView) view.findViewById(R.id.gridView2);
			mListView.setVisibility(View.VISIBLE);
			StaggeredGridView gv = (StaggeredGridView) view.findViewById(R.id.gridView1);
			gv.setVisibility(View.GONE);

		} else {
			mListView = (StaggeredGridView) view.findViewById(R.id.gridView1);
		}

		View headerView = inflater.inflate(R.layout.item_select_folder_fragment_header_view, null);
		mListView.addHeaderView(headerView);

		// Items per row come from the application's per-type layout setting.
		mItemLineCount = MyApplication.getLayoutType(mType);

		mFooterProgress = inflater.inflate(R.layout.item_select_folder_fragment_footer_progress, null);
		mListView.addFooterView(mFooterProgress);

		mLayoutFooter = (LinearLayout) view.findViewById(R.id.footer);
		// The footer stays hidden until setMode(true) shows it.
		mLayoutFooter.setVisibility(View.GONE);

		mBtnLeft = (Button) view.findViewById(R.id.btn_left);
		mBtnLeft.setText(getString(R.string.item_select_folder_fragment_btn_left));

		mBtnRight = (Button) view.findViewById(R.id.btn_right);
		mBtnRight.setText(getString(R.string.item_select_folder_fragment_btn_right));

		View titleView = inflater.inflate(R.layout.item_select_folder_fragment_title_view, null);

		View v = inflater.inflate(R.layout.item_select_folder_fragment_v, null);
		mListView.addFooterView(v);

		mTextTitle = (TextView) titleView.findViewById(R.id.title);
		mTextCount = (TextView) titleView.findViewById(R.id.count);
		mTextCount.setVisibility(View.VISIBLE);
		mTextSelectCount = (TextView) titleView.findViewById(R.id.text_select_count);

		// Only "icon", "wp" and "hs" set a title; any other type leaves both the title and the
		// action bar untouched here.
		if (mType.equals("icon")) {
			mTextTitle.setText(getString(R.string.item_select_folder_fragment_text_title_2));
			setUpActionBar(getString(R.string.item_select_folder_fragment_text_title_2), true);
		} else if (mType.equals("wp")) {
			mTextTitle.setText(getString(R.string.item_select_folder_fragment_text_title_3));
			setUpActionBar(getString(R.string.item_select_folder_fragment_text_title_3), true);
		} else if (mType.equals("hs")) {
			mTextTitle.setText(getString(R.string.item_select_folder_fragment_text_title));
			setUpActionBar(getString(R.string.item_select_folder_fragment_text_title), true);
		}

		// mSelectCount is still 0 here, so both buttons start disabled.
		mBtnLeft.setEnabled(mSelectCount > 0);
		mBtnRight.setEnabled(mSelectCount > 0);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so the footer and buttons exist; the adapter may still be null,
		// in which case only the views change.
		setMode(mIsEditMode);
		// Item searches filter by the user as the liker, while homescreen searches use the user id
		// with search type "like".
		mSearchParams = new ItemParams();
		mSearchHsParams = new SearchParams();
		mSearchParams.setGoodUserId(mUserId);
		mSearchHsParams.setUserId(mUserId);
		mSearchHsParams.setSearchType("like");

		if (mIsMatagiMode) {
			mLayoutFooter.setVisibility(View.GONE);
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Changing the flag off and back on makes the framework rebuild the options menu, so
		// onCreateOptionsMenu restores the item's title on return.
		setHasOptionsMenu(false);
		setHasOptionsMenu(true);
	}

	/**
	 * The single place that keeps the edit flag, adapter mode, footer and button listeners in
	 * step; leaving edit mode also clears the select-count text, and with listeners removed the
	 * buttons ignore taps.
	 */
	private void setMode(Boolean isEditMode) {
		mIsEditMode = isEditMode;
		if (mAdapter != null) mAdapter.setEditMode(mIsEditMode);
		if (isEditMode) {
			mLayoutFooter.setVisibility(View.VISIBLE);
			mBtnLeft.setOnClickListener(this);
			mBtnRight.setOnClickListener(this);
		} else {
			mLayoutFooter.setVisibility(View.GONE);
			mTextSelectCount.setText("");
			mBtnLeft.setOnClickListener(null);
			mBtnRight.setOnClickListener(null);
		}
	}

	@Override
	public void postSuccessExecute(final String url, final String responseStr) {
		// Responses can arrive after the fragment is detached, when getString and the views can no
		// longer be used.
		if (!isAdded()) return;
		super.postSuccessExecute(url, responseStr);
		if (mAdapter != null) {
			// In copy mode items must be selectable at once, but the footer's delete and move
			// buttons are hidden because copying is started from the menu item.
			if (mTargetFolderId != -912) {
				mAdapter.setEditMode(true);
				setMode(true);
				mLayoutFooter.setVisibility(View.GONE);
			}

			mAdapter.notifyDataSetChanged();
		} else {
			// Only the first successful response creates the adapter; later pages just notify it.
			mAdapter = new ItemSelectFolderAdapter(getActivity(), false, mList, this);
			mListView.setAdapter(mAdapter);
			ViewHelpers.setOptionalText(header, getString(R.string.item_select_folder_fragment_4));
			try {
				mListView.removeFooterView(mFooterView);
			} catch (Exception e) {
				Logger.logWarning(e);
			}
		}
		// When PostHsActivity already holds chosen items, the cap is 16 minus those. For example,
		// 5 held gives a cap of 11, and 3 selected here shows "8/16".
		if (PostHsActivity.searchItems != null) {
			mAdapter.setMaxSize(16 - PostHsActivity.searchItems.size());
			mCount = mAdapter.mEditArray.size() + PostHsActivity.searchItems.size();
			mTextSelectCount.setText(mCount + "/16");
		}

		// Repeated here because the first-response branch above skips the copy-mode setup.
		if (mTargetFolderId != -912) mAdapter.setEditMode(true);

		// mCount is either the value set by the base class or the combined count computed just
		// above.
		if (mTextCount != null) mTextCount.setText("(" + mCount + ")");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only the list owner gets menu item 1; its label depends on copy mode, and other users
		// get an empty menu.
		if (UserPrefs.getUserId() == mUserId) {
			menu.clear();
			menu.add(Menu.NONE, 1, 0, getString(mIsMatagiMode ? R.string.item_select_folder_fragment
					: R.string.item_select_folder_fragment_3)).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			// Kept so a successful delete can reset the item's title later.
			mMenu = menu;
		} else {
			menu.clear();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				// Outside copy mode the item toggles edit mode and swaps its label; the count is
				// reset to 0 and the buttons are disabled for the new round of selection.
				if (!mIsMatagiMode) {
					mIsEditMode = !mIsEditMode;
					item.setTitle(mIsEditMode ? getString(R.string.base_page_fragment)
							: getString(R.string.item_select_folder_fragment_3));
					setMode(mIsEditMode);
					mSelectCount = 0;
					mBtnLeft.setEnabled(false);
					mBtnRight.setEnabled(false);
				} else {
					// Each mEditArray entry is a position in mList stored as a string, e.g. "3"
					// becomes mList.get(3).getId(), paired with the current type.
					ArrayList<SerialNameValue> nvs = new ArrayList<SerialNameValue>();
					for (String value : mAdapter.mEditArray) {
						int pos = Integer.valueOf(value);
						int id = mList.get(pos).getId();
						nvs.add(new SerialNameValue(mType, id));
					}

					new LikeCopyTask(getActivity(), "Like/Copy", nvs, mTargetFolderId,
							new ApiTask.ApiCallback() {
								@Override
								public void postSuccessExecute(String url, String responseStr) {
									if (!isAdded()) return;
									Toast.makeText(getActivity().getApplicationContext(),
											getString(R.string.item_select_folder_fragment_2), Toast.LENGTH_SHORT)
											.show();

									// The screen closes once the copy succeeds.
									getActivity().finish();
								}

								@Override
								public void postFailedExcute(String url, String responseStr, int errorCode) {
								}
							}).excute();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSelectOver() {
		Toast.makeText(getActivity(), getString(R.string.item_select_folder_fragment_7), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickItem(String type, long id, String title, int price) {
		if (mType.equals("icon")) {
			if (price == 1) {
				nextFragment(StoreDetailFragment.newInstance("icon", id, true));
			} else {
				nextFragment(IconDetailFragment.openItemPage(id));
			}
		} else if (mType.equals("wp")) {
			if (price == 1) {
				nextFragment(StoreDetailFragment.newInstance("wp", id, true));
			} else {
				nextFragment(WallpaperDetailFragment.openItemPage(id));
			}
		} else if (mType.equals("hs")) {
			nextFragment(HsDetailFragment.openItemPage(id));
		}
	}

	@Override
	public void onSelect(int selectCount) {
		mSelectCount = selectCount;
		mBtnLeft.setEnabled(mSelectCount > 0);
		mBtnRight.setEnabled(mSelectCount > 0);
		mTextSelectCount.setText(" " + Integer.toString(selectCount) + "/10 ");
	}

	@Override
	public void onClick(View v) {
		// The right button deletes only after the user confirms, and the dialog's left button does
		// nothing.
		if (v == mBtnRight) {
			showDoubleButtonDialog(getString(R.string.delete_account_activity_3),
					getString(R.string.item_select_folder_fragment_6), getString(R.string.base_page_fragment),
					getString(R.string.item_select_folder_fragment_5), new ConfirmDialogFragment(
							new ConfirmDialogFragment.ButtonListener() {
								@Override
								public void onClickLeftButton() {
								}

								@Override
								public void onClickRightButton() {
									ArrayList<NameValue> nvs = new ArrayList<NameValue>();
									for (String value : mAdapter.mEditArray) {
										int pos = Integer.valueOf(value);
										int id = mList.get(pos).getId();
										nvs.add(new NameValue(mType, id));
									}
									// On success edit mode ends, the menu label resets and the
									// list reloads from page 1. On failure only a connection error
									// shows a dialog.
									new LikeDeleteTask(getActivity(), "Like/Delete", nvs, new ApiTask.ApiCallback() {
										@Override
										public void postSuccessExecute(String url, String responseStr) {
											if (!isAdded()) return;
											setMode(false);
											mMenu.findItem(1).setTitle(
													getString(R.string.item_select_folder_fragment_3));
											mPage = 1;
											getJson(true);
										}

										@Override
										public void postFailedExcute(String url, String responseStr,
												int errorCode) {
											if (!isAdded()) return;
											if (errorCode == ApiTask.ERROR_CONNECT_API) showConnectErrorDialog();
										}
									}).excute();
								}
							}));

		} else if (v == mBtnLeft) {
			// The left button builds the same type/id pairs and hands them to FolderSelectActivity
			// with folder id 0.
			ArrayList<SerialNameValue> nvs = new ArrayList<SerialNameValue>();
			for (String value : mAdapter.mEditArray) {
				int pos = Integer.valueOf(value);
				int id = mList.get(pos).getId();
				nvs.add(new SerialNameValue(mType, id));
			}
			FolderSelectActivity.startUndefaultFolder(getActivity(), 0L, nvs);
		}
	}

	/**
	 * Static so the factories can track the view before the fragment exists; it uses the mypage
	 * key when the id matches the logged-in user and the userpage key otherwise.
	 */
	private static void sendPageView(String mType, long mUserId) {
		if (mUserId == UserPrefs.getUserId())
			AppPrefs.trackPageView("pv_mypage_folder_" + mType);
		else
			AppPrefs.trackPageView("pv_userpage_folder_" + mType);
	}
}
