/*
 * Lists users from a paged search, either by keyword and taste list or by Facebook or Twitter
 * friends, and opens or follows a user on click. onCreate builds an ApiClient2.PagedSearchIterator
 * from the arguments. fetchUsers then runs fetchSearchResponse through an AndroidDeferredManager
 * promise whose fail, done and always callbacks lead back to handleError, handleResponse and
 * onFetchFinished. handleResponse appends each page to the users list the adapter shows, and on a
 * short or empty page it finishes the pager and removes the progress footer. Scrolling to the last
 * item fetches again while the pager has a next page.
 */
package jp.obtenor.app.cocoppa.extra;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.analytics.SnsLoginPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;
import jp.obtenor.app.cocoppa.network.gsonmodel.UserSearch;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;

public class UserSearchFragment extends BaseNavigationFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener, BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback {

	private View rootView;
	private View footerView;
	private PullToRefreshListView listView;
	private FriendsAdapter adapter;
	private List<SimpleUser2> users;
	private String searchType;
	private String accountType;
	private String keyword = "";
	private TextView emptyView;
	private ApiClient2.PagedSearchIterator searchPager;
	private ArrayList<String> userTastes;


	/**
	 * The arguments saved here are read back in onCreate, which builds a pager only for the search
	 * types "keyword" and "friend".
	 */
	public static UserSearchFragment newInstanceForTastes(String keyword, ArrayList<String> userTastes, String llmTargetType) {
		Bundle args = new Bundle();
		args.putString("key_keyword", keyword);
		args.putStringArrayList("key_usertaste", userTastes);
		args.putString("key_search_type", llmTargetType);
		UserSearchFragment fragment = new UserSearchFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The first parameter is stored under key_account_type, which onCreate reads as accountType
	 * only when searchType is "friend"; only "facebook" and "twitter" then produce a pager.
	 */
	public static UserSearchFragment newInstanceForAccount(String keyword, String searchType) {
		Bundle args = new Bundle();
		args.putString("key_account_type", keyword);
		args.putString("key_search_type", searchType);
		UserSearchFragment fragment = new UserSearchFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			keyword = args.getString("key_keyword");
			searchType = args.getString("key_search_type");
			userTastes = args.getStringArrayList("key_usertaste");
			if ("friend".equals(searchType)) {
			    accountType = args.getString("key_account_type");
			}

		}
		// Keyword searches send the keyword and the taste list; friend searches send the stored
		// SNS tokens instead. Any other combination leaves searchPager null.
		if ("keyword".equals(searchType)) {
            searchPager = ApiClient2.searchUserPages("keyword", -1L, -1, keyword, "", "", "", "", "", userTastes);
		} else if ("friend".equals(searchType)) {
		    if ("facebook".equals(accountType)) {
	            searchPager = ApiClient2.searchUserPages("friend", -1L, -1, "", accountType, SnsLoginPrefs.getFacebookToken(), "", "", "", null);
		    } else if ("twitter".equals(accountType)) {
		        searchPager = ApiClient2.searchUserPages("friend", -1L, -1, "", accountType, "", SnsLoginPrefs.getTwitterToken(), SnsLoginPrefs.getTwitterTokenSecret(), SnsLoginPrefs.getTwitterToken(), null);
		    }
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (userTastes != null && userTastes.size() > 0) {
			setUpActionBar(getString(R.string.taste_analyzed_userlist), true);
		} else {
			setUpActionBar(getString(R.string.search_title), true);
		}
		rootView = inflater.inflate(R.layout.pulltorefresh_listview, container, false);

		MultiButtonListView actualListView;
        LinearLayout headerEmptyView = (LinearLayout) inflater.inflate(R.layout.listview_header_userlist_emptyview, null);
        footerView = inflater.inflate(R.layout.listview_progress_footer, null);
        // The tag lets showProgressFooter and hideProgressFooter find this footer, so repeated
        // calls neither add it twice nor remove it when it is absent.
        footerView.setTag("progress_footer");
        
        listView = (PullToRefreshListView) rootView.findViewById(R.id.packageList);
        actualListView = (MultiButtonListView) listView.getRefreshableView();
		listView.setOnItemClickListener(this);
        listView.setOnLastItemVisibleListener(this);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView = (TextView) headerEmptyView.findViewById(R.id.txt_emptyview);
        actualListView.addHeaderView(headerEmptyView);
        showProgressFooter();

        // The adapter outlives the view. The first time, it is created and the first page is
        // fetched; later the existing rows are reattached and the footer is dropped if the pager
        // has no next page.
        if (adapter == null) {
        	users = new ArrayList<SimpleUser2>();
			adapter = new FriendsAdapter(getActivity(), users);
			listView.setAdapter(adapter);
	        fetchUsers();
        } else {
            listView.setAdapter(adapter);
	        adapter.notifyDataSetChanged();
            if (searchPager != null && !searchPager.hasNext()) {
                hideProgressFooter();
            }
        }

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			SimpleUser2 user = adapter.getItem(position);
			Logger.logError("position:" + position);
			Logger.logError("id:" + user.userId);
			Logger.logError("name:" + user.name);

			switch (view.getId()) {
				case R.id.layout_main:
				case R.id.icon:
					// Keyword results identify users by userId and other searches by id; the same
					// choice picks the follow target below.
					UserDetailFragment fragment = UserDetailFragment.newInstance(!"keyword".equals(searchType) ? user.id : user.userId);
					nextFragment(fragment);
	                break;

				case R.id.button_2:
				    // Following goes ahead only when isLogined, called with the FOLLOW reason,
				    // returns true; only keyword searches send "search_user" as the target type.
				    if (isLogined(UrgeSigninDialogFragment.Reason.FOLLOW)) {
						String targetType = ("keyword".equals(searchType) ? "search_user" : "");
						long targetId = !"keyword".equals(searchType) ? user.id : user.userId;
						boolean isFollow = (user.isFollow == 1 ? true : false);
						doFollowUnfollow(isFollow, targetId, new FollowListener() {
						    @Override
						    public void onFollowChanged(int isFollow) {
						        user.isFollow = isFollow;
						        adapter.notifyDataSetChanged();
						    }
						}, targetType);
				    }
	                break;

				default:
					break;
			}

		} catch (Exception e) {
			Logger.logError("onItemClick failed: " + e);
		}
	}

