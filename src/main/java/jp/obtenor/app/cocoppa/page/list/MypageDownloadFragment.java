/*
 * Lists a user's downloaded icons, wallpapers or home screens, or their used home screens or own
 * items, inside the base list fragment, with a radio group to switch type. Each radio change
 * resets paging and calls startSearch, which fills the base class's search parameters before
 * getJson fetches. postSuccessExecute lets the base class apply the reply, then sets columns and
 * the count label. For the user's own history, menu item 1 opens DLHistoryDeleteActivity with
 * request code 123, and a RESULT_OK return fetches the list again. The menu field is set by
 * onCreateOptionsMenu and read by the edit-mode toggles.
 */
package jp.obtenor.app.cocoppa.page.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.network.params.SearchParams;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.util.ViewHelpers;

/**
 * アイコン、壁紙、ホームスクリーンのダウンロード履歴一覧
 */
public class MypageDownloadFragment extends BaseListFragment implements View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback {

    private RadioGroup typeGroup;
    private RadioButton iconRadio;
    private RadioButton wpRadio;
    private RadioButton hsRadio;

    private LinearLayout headerLayout;
    private LinearLayout mEditBar;
    private Button selectAllButton;
    private Button deleteButton;
    private TextView countText;
    /**
     * True searches by owner with search type "used" and allows inline selection; false searches
     * download history.
     */
    private Boolean editMode;
    private long mUserId;

    /**
     * True when the shown user is the logged-in user; only then can menu item 1 be offered.
     */
    private Boolean isMyself = false;
    /**
     * True lets onCheckedChanged act on a radio change; false makes it skip exactly one change and
     * set itself back to true.
     */
    private Boolean suppressChange = true;

    /**
     * Saved only when onCreateOptionsMenu adds item 1; the edit-mode toggles look that item up
     * through it.
     */
    private Menu menu;

    /**
     * When true, the radio group is hidden, the count label is shown and every search goes to home
     * screens with search type "used".
     */
    private Boolean usedHs = false;

