/*
 * Shows a list of users fetched from User/Search for a target key and search type, read from the
 * fragment arguments with defaults "creator" and "hot". The adapter is built with showFollow on
 * and with a listener that opens icon, wallpaper or homescreen detail pages; taps on the name,
 * image, layout and follow button arrive in onItemClick by view id. Every request goes through
 * requestUsers, where the loading flag stops overlapping calls; it is cleared in both result
 * callbacks. Each successful response replaces the whole list, and the adapter and list live in
 * fields, so a recreated view reuses them without a new request.
 */
package jp.obtenor.app.cocoppa.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.HotUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.HotUserList;
import jp.obtenor.app.cocoppa.network.request.TargetUserSearchTask;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class HotUserFragment extends BaseNavigationFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback {
    private MultiButtonListView listView;
    public HotUserAdapter adapter;
    private List<HotUser> users;
    private boolean loading;
    /**
     * Defaults used when the arguments omit a value; onCreate overwrites them.
     */
    public String targetKey = "creator";
    public String searchType = "hot";
    private View rootView;

    public static HotUserFragment newInstance(String key, String type) {

        HotUserFragment f = new HotUserFragment();

        Bundle args = new Bundle();
        args.putString("key_target", key);
        // This key must match the one read back in onCreate.
        args.putString("ket_searchtype", type);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so the fields are set before any other
        // setup runs.
        if (getArguments() != null) {
            targetKey = getArguments().getString("key_target", "creator");
            searchType = getArguments().getString("ket_searchtype", "hot");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Any search type other than "hot" gets the followed-users title.
        setUpActionBar(searchType.equals("hot") ? getString(R.string.title_hot_user)
                : getString(R.string.title_follow_user), true);
        rootView = inflater.inflate(R.layout.fragment_hot_user, container, false);
        PullToRefreshListView pullToRefresh = (PullToRefreshListView) rootView.findViewById(
                R.id.srg_wplist
        );

        // Pull-to-refresh is turned off; the widget only supplies the list view.
        pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = (MultiButtonListView) pullToRefresh.getRefreshableView();
        listView.setOnItemClickListener(this);
        // A surviving adapter means the view is being recreated, so it is reattached and no
        // request is made.
        if (adapter != null) {
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            users = new ArrayList<>();
            adapter = new HotUserAdapter(
                    getActivity(), users,new HotUserAdapter.HotUserActions() {
                @Override
                public void onIconClick(long id) {
                    nextFragment(IconDetailFragment.openItemPage(id));
                }

                @Override
                public void onWpClick(long id) {
                    nextFragment(WallpaperDetailFragment.openItemPage(id));
                }

                @Override
                public void onHsClick(long id) {
                    nextFragment(HsDetailFragment.openItemPage(id));
                }

            }, true);
            listView.setAdapter(adapter);
            // reloadUsers clears the list, builds another adapter over it and starts the first
            // request.
            reloadUsers();
        }

        return rootView;
    }

    private void requestUsers(String api) {
        Logger.logError(api);
        // A call made while a request is pending is dropped rather than queued.
        if (!loading) {
            TargetUserSearchTask request = new TargetUserSearchTask(getActivity(), this,
                    true, api, targetKey, searchType);
            // The flag is set before the task runs and is cleared in postSuccessExecute (for
            // User/Search paths) or in postFailedExcute.
            loading = true;
            request.excute();
        }
    }

    @Override
    public void postSuccessExecute(String result, String apiPath) {

        // A response that arrives after the fragment is detached returns before it touches the
        // list or the adapter.
        if (!isAdded()) {
            return;
        }
        // Only paths containing "User/Search" are handled; other responses are ignored.
        if (apiPath.contains("User/Search")) {
            Logger.logError(result);
            loading = false;
            parseUsers(result);
        }
    }

    @Override
    public void postFailedExcute(String result, String apiPath, int statusCode) {
        if (!isAdded()) {
            return;
        }
        loading = false;
    }

    private void parseUsers(String result) {
        HotUserList list = new Gson().fromJson(JsonUtil.getResult(result),
                HotUserList.class);
        // An empty or missing list leaves the rows already shown as they are.
        if (list.list == null || list.list.size() == 0) {
            return;
        }
        // Each response replaces the rows rather than appending to them.
        if (users.size() > 0) {
            users.clear();
        }
        users.addAll(list.list);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onLastItemVisible() {
        // Another request is made only while fewer than 50 users are held.
        if (users.size() < 50) {
            requestUsers("User/Search");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any exception, such as from getItem with a position outside the list, is printed and
        // swallowed, so a tap never crashes the screen.
        try {
            final HotUser item = adapter.getItem(position);
            // Layout, image and name taps open the user's page; the follow button toggles the
            // follow state; other ids are ignored.
            switch (view.getId()) {
                case jp.obtenor.app.ccplcommon.R.id.layout_main:
                case R.id.user_image:
                case R.id.name_text:
                    nextFragment(UserDetailFragment.newInstance(item.id));
                    break;
                case R.id.follow_btn:
                    toggleFollow(item);
                    break;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    private void reloadUsers() {
        users.clear();
        adapter.clear();
        // The new adapter has the same listener and showFollow setting as the one built in
        // onCreateView.
        adapter = new HotUserAdapter(
                getActivity(), users,new HotUserAdapter.HotUserActions() {

            @Override
            public void onIconClick(long id) {
                nextFragment(IconDetailFragment.openItemPage(id));
            }

            @Override
            public void onWpClick(long id) {
                nextFragment(WallpaperDetailFragment.openItemPage(id));
            }

            @Override
            public void onHsClick(long id) {
                nextFragment(HsDetailFragment.openItemPage(id));
            }
        }, true);
        listView.setAdapter(adapter);
        requestUsers("User/Search");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onReloadBtnClick(String apiPath) {
        requestUsers("User/Search");
    }


    /**
     * Runs only when isLogined passes for the FOLLOW reason. The current state (isFollow == 1)
     * decides the direction, and the callback stores the new state on the item and redraws the
     * list.
     */
    public void toggleFollow(final HotUser item) {
        if (isLogined(UrgeSigninDialogFragment.Reason.FOLLOW)) {
            doFollowUnfollow(item.isFollow == 1, item.id, new FollowListener() {
                @Override
                public void onFollowChanged(int isFollow) {
                    item.isFollow = isFollow;
                    adapter.notifyDataSetChanged();
                }
            }, "hot_user");
        }
    }
}