	private void fetchUsers() {
        // The loading dialog opens only when the pager reports page 1; onFetchFinished closes it
        // after every fetch, whether it succeeded or failed.
        if (searchPager.getPage() == 1) {
            showLoadingDialog();
        }
		AndroidDeferredManager dm = new AndroidDeferredManager();
		Promise<String, Throwable, Void> promise = dm.when(UserSearchCallable.of(this));

		promise.fail(SearchFailCallback.of(this))
			.done(SearchDoneCallback.of(this))
			.always(SearchAlwaysCallback.of(this));
	}


	final String fetchSearchResponse() throws Exception {
	    // An exception thrown by fetchPage or checkResponse rejects the promise and so reaches
	    // handleError.
	    return ApiClient2.checkResponse(searchPager.fetchPage());
	}

	void handleError(Throwable e) {
        processApiException(e, RetrySearchRunnable.of(this));
	}
	
	final void retryFetch() {
	    fetchUsers();
	}

	void handleResponse(String result) {
		// A response that arrives after the fragment is detached is ignored before any view is
		// touched.
		if (!isAdded()) {
			return;
		}
		
	    Gson gson = new Gson();
	    String jsonStr = JsonUtil.getResult(result);
	    // An empty result string changes nothing: no rows are added, no empty text is shown, and
	    // the footer stays.
	    if (!TextUtils.isEmpty(jsonStr)) {
    	    UserSearch model = gson.fromJson(jsonStr, UserSearch.class);
    
            boolean isLastPage = false;
            // A null model or an empty list counts as the last page.
            if (model == null || model.list.size() == 0) isLastPage = true;
    
            // With no rows loaded and nothing returned, only the empty text is shown.
            if (users.size() == 0 && isLastPage) {
                emptyView.setVisibility(View.VISIBLE);
                hideProgressFooter();
                return;
            }
            // a page with fewer than 200 users is the last one
            if (isLastPage || model.list.size() < 200) {
                searchPager.finish();
                hideProgressFooter();
            }
    
            // Example: a page of 150 users finishes the pager and hides the footer yet is still
            // appended, while a page of 200 leaves paging open for the next scroll.
            users.addAll(model.list);
            adapter.notifyDataSetChanged();
	    }
	}

	/**
	 * The state, result and error are not used; this only closes the dialog opened for the first
	 * page.
	 */
	void onFetchFinished(Promise.State state, String result, Throwable error) {
		hideLoadingDialog();
	}

    @Override
    public void onLastItemVisible() {
        // Once the pager has no next page, reaching the end only removes the footer.
        if (searchPager.hasNext()) {
            fetchUsers();
        } else {
            hideProgressFooter();
        }
    }

    @Override
    public void onReloadBtnClick(String retryCommand) {
        // A reload fetches again only when at least 200 users are loaded; with fewer users the
        // click does nothing.
        if (users.size() >= 200) {
            fetchUsers();
        }
    }

    private void showProgressFooter() {
        if (((MultiButtonListView)listView.getRefreshableView()).findViewWithTag("progress_footer") == null) {
            listView.getRefreshableView().addFooterView(footerView);
        }
    }

    private void hideProgressFooter() {
        if (((MultiButtonListView)listView.getRefreshableView()).findViewWithTag("progress_footer") != null) {
            listView.getRefreshableView().removeFooterView(footerView);
        }
        
    }


}
