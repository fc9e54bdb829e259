/*
 * Shows the items of one liked-items folder in a staggered grid and lets the user browse them,
 * edit them (move or delete the selected ones) or pick some for an ItemSelectActivity caller.
 * getJson sends a LikeSearchTask for page mPage. postSuccessExecute parses the reply into
 * FolderSearch and either rebuilds the adapter (page 1) or appends to the list it already holds.
 * Adapter callbacks then drive selection, navigation and loading the next page. When picking
 * icons, the fragment reads and writes the static PostHsActivity.searchItems and iconIds lists so
 * that the combined selection stays within 16. Arguments must come from init or initOthers,
 * because onCreate reads them before anything else runs.
 */
package jp.obtenor.app.cocoppa.page.folder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.FolderSearch;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.params.SerialNameValue;
import jp.obtenor.app.cocoppa.network.request.LikeDeleteTask;
import jp.obtenor.app.cocoppa.network.request.LikeSearchTask;
import jp.obtenor.app.cocoppa.page.folder.adapter.BaseSelectAdapter;
import jp.obtenor.app.cocoppa.page.folder.adapter.IconHsWpFolderAdapter;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.myboard.ItemSelectActivity;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity;
import jp.obtenor.app.cocoppa.store.StoreDetailFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;

/**
 * Acts as the footer-button click listener, the reload listener, the search API callback and the
 * adapter event listener all at once.
 */
