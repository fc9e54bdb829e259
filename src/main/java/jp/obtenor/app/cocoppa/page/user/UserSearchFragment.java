/*
 * Shows a paged list of users tied to a target type and id: follow and follower lists with a
 * keyword search box, or icon, wp, hs, myboard and request lists. Factory methods put the type, id
 * and optional title into arguments; onActivityCreated reads them and calls loadUsers, which picks
 * the ApiTask, and postSuccessExecute parses each page into users and the adapter while onLoadMore
 * asks for more until the count is reached. The fields page, totalCount and adapter outlive the
 * view, so a recreated view rebuilds headers and footer from them without reloading. All paging
 * arithmetic uses 30 users per page.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;
import jp.obtenor.app.cocoppa.network.gsonmodel.UserSearch;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;

/**
 * Serves as the ApiCallback for every load task it starts and as the UserActionListener for row
 * taps and follow buttons.
 */
public class UserSearchFragment extends BaseNavigationFragment implements BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback, SearchUserAdapter.UserActionListener {

    public static final String _arg_user_search_type = "_args_target_type_";
    public static final String _arg_user_search_type_id = "_args_target_id_";
    /**
     * The title key is read again at each load and header build rather than cached, so its
     * presence alone steers the task choice and the guest count header.
     */
    public static final String _arg_user_search_type_title = "_args_target_title_";
    private ListView listView;
    private View loadingFooterView;
    /**
     * Non-null once page 1 has loaded; onActivityCreated uses this to tell a recreated view from a
     * first start.
     */
    private SearchUserAdapter adapter;
    private ArrayList<SimpleUser2> users;
    /**
     * Set to 1 before the first load and by each new search; after a successful load it is one
     * past the page the server reported, that is, the next page to request.
     */
    private int page;
    /**
     * Total user count from the last response, compared with multiples of 30 to decide whether
     * more pages remain.
     */
    private int totalCount;
    /**
     * Kept from onCreateView so headers can be inflated later in postSuccessExecute and
     * onActivityCreated.
     */
    private LayoutInflater inflater;
    private View searchHeaderView;
    private String targetType;
    private long targetId;
    /**
     * Last submitted search text, null until the first search; restored into a rebuilt search box
     * and passed to UserListTask.
     */
    private String searchKeyword;
    /**
     * Saved from page 1 of a titled list so the guest count header can be rebuilt when the view is
     * recreated.
     */
    private int guestCount;

