/*
 * Shows the signed-in user's blocked users and lets each row's block button toggle blocking.
 * onCreateView creates an empty list, hands that same list to BlockListAdapter and sends a page-1
 * User/Search request. postSuccessExecute either appends the results to the list and refreshes the
 * adapter, or shows an empty message in the header. A block button click sends UserUnblockTask or
 * UserBlockTask, and setBlockState flips the user's isBlock flag in place once the request
 * succeeds. The reload callback repeats the same search.
 */
package jp.obtenor.app.cocoppa.extra.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.BlockUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.BlockUserList;
import jp.obtenor.app.cocoppa.network.request.UserUnblockTask;
import jp.obtenor.app.cocoppa.network.request.UserBlockTask;
import jp.obtenor.app.cocoppa.network.request.BlockedUserSearchTask;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;

public class BlockListFragment extends BaseNavigationFragment implements
        AdapterView.OnItemClickListener, BlockListAdapter.OnBlockListener,
        BaseNavigationFragment.ReloadListener, ApiCallback {
    /**
     * This is the same list instance the adapter was built with, so adding to it and calling
     * notifyDataSetChanged updates the rows. Assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<BlockUser> blockUsers;
    private MultiButtonListView blockListView;
    private BlockListAdapter adapter;
    /**
     * Header row added above the list; its optional text is set only when the search returns no
     * users.
     */
    private View headerView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        singleDialogApis.add("User/Search");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setUpActionBar(getString(R.string.more_menu_block_list), true);
        View view = inflater.inflate(R.layout.fragment_block_list, container,
                false);
        headerView = (LinearLayout) inflater.inflate(R.layout.view_optional_item,
                null);

        blockListView = (MultiButtonListView) view.findViewById(R.id.block_list_view);
        blockListView.setOnItemClickListener(this);
        blockListView.addHeaderView(headerView);

        blockUsers = new ArrayList<BlockUser>();
        adapter = new BlockListAdapter(MyApplication.getContext(), blockUsers, this);
        blockListView.setAdapter(adapter);
        // Requests page 1 for the current user id with the dialog flag on; the response arrives in
        // postSuccessExecute with "User/Search" in its url.
        new BlockedUserSearchTask(getActivity(), this, true, "User/Search",
                UserPrefs.getUserId(), 1).excute();
        return view;
    }

    @Override
    public void postSuccessExecute(String json, String url) {
        Logger.logError(json);
        // The response can arrive after the fragment is detached. Returning here avoids getString
        // and view updates on a fragment with no activity; getString would throw in that state.
        if (!isAdded()) {
            return;
        }

        if (url.contains("User/Search")) {
            Gson gson = new Gson();
            // The result part extracted by JsonUtil.getResult is parsed into BlockUserList; if
            // Gson yields null, nothing on screen changes.
            String result = JsonUtil.getResult(json);
            BlockUserList blockListData = gson.fromJson(result, BlockUserList.class);
            if (blockListData != null) {
                if (blockListData.list.size() == 0) {
                    ViewHelpers.setOptionalText(headerView, getString(R.string.no_block_user));
                } else {
                    // New entries are appended to whatever the list already holds, without
                    // clearing it first.
                    blockUsers.addAll(blockListData.list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only a click whose view has the block_button id triggers a request; any other click
        // falls to default and does nothing.
        switch (view.getId()) {
            case R.id.block_button:
                final BlockUser user = adapter.getItem(position);
                // An isBlock value of 1 sends an unblock request. Any other value, 0 included,
                // sends a block request.
                if (user.isBlock == 1) {
                    new UserUnblockTask(getActivity(), true, "", user.id,
                            new ApiCallback() {

                                @Override
                                public void postSuccessExecute(String json,
                                                               String url) {
                                    // The flag changes only on success; on failure the row keeps
                                    // its old state.
                                    setBlockState(user, 0);
                                }

                                @Override
                                public void postFailedExcute(String errorMessage,
                                                             String url, int errorType) {
                                    // Only connection errors raise a dialog, and only while the
                                    // fragment is attached; other error types are ignored here.
                                    if (isAdded()
                                            && errorType == ApiTask.ERROR_CONNECT_API) {
                                        showConnectErrorDialog();
                                    }
                                }
                            }).excute();
                } else {
                    new UserBlockTask(getActivity(), true, "", user.id,
                            new ApiCallback() {

                                @Override
                                public void postSuccessExecute(String json,
                                                               String url) {
                                    setBlockState(user, 1);
                                }

                                @Override
                                public void postFailedExcute(String errorMessage,
                                                             String url, int errorType) {
                                    if (isAdded()
                                            && errorType == ApiTask.ERROR_CONNECT_API) {
                                        showConnectErrorDialog();
                                    }
                                }
                            }).excute();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The BlockUser object is updated even when the fragment is detached. Only the adapter refresh
     * waits on isAdded.
     */
    private void setBlockState(BlockUser user, int state) {
        user.isBlock = state;
        if (isAdded()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReloadBtnClick(String apiName) {
        new BlockedUserSearchTask(getActivity(), this, true, "User/Search",
                UserPrefs.getUserId(), 1).excute();
    }

    @Override
    public void onBlock(long mUserId) {
        nextFragment(UserDetailFragment.newInstance(mUserId));
    }
}
