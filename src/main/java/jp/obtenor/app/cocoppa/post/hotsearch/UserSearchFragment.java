/*
 * Lists users for the screen that picks items: either users the current user follows, loaded 30
 * per page as the list scrolls, or a hot ranking loaded in one request, switched by a radio group
 * in the list header. Responses go through postSuccessExecute into handleUsersResponse, which
 * appends HotUser rows to the shared users list behind the adapter. A tap opens an
 * ItemSearchFragment restricted to that user's items. Because only one request runs at a time,
 * switching tabs mid-load marks the pending response as stale so it is discarded and the new tab
 * is requested when it arrives.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.network.request.TargetUserSearchTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.HotUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.HotUserList;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleIcon;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleWp;
import jp.obtenor.app.cocoppa.network.gsonmodel.UserSearch;
import jp.obtenor.app.cocoppa.page.user.UserListTask;
import jp.obtenor.app.cocoppa.search.HotUserAdapter;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class UserSearchFragment extends BaseNavigationFragment implements AdapterView.OnItemClickListener,
    RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnLastItemVisibleListener,
    BaseNavigationFragment.ReloadListener , ApiCallback {

  public HotUserAdapter adapter;
  public String target = "creator";

  private View rootView;
  private PullToRefreshListView pullRefreshList;
  private RadioGroup radioGroup;
  private MultiButtonListView listView;
  private View footerView;

  private boolean loading;
  /**
   * Set when the tab changes while a request is pending; the next callback drops that response and
   * sends the request for the newly checked tab.
   */
  private boolean staleResponse;
  private int page = 1;
  private int totalCount;

  private List<HotUser> users;

  public static UserSearchFragment newInstance(String target) {
    UserSearchFragment fragment = new UserSearchFragment();
    Bundle args = new Bundle();
    args.putString("key_target", target);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // target is read before super.onCreate and is later passed to the adapter and to the item
    // search as its type.
    if (getArguments() != null) {
      target = getArguments().getString("key_target");
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.post_hs_user_search, container, false);
    pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.gridview);

    View header = inflater.inflate(R.layout.header_search_user, null);
    pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    listView = (MultiButtonListView) pullRefreshList.getRefreshableView();
    listView.addHeaderView(header);
    ((RadioButton) header.findViewById(R.id.follow)).setChecked(true);
    radioGroup = (RadioGroup) header.findViewById(R.id.switch_group);
    radioGroup.setOnCheckedChangeListener(this);
    listView.setOnItemClickListener(this);
    
    footerView = inflater.inflate(R.layout.pull_to_list_footer, null);

    // The footer is hidden by visibility rather than removed, and the wrapper keeps a footer slot
    // in the list.
    FrameLayout fl = new FrameLayout(getActivity());
    fl.addView(footerView);
    listView.addFooterView(fl);

    pullRefreshList.setOnLastItemVisibleListener(this);

    // The adapter survives view recreation, so existing rows are reattached without a new request.
    if (adapter != null) {
      listView.setAdapter(adapter);
      if (!hasMorePages()) {
        footerView.setVisibility(View.GONE);
      }
      adapter.notifyDataSetChanged();
    }
    else {
      users = new ArrayList<HotUser>();
      adapter = new HotUserAdapter(getActivity(), users, null, false);
      listView.setAdapter(adapter);
      resetAdapter();
    }

    return rootView;
  }

  /**
   * Sends at most one request; the checked tab picks the paged follow list or the single
   * hot-ranking request.
   */
  private void requestUsers() {
    if (loading) {
      return;
    }
    switch (radioGroup.getCheckedRadioButtonId()) {
    case R.id.follow:
      new UserListTask(getActivity(), "User/Search", "follow", UserPrefs.getUserId(), page, target , page==1 , this).excute();
      break;

    case R.id.hot_rank:
      TargetUserSearchTask request = new TargetUserSearchTask(getActivity(), this, true, "User/Search", target , "hot");
      request.excute();
      break;
    }
    // Set after the switch, so a checked id matching neither tab still blocks later requests until
    // a callback clears it.
    loading = true;
  }

  @Override
  public void postSuccessExecute(String result, String tag) {
    // Skip if it's not on the fragment
    if (isAdded()) {
      Logger.logError(result);
      loading = false;
      if (staleResponse) {
        staleResponse = false;
        requestUsers();
        return;
      }
      handleUsersResponse(result);
    }
  }

  @Override
  public void postFailedExcute(String result, String tag, int statusCode) {
    // Skip if it's not on the fragment
    if (isAdded()) {
      loading = false;
      if (staleResponse) {
        staleResponse = false;
        requestUsers();
      }
    }
  }

  /**
   * JSON decode here.
   */
  private void handleUsersResponse(String response) {
    Gson gson = new Gson();
    // Hot ranking rows are appended as they come; an empty or missing list returns early without
    // touching the footer.
    if (radioGroup.getCheckedRadioButtonId() == R.id.hot_rank) {
      HotUserList list = gson.fromJson(JsonUtil.getResult(response), HotUserList.class);
      if (list.list == null || list.list.size() == 0) {
        return;
      }
      users.addAll(list.list);
    }
    else {
      UserSearch userSearch = new Gson().fromJson(JsonUtil.getResult(response), UserSearch.class);
      this.totalCount = userSearch.count; 
      // The follow list takes page and total from the server, which hasMorePages compares.
      this.page = userSearch.page;
      List<SimpleUser2> list = userSearch.list;
      for (int i = 0; i < list.size(); i++) {
        SimpleUser2 oldH = list.get(i);
        HotUser newH = new HotUser();
        newH.id = oldH.userId;
        newH.name = oldH.name;
        newH.country = oldH.country;
        newH.image = oldH.image;
        // Each user's materials become icon previews when target is "icon" and wallpaper previews
        // otherwise.
        if (target.equals("icon")) {
          List<SimpleIcon> simpleIconList = new ArrayList<SimpleIcon>();
          for (int j = 0; j < oldH.material.size(); j++) {
            SimpleIcon simpleIcon = new SimpleIcon();
            simpleIcon.image = oldH.material.get(j).image;
            simpleIconList.add(simpleIcon);
          }
          newH.icons = simpleIconList;
        }
        else {
          List<SimpleWp> simpleWpList = new ArrayList<SimpleWp>();
          for (int j = 0; j < oldH.material.size(); j++) {
            SimpleWp simpleWp = new SimpleWp();
            simpleWp.image = oldH.material.get(j).image;
            simpleWpList.add(simpleWp);
          }
          newH.wps = simpleWpList;
        }
        users.add(newH);
      }
    }

    if (!hasMorePages()) {
      footerView.setVisibility(View.GONE);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onLastItemVisible() {
    if (hasMorePages()) {
      // The page is advanced before the request, so the request asks for the next page.
      page++;
      requestUsers();
    }
  }

  private boolean hasMorePages() {
    // For follow with count 75, page 2 (60 shown) has more, and page 3 (90) does not. The hot
    // ranking comes in one unpaged request, so it has no more pages.
    return radioGroup.getCheckedRadioButtonId() == R.id.follow && this.totalCount > this.page * 30;
  }

  /**
   * Clears the rows, rebuilds the adapter with the creator flag taken from target, and loads the
   * first page.
   */
  private void resetAdapter() {
    users.clear();
    adapter.clear();
    adapter = new HotUserAdapter(getActivity(), users, null, target.equals("creator"));
    listView.setAdapter(adapter);
    requestUsers();
  }

  @Override
  public void onReloadBtnClick(String tag) {
    requestUsers();
  }

  /**
   * Clears the rows and restarts at page 1; if a request is pending, requestUsers returns early
   * and the stale flag sends this request when that one finishes.
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    if (loading) {
      staleResponse = true;
    }
    users.clear();
    footerView.setVisibility(View.VISIBLE);
    adapter.notifyDataSetChanged();
    page = 1;
    requestUsers();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    try {
      // A row's own views pass their adapter position (an Integer tag); the list's own click passes
      // a list position, which counts the headers.
      HotUser user = (HotUser) (view.getTag() instanceof Integer ? adapter.getItem(position) : parent.getItemAtPosition(position));
      ItemParams params = new ItemParams();
      params.setUserId(user.id);
      ((PostHsActivity) getActivity()).showFragment(ItemSearchFragment.newSearchInstance(target, new SearchContent(), params));
    } catch (Exception e) {
      Logger.logWarning(e);
    }
  }
}