    /**
     * Without a title argument, loads go through LikeUserSearchTask and the action bar uses the
     * resource title.
     */
    public static UserSearchFragment newInstance(String targetType, long targetid) {
        Bundle args = new Bundle();
        args.putString(_arg_user_search_type, targetType);
        args.putLong(_arg_user_search_type_id, targetid);

        UserSearchFragment fragment = new UserSearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Records a page view at creation, choosing the mypage or userpage event by whether targetId
     * equals the signed-in user's id.
     */
    public static UserSearchFragment newFollowListInstance(long targetId) {
        Bundle args = new Bundle();
        args.putString(_arg_user_search_type, "follow");
        args.putLong(_arg_user_search_type_id, targetId);

        UserSearchFragment fragment = new UserSearchFragment();
        fragment.setArguments(args);

        if (UserPrefs.getUserId() == targetId) {
            AppPrefs.trackPageView("pv_mypage_followlist");
        } else {
            AppPrefs.trackPageView("pv_userpage_followlist");
        }
        return fragment;
    }

    /**
     * Same as newFollowListInstance but for the follower type and its own page view events.
     */
    public static UserSearchFragment newFollowerListInstance(long targetId) {
        Bundle args = new Bundle();
        args.putString(_arg_user_search_type, "follower");
        args.putLong(_arg_user_search_type_id, targetId);

        UserSearchFragment fragment = new UserSearchFragment();
        fragment.setArguments(args);

        if (UserPrefs.getUserId() == targetId) {
            AppPrefs.trackPageView("pv_mypage_followerlist");
        } else {
            AppPrefs.trackPageView("pv_userpage_followerlist");
        }
        return fragment;
    }

    /**
     * A non-null title switches loading to DownloadUserSearchTask, becomes the action bar title and adds a
     * guest count header.
     */
    public static UserSearchFragment newInstance(String targetType, long targetid,
            String targetTitle) {
        Bundle args = new Bundle();
        args.putString(_arg_user_search_type, targetType);
        args.putLong(_arg_user_search_type_id, targetid);
        args.putString(_arg_user_search_type_title, targetTitle);

        UserSearchFragment fragment = new UserSearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        this.inflater = inflater;
        // The search header is only inflated here; setupSearchBox adds it for follow and follower
        // lists. The footer goes in before any adapter is set and shows a loading bar until a
        // response shows all users are loaded.
        View v = inflater.inflate(R.layout.fragment_user_search, null);
        searchHeaderView = inflater.inflate(R.layout.header_user_search, null);
        listView = (ListView) v.findViewById(R.id.listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        loadingFooterView = inflater.inflate(R.layout.view_loading_bar, null);
        listView.addFooterView(loadingFooterView);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An adapter means the fragment kept its data while its view was destroyed, so the new
        // ListView gets its headers, adapter and footer state from the fields without a network
        // call.
        if (adapter != null) {
            if (targetType.equals("follow")) {
                setUpActionBar(getString(R.string.action_bar_title_following), true);
                setupSearchBox();
            } else if (targetType.equals("follower")) {
                setUpActionBar(getString(R.string.action_bar_title_follower), true);
                setupSearchBox();
            } else if (targetType.equals("icon") || targetType.equals("wp")
                    || targetType.equals("hs") || targetType.equals("myboard")
                    || targetType.equals("request")) {
                String title = getArguments().getString(_arg_user_search_type_title);
                if (title == null) {
                    setUpActionBar(getString(R.string.action_bar_title_user_request), true);
                } else {
                    setUpActionBar(title, true);
                    // Rebuilds the guest count header from the saved guestCount, added before
                    // setAdapter just below.
                    View view = inflater.inflate(R.layout.section_guest_count, null);
                    ((TextView) view.findViewById(R.id.guest_count)).setText(
                            getString(R.string.guest_count, guestCount));
                    listView.addHeaderView(view);
                }
            }
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            // Drops the footer when every row fits in the pages loaded, e.g. 45 users with page 3
            // gives 45 <= 60.
            if (totalCount <= (page - 1) * 30) {
                try {
                    listView.removeFooterView(loadingFooterView);
                } catch (Exception e) {
                    Logger.logWarning(e);
                }
            }
        } else {
            Bundle args = getArguments();
            if (args != null) {
                targetType = args.getString(_arg_user_search_type);
                // A missing id reads back as -912, and the load below starts only when both type
                // and id were supplied; otherwise the list stays empty.
                targetId = args.getLong(_arg_user_search_type_id, -912);
                if (targetType != null && targetId != -912) {
                    // Page numbering starts at 1, and postSuccessExecute treats a page 1 response
                    // as a fresh list.
                    page = 1;
                    if (targetType.equals("follow")) {
                        setUpActionBar(getString(R.string.action_bar_title_following), true);
                        setupSearchBox();
                    } else if (targetType.equals("follower")) {
                        setUpActionBar(getString(R.string.action_bar_title_follower), true);
                        setupSearchBox();
                    } else if (targetType.equals("icon") || targetType.equals("wp")
                            || targetType.equals("hs") || targetType.equals("myboard")
                            || targetType.equals("request")) {
                        if (getArguments().getString(_arg_user_search_type_title) == null) {
                            setUpActionBar(getString(R.string.action_bar_title_user_request),
                                    true);
                        } else {
                            setUpActionBar(
                                    getArguments().getString(_arg_user_search_type_title), true);
                        }
                    }
                    // Runs for any supplied type; a type outside the listed ones gets no action
                    // bar title here, and loadUsers starts no task for it.
                    loadUsers(true);
                }
            }
        }
    }

    /**
     * Adds the search header and wires its editor action; it runs once per new view for follow and
     * follower lists, since the header view is inflated with that view.
     */
    private void setupSearchBox() {

        listView.addHeaderView(searchHeaderView);
        final EditText editText = (EditText) searchHeaderView.findViewById(R.id.edittext);
        editText.setHint(R.string.search_user);
        if (!TextUtils.isEmpty(searchKeyword)) {
            editText.setText(searchKeyword);
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Reacts to the search IME action or to any key-up event delivered here, and
                // returns false so the EditText still handles the event itself.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (event != null && event.getAction() == KeyEvent.ACTION_UP)) {
                    String keyword = editText.getText().toString();
                    // An empty box stores an empty string rather than null, replacing the previous
                    // keyword.
                    if (!TextUtils.isEmpty(keyword)) {
                        searchKeyword = keyword;
                    } else {
                        searchKeyword = "";
                    }
                    page = 1;
                    // Removing before adding leaves exactly one loading footer, whether or not
                    // earlier results had dropped it.
                    try {
                        listView.removeFooterView(loadingFooterView);
                        listView.addFooterView(loadingFooterView);
                    } catch (Exception e) {
                        Logger.logWarning(e);
                    }
                    loadUsers(true);
                }
                return false;
            }
        });
    }

    /**
     * reset is handed to each task as its reload flag, and the request asks for the current page
     * value.
     */
    private void loadUsers(Boolean reset) {
        if (targetType.equals("icon") || targetType.equals("wp") || targetType.equals("hs") ||
                targetType.equals("myboard") || targetType.equals("request")) {
            ApiTask searchTask;
            // The title argument decides the task: none uses LikeUserSearchTask, a title uses
            // DownloadUserSearchTask.
            if (getArguments().getString(_arg_user_search_type_title) == null) {
                searchTask = new LikeUserSearchTask(getActivity(), "User/Search",
                        targetType, targetId, page, reset, this);
            } else {
                searchTask = new DownloadUserSearchTask(getActivity(), "User/Search",
                        targetType, targetId, page, reset, this);
            }
            searchTask.excute();
        } else if (targetType.equals("follow") || targetType.equals("follower")) {
            // Follow and follower lists go through UserListTask with the current keyword, which is
            // null before any search.
            new UserListTask(getActivity(), "User/Search", targetType, targetId, page, reset,
                    this).setKeyword(searchKeyword).excute();
        }

    }

    @Override
    public void onUserClick(long userId) {
        nextFragment(UserDetailFragment.newInstance(userId));
    }

    /**
     * Asks for sign-in first; when logged in, toggles follow for the row's user, passing isFollow
     * == 1 as the current state and "follow_list" as context only for follow and follower lists.
     */
    @Override
    public void onFollowClick(final int position) {
        if (isLogined(UrgeSigninDialogFragment.Reason.FOLLOW)) {
            final SimpleUser2 user = adapter.getItem(position);
            String conc;
            if (targetType.equals("follow") || targetType.equals("follower")) {
                conc = "follow_list";
            } else {
                conc = "";
            }
            doFollowUnfollow(user.isFollow == 1, user.userId, new BaseNavigationFragment.FollowListener() {
                @Override
                public void onFollowChanged(int following) {
                    // Updates the row's user object in place so the button shows the new state
                    // without reloading the list.
                    user.isFollow = following;
                    adapter.notifyDataSetChanged();
                }
            }, conc);
        }
    }

    @Override
    public void postSuccessExecute(String result, String tag) {
        Logger.logError(result);
        // A response can arrive after the fragment has left its activity; returning here skips
        // getString, getActivity and view changes on a detached fragment.
        if (!isAdded()) {
            return;
        }

        Gson gson = new Gson();
        String json;

        UserSearch userSearch;
        json = JsonUtil.getResult(result);

        userSearch = gson.fromJson(json, UserSearch.class);

        // The page comes from the response, not the request, so all paging below follows what the
        // server returned.
        page = userSearch.page;
        totalCount = userSearch.count;

        // Page 1 replaces the list and adapter, which also resets results after a search; later
        // pages append. A page below 1 changes neither, yet page is still advanced below.
        if (page == 1) {
            users = userSearch.list;
            adapter = new SearchUserAdapter(getActivity(), users, this);

            // Only titled lists show the guest count; the header is added before setAdapter, which
            // older ListView versions require.
            if (getArguments().getString(_arg_user_search_type_title) != null) {
                guestCount = userSearch.guestCount;
                View view = inflater.inflate(R.layout.section_guest_count, null);
                ((TextView) view.findViewById(R.id.guest_count)).setText(
                        getString(R.string.guest_count, userSearch.guestCount));
                listView.addHeaderView(view);
            }

            listView.setAdapter(adapter);
        } else if (page > 1) {
            users.addAll(userSearch.list);
            adapter.notifyDataSetChanged();
        }

        // Example: a count of 45 after page 2 gives 45 <= 60, so the footer goes; a count of 75
        // after page 2 keeps it, and onLoadMore then fetches page 3.
        if (totalCount <= page * 30) {
            try {
                listView.removeFooterView(loadingFooterView);
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }

        // Leaves page pointing at the next page to request, which is why onLoadMore and
        // onActivityCreated subtract 1 before multiplying by 30.
        page++;
    }

    @Override
    public void onLoadMore() {
        // (page - 1) * 30 is the number of users loaded so far; e.g. a total of 75 with page 3
        // gives 75 > 60, so page 3 is requested.
        if (totalCount > (page - 1) * 30) {
            loadUsers(false);
        } else {
            // Removes only while some footer is present; a failure to remove is ignored.
            if (listView.getFooterViewsCount() > 0) {
                try {
                    listView.removeFooterView(loadingFooterView);
                } catch (Exception e) {
                    // nop
                }
            }
        }
    }

    @Override
    public void onReloadBtnClick(String tag) {
        // Reloads with reset true at whatever page value is current.
        loadUsers(true);
    }
}