    /**
     * Creates a fragment in history mode: mode and usedHs are stored as false, and the type is
     * written under both "key_type", which onCreate reads, and "_args_type_".
     */
    public static final MypageDownloadFragment newInstance(long userId, String type) {
        Bundle args = new Bundle();
        args.putString("key_type", type);
        args.putLong("__args_user_id__", userId);
        args.putString("_args_type_", type);
        args.putBoolean("__args_mode__", false);
        args.putBoolean("__args_used_hs__", false);
        args.putSerializable("key_search_content", new SearchContent());
        MypageDownloadFragment instance = new MypageDownloadFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchHsType = "download";
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getString("key_type");
            mUserId = bundle.getLong("__args_user_id__");
            editMode = bundle.getBoolean("__args_mode__");
            usedHs = bundle.getBoolean("__args_used_hs__");
            // Comparing with the logged-in user id decides whether the edit and delete menus can
            // appear.
            isMyself = UserPrefs.getUserId() == mUserId ? true : false;
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // ヘッダー
        header = inflater.inflate(R.layout.header_item_list, null);
        // フッター
        LinearLayout adFooterView = (LinearLayout) inflater.inflate(R.layout.ad_layout, null);
        // ヘッダー設定
        mListView.addHeaderView(header);
        mListView.addFooterView(adFooterView);
        // 編集用
        mEditBar = (LinearLayout) rootView.findViewById(R.id.edit_bar);
        mEditBar.setVisibility(View.GONE);
        selectAllButton = (Button) rootView.findViewById(R.id.select_all_button);
        selectAllButton.setOnClickListener(this);
        deleteButton = (Button) rootView.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        headerLayout = (LinearLayout) header.findViewById(R.id.layout_count_header);
        headerLayout.setVisibility(View.GONE);
        // アイコン、ウォールペーパー、ホームスクリーン切替
        typeGroup = (RadioGroup) rootView.findViewById(R.id.type_group);
        typeGroup.setOnCheckedChangeListener(this);
        typeGroup.setVisibility(View.VISIBLE);
        iconRadio = (RadioButton) rootView.findViewById(R.id.icon_radio);
        wpRadio = (RadioButton) rootView.findViewById(R.id.wp_radio);
        hsRadio = (RadioButton) rootView.findViewById(R.id.hs_radio);
        countText = (TextView) header.findViewById(R.id.count_text);

        if(usedHs){
            countText.setVisibility(View.VISIBLE);
            typeGroup.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title
        setUpActionBar(usedHs ? getString(R.string.history_used) : editMode ? getString(R.string.my_item_edit) : getString(R.string.mypage_download_fragment), true);

        // When the adapter survives from an earlier view, suppressChange goes false so that the
        // setChecked below does not restart the search; with no adapter, that setChecked runs the
        // first search.
        if (mAdapter != null) {
            suppressChange = false;
        }
        if (mType.equals("icon")) {
            iconRadio.setChecked(true);
        } else if (mType.equals("wp")) {
            wpRadio.setChecked(true);
        } else if (mType.equals("hs")) {
            hsRadio.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same condition as onCreateOptionsMenu, and rebuilds item 1 only after a menu
        // has been saved.
        if (isMyself && (!editMode || usedHs)) {
            if (menu != null) {
                menu.clear();
                MenuItem menuItem = menu.add(0, 1, 0, getString(R.string.item_select_folder_fragment_3));
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 123 is DLHistoryDeleteActivity; RESULT_OK from it means a delete was sent, so
        // the list is fetched again from mPage 0.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 123:
                mPage = 0;
                getJson(true);
                break;
            }
        }
    }

    /*
     * アイコン、ウォールペーパー、ホームスクリーン切替
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (suppressChange) {
            // Any inline selection is left first, and item 1 gets its title back and is
            // re-enabled, before the type switches.
            if (mEditBar.getVisibility() == View.VISIBLE) {
                if (mAdapter != null) {
                    mAdapter.setEditMode(false);
                    mEditBar.setVisibility(View.GONE);
                    MenuItem item = menu.findItem(1);
                    item.setTitle(this.getString(R.string.item_select_folder_fragment_3)).setEnabled(true);
                    setUpActionBar(editMode ? getString(R.string.my_item_edit): getString(R.string.mypage_download_fragment), true);
                }
            }
            // ヘッダーの検索結果数
            ViewHelpers.setOptionalText(header, null);
            // 選択されたボタンでタイプを切替
            switch (checkedId) {
            case R.id.icon_radio:
                mType = "icon";
                break;
            case R.id.wp_radio:
                mType = "wp";
                break;
            case R.id.hs_radio:
                mType = "hs";
                break;
            }
            // Clearing the adapter empties the list until the new type's results arrive.
            mListView.setAdapter(null);
            mItemLineCount = MyApplication.getLayoutType(mType);
            // mPage 0 makes the following fetch start over rather than continue the old type's
            // paging.
            mPage = 0;

            startSearch();
        } else {
            suppressChange = true;
        }
    }

    /**
     * Builds fresh search parameters for the current mode and fetches. In used-hs mode an "hs" tab
     * filters by home screen owner, a "wp" tab filters by wallpaper owner and an "icon" tab adds
     * no user filter; mType is then forced to "hs". Otherwise ItemParams filters by owner in edit
     * mode (type "used") or by downloader in history mode (type "download").
     */
    private void startSearch() {
        // 通信
        mSearchHsParams = new SearchParams();
        if(usedHs){
            if (mType.equals("hs")) {
                mSearchHsParams.setHsUserId(mUserId);
            } else if (mType.equals("wp")) {
                mSearchHsParams.setWpUserId(mUserId);
            }
            mSearchHsType = "used";
            mType = "hs";
        }else{
            mSearchParams = new ItemParams();
            if (editMode) {
                mSearchParams.setUserId(mUserId);
                mSearchHsType = "used";
            } else {
                mSearchParams.setDownloadUserId(mUserId);
                mSearchHsType = "download";
            }
            // The home screen parameters carry the user id in both edit and history modes.
            mSearchHsParams.setUserId(mUserId);
            if (isMyself && editMode) {
                // Scope becomes "myself" only for the user's own edit list; otherwise mScope keeps
                // its existing value.
                mScope = "myself";
            }
        }
        mSearchHsParams.setSearchType(mSearchHsType);
        getJson(true);
    }

    @Override
    public void postSuccessExecute(String result, String mApiUrl) {
        // Replies arrive asynchronously, so isAdded guards the resource and view access below once
        // the fragment has left its activity.
        if (isAdded()) {
            Logger.logError(result);
            super.postSuccessExecute(result, mApiUrl);
            // The total in mCount is shown in parentheses only in used-hs mode and only when it is
            // positive.
            if(usedHs && mCount > 0){
                countText.setText("("+ NumberUtil.formatWithCommas((long)mCount)+")");
            }
            // Column count and a forced redraw are applied only when mPage equals 2: four columns
            // for icons, three otherwise.
            if (mPage == 2) {
                if (mType.equals("icon")) {
                    mListView.setColumnCount(4);
                } else {
                    mListView.setColumnCount(3);
                }
                mAdapter.notifyDataSetChanged();
                mListView.invalidate();
            }
            // ダウンロード履歴をサーバー側でも削除しているので、表示履歴分の再読み込み
            if (mApiUrl.equals("Icon/DownloadDelete")) {
                // After a delete, mPage is set to 1 before refetching, whereas the activity-result
                // path uses 0.
                mPage = 1;
                getJson(true);
            }
        }
    }

    /*
     * header
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // 二重にメニューを表示しない
        menu.clear();
        // 自分 && (履歴 || 使用中HS) ?
        if(isMyself){
            // Item 1 is added only outside edit mode or when showing used home screens, and the
            // menu is saved only in that case.
            if (!editMode || usedHs) {
                MenuItem menuItem = menu.add(0, 1, 0, getString(R.string.item_select_folder_fragment_3));
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                this.menu = menu;
            }
        }
    }

    /**
     * Up first leaves inline selection if the edit bar is showing. Item 1 acts only when mCount is
     * positive: it deletes the selected entries, enters inline selection, or opens
     * DLHistoryDeleteActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mEditBar.getVisibility() == View.VISIBLE) {
                    mAdapter.setEditMode(false);
                    mEditBar.setVisibility(View.GONE);
                    MenuItem menuItem = menu.findItem(1);
                    menuItem.setTitle(this.getString(R.string.item_select_folder_fragment_3)).setEnabled(true);
                    setUpActionBar(usedHs ? getString(R.string.history_used) : editMode ? getString(R.string.my_item_edit): getString(R.string.mypage_download_fragment), true);
                    return true;
                } else {
                    return super.onOptionsItemSelected(item);
                }
            case 1:
                if (mCount > 0) {
                    if (mEditBar.getVisibility() == View.VISIBLE) {
                        StringBuffer ids = new StringBuffer();
                        // Selected positions from mEditArray are mapped to ids in mSearchItemList
                        // and joined with commas; positions 1 and 2 holding ids 7 and 9 give
                        // "7,9".
                        for (String i : mAdapter.mEditArray) {
                            int index = Integer.valueOf(i);
                            ids.append((long) mSearchItemList.list.get(index).getId());
                            ids.append(",");
                        }
                        ids.deleteCharAt(ids.length() - 1);
                        final String iconIds = ids.toString();
                        final String apiName = "Icon/DownloadDelete";
                        // The delete request is sent only in history mode; in edit mode the
                        // collected ids are not sent.
                        if(!editMode){
                            DownloadDeleteTask task = new DownloadDeleteTask(getActivity(), this, apiName, mType, iconIds, true);
                            task.excute();
                        }
                    } else {
                        if (editMode) {
                            // Inline selection shows the edit bar, and item 1 is renamed and
                            // disabled while selecting.
                            mAdapter.setEditMode(true);
                            mEditBar.setVisibility(View.VISIBLE);
                            MenuItem menuItem = menu.findItem(1);
                            menuItem.setTitle(this.getString(R.string.select)).setEnabled(false);
                            setUpActionBar(getString(R.string.edit), true);
                        } else {
                            // History selection happens in a separate activity; the extras use the
                            // keys it reads, and request code 123 is matched in onActivityResult.
                            Intent intent = new Intent(getActivity(), DLHistoryDeleteActivity.class);
                            intent.putExtra("__args_user_id__", mUserId);
                            intent.putExtra("_args_type_", mType);
                            startActivityForResult(intent, 123);
                        }
                    }
                }
                // Every branch of item 1 still ends in the superclass handler.
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
    }

}