public class IconHsWpFolderFragment extends BaseNavigationFragment implements View.OnClickListener,
        BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback, BaseSelectAdapter.EventListener {

    /**
     * Holds the page-1 response; later pages are appended to its list. The index strings in
     * mAdapter.mEditArray point into this list.
     */
    private FolderSearch mFolderSearch;

    private StaggeredGridView mListView;
    private View mFooter;

    private View mHeader;
    private boolean mIsMultipleMode;

    private IconHsWpFolderAdapter mAdapter;
    /**
     * Page number for the next getJson call. Each successful load sets it to the page the server
     * returned plus one.
     */
    private int mPage;
    private int mPadding;

    private TextView mTextTitle;
    private TextView mTextCount;
    private TextView mTextSelectCount;

    private LinearLayout mLayoutFooter;
    private Button mBtnLeft;
    private Button mBtnRight;
    /**
     * Number of items selected in edit mode; the delete button is enabled only while this is above
     * zero.
     */
    private int mSelectCount = 0;

    /**
     * Stays null until onCreate, which sets it to false only if it is still unset, so an instance
     * that is created again keeps its edit state.
     */
    private Boolean mIsEditMode;
    /**
     * True when the fragment was opened to pick items rather than to browse.
     */
    private Boolean mIsSelctMode = false;
    private Boolean mIsOthersFolder = false;

    private FolderSearch.FolderItem mSelectItem;
    private long mTargetFolderId;

    private Menu mMenu;

    private static final int DEFAULT_SIZE = 20;
    private static final int RLM = -1;
    private static final int RLW = -2;

    private String mFrom;
    /**
     * Running total of icons chosen here plus those already in PostHsActivity.searchItems, shown
     * as "n/16".
     */
    private int mCount;

    private Handler mHandler = new Handler();

    private static final String ARGS_FOLDER_ID = "__args_folder_id__";
    private static final String ARGS_IS_OTHERS_FOLDER = "__args_is_others_folder__";
    private static final String ARGS_IS_SELECT_MODE = "__args_is_select_mode__";
    private static final String ARGS_IS_MULTIPLE_MODE = "__args_is_multiple_mode__";

    /**
     * Opens the user's own folder for plain browsing: no select mode, no from value, single mode.
     */
    public static final IconHsWpFolderFragment init(long folderId) {
        return init(folderId, false, null, false);
    }

    /**
     * A from value of "icon" or "wp" changes the request, the selection cap and what a pick
     * returns. A null from means an ordinary folder. Each call also records a page view.
     */
    public static final IconHsWpFolderFragment init(long folderId, Boolean isSelectMode,
            String from, boolean isMultipleMode) {
        final Bundle bundle = new Bundle();
        bundle.putLong(ARGS_FOLDER_ID, folderId);
        bundle.putBoolean(ARGS_IS_OTHERS_FOLDER, false);
        bundle.putBoolean(ARGS_IS_SELECT_MODE, isSelectMode);
        bundle.putBoolean(ARGS_IS_MULTIPLE_MODE, isMultipleMode);
        bundle.putString("key_from", from);

        IconHsWpFolderFragment fragment = new IconHsWpFolderFragment();
        fragment.setArguments(bundle);

        AppPrefs.trackPageView("pv_mypage_folder_myself");

        return fragment;
    }

    /**
     * Opens another user's folder. The multiple-mode and from keys are not stored, so onCreate
     * reads false and null, and onCreateOptionsMenu adds nothing.
     */
    public static final IconHsWpFolderFragment initOthers(long folderId) {
        final Bundle bundle = new Bundle();
        bundle.putLong(ARGS_FOLDER_ID, folderId);
        bundle.putBoolean(ARGS_IS_OTHERS_FOLDER, true);
        bundle.putBoolean(ARGS_IS_SELECT_MODE, false);

        IconHsWpFolderFragment fragment = new IconHsWpFolderFragment();
        fragment.setArguments(bundle);

        AppPrefs.trackPageView("pv_userpage_folder_myself");

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // mPage is reset to 1 only when arguments are present. The arguments are read before
        // super.onCreate runs.
        if (args != null) {
            mTargetFolderId = args.getLong(ARGS_FOLDER_ID, -1);
            mIsSelctMode = args.getBoolean(ARGS_IS_SELECT_MODE);
            mIsOthersFolder = args.getBoolean(ARGS_IS_OTHERS_FOLDER);
            mFrom = args.getString("key_from");
            mIsMultipleMode = args.getBoolean(ARGS_IS_MULTIPLE_MODE, false);
            mPage = 1;
        }
        if (mIsEditMode == null) {
            mIsEditMode = false;
        }

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.main, null);

        mListView = (StaggeredGridView) v.findViewById(R.id.grid_view);
        mLayoutFooter = (LinearLayout) v.findViewById(R.id.footer);
        // The edit footer stays hidden until setMode(true).
        mLayoutFooter.setVisibility(View.GONE);

        mBtnLeft = (Button) v.findViewById(R.id.button_left);
        mBtnLeft.setText(getString(R.string.edit_select_items));

        mBtnRight = (Button) v.findViewById(R.id.button_right);
        mBtnRight.setText(getString(R.string.delete_from_folder));

        mHeader = inflater.inflate(R.layout.header_view, null);

        mFooter = inflater.inflate(R.layout.grid_scroll_view_footer, null);
        // The header is attached only when picking icons with a non-null shared list. Otherwise it
        // is inflated but left unattached, yet its text views still receive the title and counts.
        if (PostHsActivity.searchItems != null) {
            if (!TextUtils.isEmpty(mFrom) && mFrom.equals("icon")) {
                mListView.addHeaderView(mHeader);
            }
        }

        mTextTitle = (TextView) mHeader.findViewById(R.id.text_title);
        mTextCount = (TextView) mHeader.findViewById(R.id.text_count);
        mTextSelectCount = (TextView) mHeader.findViewById(R.id.text_select_count);
        if (!TextUtils.isEmpty(mFrom) && mFrom.equals("icon")) {
            mTextSelectCount.setVisibility(View.VISIBLE);
            // Placeholder only; the first successful load replaces it with the real combined
            // count.
            mTextSelectCount.setText("0/16");
        }

        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getActivity()
                .getResources().getDisplayMetrics());

        mBtnRight.setEnabled(mSelectCount > 0);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Switching the flag off and back on makes the host rebuild the options menu, so
        // onCreateOptionsMenu runs again on every resume.
        setHasOptionsMenu(false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reapplies the kept edit state to the new views before the adapter is rebuilt.
        setMode(mIsEditMode);

        // If an adapter already exists, the view was recreated while this instance kept its data.
        // A new adapter is then built from mFolderSearch.list without a network call; on the first
        // creation page 1 is requested instead.
        if (mAdapter != null) {
            mAdapter = null;
            if (TextUtils.isEmpty(mFrom)) {
                mAdapter = new IconHsWpFolderAdapter(getActivity(), mIsSelctMode,
                        mFolderSearch.list, this);
            } else {
                // The 16 passed here is the selection cap used when a from value is set.
                mAdapter = new IconHsWpFolderAdapter(getActivity(), mIsSelctMode,
                        mFolderSearch.list, this, 16, mFrom);
            }
            mListView.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();

            if (mFolderSearch != null) {
                mTextCount.setText("(" + mFolderSearch.count + ")");
                if (mFolderSearch.folder != null) {
                    mTextTitle.setText(mFolderSearch.folder.name);
                }
            }

            mListView.setAdapter(mAdapter);
        } else {
            getJson(true);
        }
    }

    /**
     * Requests page mPage of the target folder. When from is set it is sent as an extra request
     * parameter; isRefresh is passed through to the task.
     */
    private void getJson(Boolean isRefresh) {
        if (TextUtils.isEmpty(mFrom)) {
            new LikeSearchTask(getActivity(), "Like/Search", mTargetFolderId, mPage, isRefresh,
                    this).excute();
        } else {
            new LikeSearchTask(getActivity(), "Like/Search", mTargetFolderId, mPage, mFrom,
                    isRefresh, this).excute();
        }
    }

    /**
     * In edit mode the footer is shown and both buttons get this fragment as their listener.
     * Otherwise the footer is hidden, the "n/16" text is cleared and the listeners are removed, so
     * the buttons do nothing.
     */
    private void setMode(Boolean isEditMode) {
        mIsEditMode = isEditMode;

        if (mAdapter != null) {
            mAdapter.setEditMode(isEditMode);
        }

        if (isEditMode) {
            mLayoutFooter.setVisibility(View.VISIBLE);
            mBtnLeft.setOnClickListener(this);
            mBtnRight.setOnClickListener(this);
        } else {
            mLayoutFooter.setVisibility(View.GONE);
            mTextSelectCount.setText("");

            // リスナーを外す
            mBtnLeft.setOnClickListener(null);
            mBtnRight.setOnClickListener(null);
        }
    }

    @Override
    public void postSuccessExecute(String json, String tag) {
        // The reply can arrive after the fragment has been detached; returning early avoids
        // calling getString and getActivity without an activity.
        if (!isAdded()) {
            return;
        }
        Logger.logError(json);

        FolderSearch folderSearch = new Gson().fromJson(JsonUtil.getResult(json),
                FolderSearch.class);

        // The empty message appears only when page 1 comes back with no items. Any later reply
        // clears it.
        if (mPage == 1 && folderSearch.list.size() == 0) {
            ViewHelpers.setOptionalText(mHeader, getString(R.string.empty_text));
        } else {
            ViewHelpers.setOptionalText(mHeader, null);
        }

        // The server's page number decides the branch below, not the page that was asked for.
        mPage = folderSearch.page;

        // Page 1 replaces the data and the adapter, which drops any earlier selection. Later pages
        // add to the same list object the adapter holds, so notifying it is enough.
        if (mPage == 1) {
            mFolderSearch = folderSearch;

            Logger.logError(mFolderSearch.list.size());
            if (TextUtils.isEmpty(mFrom)) {
                mAdapter = new IconHsWpFolderAdapter(getActivity(), mIsSelctMode,
                        mFolderSearch.list, this);

            } else {
                mAdapter = new IconHsWpFolderAdapter(getActivity(), mIsSelctMode,
                        mFolderSearch.list, this, 16, mFrom);

            }
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else if (mPage > 1) {
            mFolderSearch.list.addAll(folderSearch.list);
            mAdapter.notifyDataSetChanged();
        }

        if (PostHsActivity.searchItems != null) {

            // The cap is 16 minus the icons already chosen. For example, with 5 already in
            // searchItems the adapter allows 11 more, and with 2 selected here the label reads
            // 7/16.
            mAdapter.setMaxSize(16 - PostHsActivity.searchItems.size());
            mCount = mAdapter.mEditArray.size() + PostHsActivity.searchItems.size();
            mTextSelectCount.setText(mCount + "/16");
        }

        mTextTitle.setText(mFolderSearch.folder.name);
        mTextCount.setText("(" + mFolderSearch.count + ")");
        // For example, a reply for page 1 leaves mPage at 2, so the next load asks for page 2.
        mPage++;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Another user's folder gets no items, and mMenu stays unset.
        if (mIsOthersFolder) {
            return;
        }
        menu.clear();

        // The single item with id 1 appears only in multiple mode for an ordinary folder or for
        // icons. In select mode it starts disabled until onSelect enables it, except when from is
        // set, where it is enabled at once.
        if ((TextUtils.isEmpty(mFrom) || mFrom.equals("icon")) && mIsMultipleMode) {
            int id = 1;
            int order = Menu.NONE;

            int itemId = id;
            menu.add(Menu.NONE, itemId, order,
                    (mIsSelctMode) ? getString(R.string.enter_edit_mode_select) : getString(R.string.enter_edit_mode_title))
                    .setEnabled(!mIsSelctMode)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
                            | MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (!TextUtils.isEmpty(mFrom)) {
                menu.findItem(1).setEnabled(true);
            }
        }
        mMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            if (mIsSelctMode) {
                // Single pick from an ordinary folder: the first index in mEditArray is chosen. If
                // nothing is selected, mSelectItem keeps whatever value it already had.
                if (TextUtils.isEmpty(mFrom)) {
                    if (mAdapter != null && !mAdapter.mEditArray.isEmpty()) {
                        mSelectItem = mFolderSearch.list.get(
                                Integer.parseInt(mAdapter.mEditArray.get(0)));
                    }
                    ((ItemSelectActivity) getActivity()).setResultAndFinish(mSelectItem.type,
                            mSelectItem.id, mSelectItem.image);
                } else if (mFrom.equals("icon")) {
                    // Builds three parallel lists, one entry per selected index: id (cast from
                    // long to int), image URL and an open flag of 1. These are returned in the
                    // result intent.
                    ArrayList<Integer> iconIds = new ArrayList<Integer>();
                    ArrayList<Integer> isOpen = new ArrayList<Integer>();
                    ArrayList<String> images = new ArrayList<String>();
                    for (int i = 0; i < mAdapter.mEditArray.size(); i++) {
                        int index = Integer.parseInt(mAdapter.mEditArray.get(i));
                        iconIds.add((int) mFolderSearch.list.get(index).id);
                        images.add(mFolderSearch.list.get(index).image);
                        isOpen.add(1);
                    }
                    // Also appends each selected icon to the shared PostHsActivity.searchItems, so
                    // the posting screen sees them after this activity finishes.
                    for (int i = 0; i < mAdapter.mEditArray.size(); i++) {
                        int index = Integer.parseInt(mAdapter.mEditArray.get(i));

                        SearchItem searchItem = new SearchItem();
                        searchItem.setId((int) mFolderSearch.list.get(index).id);
                        searchItem.setImgUrl(mFolderSearch.list.get(index).image);
                        searchItem.isOpen = 1;
                        PostHsActivity.searchItems.add(searchItem);
                    }
                    Intent intent = new Intent();
                    Bundle args = new Bundle();
                    args.putIntegerArrayList("request_is_open", isOpen);
                    args.putIntegerArrayList("request_id", iconIds);
                    args.putStringArrayList("request_image_url", images);
                    intent.putExtras(args);

                    ((ItemSelectActivity) getActivity()).finishWithResult(intent);
                }

            } else {
                // Outside select mode the item toggles edit mode, and its title becomes cancel
                // while editing. The selection count is reset so delete starts disabled.
                mIsEditMode = !mIsEditMode;
                item.setTitle(mIsEditMode ? getString(R.string.btl_cancel)
                        : getString(R.string.enter_edit_mode_title));

                setMode(mIsEditMode);

                mSelectCount = 0;
                mBtnRight.setEnabled(mSelectCount > 0);
            }
        }

        // Every item id, including 1, is passed on to the superclass afterwards.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShowLastItem() {
        // Loads more only while the total exceeds the items loaded so far, assuming 20 per page.
        // For example, with count 45: mPage 3 gives 45 > 40, so page 3 is fetched; mPage 4 gives
        // 45 > 60, so loading stops.
        if (mFolderSearch.count > (mPage - 1) * DEFAULT_SIZE) {
            getJson(false);
        }
    }

    @Override
    public void onSelectOver() {
        // The adapter calls this when a selection would go past its cap.
        Toast.makeText(getActivity(), getString(R.string.dialog_upload_error),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Despite its name, fullImage carries the item type ("icon", "wp" or "hs"). For icons and
     * wallpapers, isOpen 1 opens the store detail page instead of the item page.
     */
    @Override
    public void onClickItem(String fullImage, long id, String type, int isOpen) {
        if (fullImage.equals("icon")) {
            if (isOpen == 1) {
                nextFragment(StoreDetailFragment.newInstance("icon", id, true));
            } else {
                nextFragment(IconDetailFragment.openItemPage(id));
            }

        } else if (fullImage.equals("wp")) {
            if (isOpen == 1) {
                nextFragment(StoreDetailFragment.newInstance("wp", id, true));
            } else {
                nextFragment(WallpaperDetailFragment.openItemPage(id));
            }

        } else if (fullImage.equals("hs")) {
            nextFragment(HsDetailFragment.openItemPage(id));
        }
    }

    @Override
    public void onSelect(int count) {
        // When picking several items, an ordinary folder enables confirm only when exactly one
        // item is selected, while icon picking always enables it. In edit mode the count is stored
        // and shown out of 10.
        if (mIsSelctMode && mIsMultipleMode) {
            if (TextUtils.isEmpty(mFrom)) {
                mMenu.findItem(1).setEnabled(count == 1);
            } else if (mFrom.equals("icon")) {

                mMenu.findItem(1).setEnabled(true);

            }

        } else {
            mSelectCount = count;
            mBtnRight.setEnabled(mSelectCount > 0);
            mTextSelectCount.setText(" " + Integer.toString(count) + "/10 ");
        }
    }

    /**
     * Any returned result, whatever its codes, ends edit mode and reloads the folder from page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        setMode(false);
        mMenu.findItem(1).setTitle(getString(R.string.enter_edit_mode_title));
        mPage = 1;
        getJson(true);
    }

    @Override
    public void onClick(View v) {
        // With nothing selected, this opens folder selection for the default folder. Otherwise it
        // passes a type/id pair for each selected list index.
        if (v == mBtnLeft) {
            if (mSelectCount == 0) {
                FolderSelectActivity.startDefaultFolder(this, mTargetFolderId);
            } else {
                ArrayList<SerialNameValue> idArray = new ArrayList<SerialNameValue>();
                for (final String id : mAdapter.mEditArray) {
                    int index = Integer.valueOf(id);
                    long itemId = mFolderSearch.list.get(index).id;

                    String type = mFolderSearch.list.get(index).type;

                    idArray.add(new SerialNameValue(type, itemId));
                }
                FolderSelectActivity.startUndefaultFolder(getActivity(), mTargetFolderId, idArray);
            }
        } else if (v == mBtnRight) {
            // The cancel button of the confirmation does nothing; only the delete button sends the
            // request.
            showDoubleButtonDialog(getString(R.string.comfirm_delete_title),
                    getString(R.string.comfirm_delete_content), getString(R.string.btl_cancel),
                    getString(R.string.btn_delete),
                    new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                        @Override
                        public void onClickLeftButton() {
                        }

                        @Override
                        public void onClickRightButton() {

                            // Converts each selected index string into the item's type and id, in
                            // mEditArray order.
                            ArrayList<NameValue> idArray = new ArrayList<NameValue>();
                            for (final String id : mAdapter.mEditArray) {
                                int index = Integer.valueOf(id);
                                long itemId = mFolderSearch.list.get(index).id;

                                String type = mFolderSearch.list.get(index).type;
                                idArray.add(new NameValue(type, itemId));
                            }

                            LikeDeleteTask task = new LikeDeleteTask(getActivity(),
                                    "Like/Delete", mTargetFolderId, idArray,
                                    new ApiTask.ApiCallback() {
                                        @Override
                                        public void postSuccessExecute(String json, String tag) {
                                            if (!isAdded()) {
                                                return;
                                            }

                                            // After a delete the list indices no longer match, so
                                            // edit mode ends and page 1 is fetched again.
                                            setMode(false);
                                            mMenu.findItem(1).setTitle(
                                                    getString(R.string.enter_edit_mode_title));

                                            // 成功したらとりあえず今のとこ再読み込み
                                            mPage = 1;
                                            getJson(true);
                                        }

                                        @Override
                                        public void postFailedExcute(String json, String tag,
                                                int errorCode) {
                                            if (!isAdded()) {
                                                return;
                                            }

                                            // Only a connection error shows a dialog; other
                                            // failures leave the screen unchanged.
                                            if (errorCode == ApiTask.ERROR_CONNECT_API) {
                                                showConnectErrorDialog();
                                            }
                                        }
                                    });
                            task.excute();
                        }
                    }));
        }
    }

    /**
     * position is the item's index into mFolderSearch.list, given as a string.
     */
    @Override
    public void onChangeArray(Boolean isChecked, String position, long icon_id) {

        // In single mode, any change returns that item right away and finishes the activity.
        if (!mIsMultipleMode) {
            mSelectItem = mFolderSearch.list.get(Integer.valueOf(position));

            ((ItemSelectActivity) getActivity()).setResultAndFinish(mSelectItem.type,
                    mSelectItem.id, mSelectItem.image);

        } else {

            if (isChecked) {
                mSelectItem = mFolderSearch.list.get(Integer.valueOf(position));

                // For wallpapers, checking an item returns its full image, id and kisekae flag
                // right away.
                if (!TextUtils.isEmpty(mFrom) && mFrom.equals("wp")) {
                    Intent intent = new Intent();

                    Bundle args = new Bundle();
                    args.putString("request_image_url", mSelectItem.imageFull);
                    args.putInt("request_id", (int) mSelectItem.id);
                    args.putInt("request_kisekae_flg", mSelectItem.kisekaeFlg);
                    intent.putExtras(args);

                    ((ItemSelectActivity) getActivity()).finishWithResult(intent);

                }

            } else {
                // Unchecking an icon removes every entry with that id from both shared lists. The
                // i-- makes the loop look again at the index that an entry shifted into after a
                // removal. contains receives a boxed Integer, so it compares by value.
                if (!isChecked
                        && !TextUtils.isEmpty(mFrom)
                        && mFrom.equals("icon")) {
                    int index = Integer.parseInt(position);
                    int selectId = (int) mFolderSearch.list.get(index).id;

                    if (PostHsActivity.iconIds.contains(selectId)) {
                        for (int i = 0; i < PostHsActivity.iconIds.size(); i++) {

                            if (PostHsActivity.iconIds.get(i) == selectId) {
                                PostHsActivity.iconIds.remove(i);
                                i--;
                            }
                        }
                        for (int i = 0; i < PostHsActivity.searchItems.size(); i++) {
                            if (PostHsActivity.searchItems.get(i).getId() == selectId) {
                                PostHsActivity.searchItems.remove(PostHsActivity.searchItems
                                        .get(i));
                                i--;
                            }
                        }
                    }

                }
            }
            // Keeps the combined count in step with checks. For example, 3 earlier plus 2 checked
            // shows 5/16, and unchecking one shows 4/16.
            if (!TextUtils.isEmpty(mFrom) && mFrom.equals("icon")) {
                if (isChecked) {
                    mCount++;

                } else {
                    mCount--;
                }
                mTextSelectCount.setText(mCount + "/16");
            }

        }
    }

    @Override
    public void onReloadBtnClick(String tag) {
        // Retries with the current mPage value, which is not reset to 1.
        getJson(true);
    }
}
