/*
 * Lists folders fetched from the server and acts on the one the user taps, in one of two modes
 * chosen by the arguments that init stores. In default-folder mode only entries with id 0 are
 * kept, renamed from fixed English names to localized strings and given negative ids, and a tap
 * opens ItemSelectFolderFragment in select mode for the matching type. Otherwise every folder
 * except id 0 and the target folder is listed, and a tap runs LikeCopyTask to copy the stored
 * items into the tapped folder. The search response arrives in postSuccessExecute, which builds
 * the adapter that onActivityCreated later reattaches instead of searching again.
 */
package jp.obtenor.app.cocoppa.page.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.FolderList;
import jp.obtenor.app.cocoppa.network.gsonmodel.FolderList.Folder;
import jp.obtenor.app.cocoppa.network.params.SerialNameValue;
import jp.obtenor.app.cocoppa.network.request.LikeCopyTask;
import jp.obtenor.app.cocoppa.page.folder.adapter.FolderSelectListAdapter;
import jp.obtenor.app.cocoppa.page.folder.task.SearchFolderTask;
import jp.obtenor.app.cocoppa.util.JsonUtil;

public class FolderSelectFragment extends BaseNavigationFragment implements
        View.OnClickListener, BaseNavigationFragment.ReloadListener, ApiCallback {

    private static final String ARGS_IS_DEFAULT_FOLDER = "_args_default_folder_";
    private static final String ARGS_TARGET_ID = "_args_targer_id_";
    private static final String ARGS_ARRAY = "_args_array_";
    private Boolean mIsDefaultFolderMode;

    private FolderList mFolderList;

    private ArrayList<Folder> mItems;

    private FolderSelectListAdapter mAdapter;
    private ListView mListView;
    /**
     * In default-folder mode this id is handed on to ItemSelectFolderFragment; in copy mode the
     * folder with this id is left out of the list.
     */
    private long mTargetFolderId;

    /**
     * Read only in copy mode, where it is passed whole to LikeCopyTask.
     */
    private ArrayList<SerialNameValue> mCopyItems;

    /**
     * obj is stored in the arguments in both modes, but onActivityCreated reads it back only when
     * isDefaultFolder is false.
     */
    public static final FolderSelectFragment init(Boolean isDefaultFolder,
            long targetFolderId, ArrayList<SerialNameValue> obj) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_IS_DEFAULT_FOLDER, isDefaultFolder);
        args.putLong(ARGS_TARGET_ID, targetFolderId);

        args.putSerializable(ARGS_ARRAY, obj);
        FolderSelectFragment f = new FolderSelectFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gridlist, null);

        mListView = (ListView) v.findViewById(R.id.gridview);
        View footer = inflater.inflate(R.layout.footer_item_select, null);
        // The select-item layout goes in as a list header and is added before any adapter is set,
        // which ListView required on older platform versions.
        mListView.addHeaderView(footer);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpActionBar(getString(R.string.title_select_folder), true);

        // The adapter outlives the view, so when the view is recreated after returning from a
        // pushed fragment the loaded list is reattached without a new request.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        } else {
            Bundle args = getArguments();
            // 引数チェック
            if (args != null) {
                mIsDefaultFolderMode = args.getBoolean(ARGS_IS_DEFAULT_FOLDER);
                if (mIsDefaultFolderMode) {
                    mTargetFolderId = args.getLong(ARGS_TARGET_ID);
                } else {
                    // Defaults to 0 when absent; id 0 is already excluded from the copy-mode list,
                    // so no extra folder is hidden.
                    mTargetFolderId = args.getLong(ARGS_TARGET_ID, 0L);
                    mCopyItems = (ArrayList<SerialNameValue>) args
                            .getSerializable(ARGS_ARRAY);
                }
            } else {
                backFragment();
            }

            getJson(true);
            // デフォルトフォルダの場合はメニューを表示
            setHasOptionsMenu(mIsDefaultFolderMode);

        }
    }

    /**
     * This fragment is passed as the callback, so the response is handled in postSuccessExecute.
     */
    private void getJson(Boolean isDefaultFolder) {
        new SearchFolderTask(getActivity(), this, isDefaultFolder,
                "Folder/Search").excute();
    }

    @Override
    public void postSuccessExecute(String result, String tag) {
        // The response can arrive after the fragment is detached, when getString and getActivity
        // would no longer work.
        if (!isAdded()) {
            return;
        }

        mFolderList = new Gson().fromJson(JsonUtil.getResult(result),
                FolderList.class);
        mItems = new ArrayList<FolderList.Folder>();
        // For example an entry with id 0 named "hs folder" is shown under the localized name with
        // id -9, which onClick maps back to type "hs". An id-0 entry with any other name keeps id
        // 0, is still listed, and does nothing when tapped.
        if (mIsDefaultFolderMode) {
            for (Folder item : mFolderList.lists) {
                // デフォルトフォルダだけ表示
                if (item.id == 0L) {
                    // nameをローカライズ
                    if (item.name.equals("icon folder")) {
                        item.name = getString(R.string.icon_folder);
                        item.id = -1990L;
                    } else if (item.name.equals("hs folder")) {
                        item.name = getString(R.string.hs_folder);
                        item.id = -9L;
                    } else if (item.name.equals("wp folder")) {
                        item.name = getString(R.string.wall);
                        item.id = -12L;
                    }
                    mItems.add(item);
                }
            }
        } else {
            for (Folder item : mFolderList.lists) {
                // For example with mTargetFolderId 5 and ids 0, 3, 5 and 7, only 3 and 7 are
                // listed.
                if (item.id != 0L && item.id != mTargetFolderId) {
                    mItems.add(item);
                }
            }
        }

        mAdapter = new FolderSelectListAdapter(getActivity(), mItems, this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // The tag is cast to Long and treated as the folder id: one of the negative ids set in
        // postSuccessExecute in default mode, or a real folder id in copy mode.
        long tag = (Long) v.getTag();
        if (mIsDefaultFolderMode) {
            // 選択モード start
            String type = null;
            if (tag == -1990L) {
                type = "icon";
                nextFragment(ItemSelectFolderFragment.initSelectMode(type,
                        mTargetFolderId));
            } else if (tag == -12L) {
                type = "wp";
                nextFragment(ItemSelectFolderFragment.initSelectMode(type,
                        mTargetFolderId));
            } else if (tag == -9L) {
                type = "hs";
                nextFragment(ItemSelectFolderFragment.initSelectMode(type,
                        mTargetFolderId));
            }
        } else {
            // Likeコピーを実行
            new LikeCopyTask(getActivity(), "Like/Copy",
                    mCopyItems, tag, new ApiCallback() {

                        @Override
                        public void postSuccessExecute(String result, String tag) {
                            // After a successful copy the toast is shown and the whole activity is
                            // finished, not just this fragment.
                            if (isAdded()) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.toast_copy_submit),
                                        Toast.LENGTH_SHORT).show();
                                getActivity().finish();

                            }
                        }

                        @Override
                        public void postFailedExcute(String result, String tag,
                                int responseCode) {
                            if (isAdded()) {
                                // Only these two codes produce a dialog; any other failure code
                                // shows nothing.
                                if (responseCode == ApiTask.ERROR_RESPONSE) {
                                    showSingleButtonDialog(
                                            getString(R.string.dialog_title_error),
                                            result, "OK",
                                            new MessageDialogFragment(null));
                                }
                                if (responseCode == ApiTask.ERROR_CONNECT_API) {
                                    showConnectErrorDialog();
                                }
                            }

                        }
                    }).excute();
        }

    }

    @Override
    public void onReloadBtnClick(String tag) {
        // The reload repeats the search, and postSuccessExecute replaces the items and the
        // adapter.
        getJson(true);
    }

}
