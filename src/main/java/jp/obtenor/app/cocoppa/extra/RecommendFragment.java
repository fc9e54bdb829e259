/*
 * Shows recommended users fetched page by page with PickupSearchTask under the "Pickup/Search"
 * tag, adding each page as the user scrolls to the end. The page field holds the next page to
 * request: postSuccessExecute copies the server's page and count, then increments page, and the
 * count decides whether the last-item listener stays set or the progress footer is removed.
 * onLastItemVisible uses loadingMore so only one scroll request is sent until a response arrives.
 * The adapter and its list outlive view recreation, so onActivityCreated either starts the first
 * load or just reattaches them.
 */
package jp.obtenor.app.cocoppa.extra;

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

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.Recommend;
import jp.obtenor.app.cocoppa.network.gsonmodel.RecommendList;
import jp.obtenor.app.cocoppa.network.request.PickupSearchTask;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class RecommendFragment extends BaseNavigationFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener, BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback {
	private View rootView;
	private View footerView;
	private PullToRefreshListView listView;
	private RecommendAdapter adapter;
	private List<Recommend> recommends;

	private int page = 1;
	private int totalCount;
	private boolean loadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUpActionBar(getString(R.string.recommend_title), true);
        rootView = inflater.inflate(R.layout.pulltorefresh_listview_nobg, container, false);

		MultiButtonListView actualListView;
        listView = (PullToRefreshListView) rootView.findViewById(R.id.packageList);
		// Pull gestures are off, so new pages come only from the last-item listener.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(this);

        actualListView = (MultiButtonListView) listView.getRefreshableView();
		View headerTextView = inflater.inflate(R.layout.listview_header_text_recommend, null);
        View emptyView = inflater.inflate(R.layout.listview_header_emptyview, null);
        actualListView.addHeaderView(headerTextView);
		// The empty view is the first footer and the progress footer comes after it; only the
		// progress footer is removed when paging ends.
		actualListView.addFooterView(emptyView);
		footerView = inflater.inflate(R.layout.listview_progress_footer, null);
		actualListView.addFooterView(footerView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// A null adapter means the first creation; otherwise the fragment is back with a new view
		// and keeps its loaded rows.
		if (adapter == null) {
			recommends = new ArrayList<Recommend>();
			adapter = new RecommendAdapter(MyApplication.getContext(), recommends);
			new PickupSearchTask(getActivity(), this, true, "Pickup/Search", "all", page).excute();
		} else {
			listView.setAdapter(adapter);
			// page was already incremented after the last load, so page - 1 is used here: with
			// totalCount 45 and page 3, 45 > 40 and scrolling keeps loading, while with totalCount
			// 40 the footer is removed.
			if (totalCount > (page - 1) * 20) {
				loadingMore = false;
                listView.setOnLastItemVisibleListener(this);
			} else {
				//footerViewを削除
				try {
					listView.getRefreshableView().removeFooterView(footerView);
				} catch (Exception e) {
				}
			}
		}
    }


	@Override
	public void postSuccessExecute(String result, String tag) {
        // A response that arrives after the fragment is detached is logged and dropped before any
        // view is touched.
        if (!this.isAdded()) {
    		Logger.logError("is not added");
    		return;
        }

		if (tag.contains("Pickup/Search")) {
    		// The adapter is attached to the list only while page is still 1, that is for the
    		// first response.
    		if (page == 1) {
                listView.setAdapter(adapter);
    		}

		    RecommendList model = new Gson().fromJson(JsonUtil.getResult(result), RecommendList.class);
		    if (model != null ) {
				page = model.page;
				totalCount = model.count;

				// The adapter was built on this same list, so a first-page response replaces the
				// rows and later pages append to them.
				if (page == 1) {
					recommends.clear();
    				adapter.clear();
				}
	
				recommends.addAll(model.list);
	            adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				
				// Example: totalCount 45 at page 2 gives 45 > 40, so the listener is set and
				// loadingMore reset; at page 3, 45 > 60 fails and paging stops.
				if (totalCount > (page) * 20) {
					loadingMore = false;
	                listView.setOnLastItemVisibleListener(this);
				} else {
					listView.setOnLastItemVisibleListener(null);
					//footerViewを削除
					try {
	                listView.getRefreshableView().removeFooterView(footerView);
					} catch (Exception e) {
					}
				}

				page++;				
			}
		}
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// A click on the root layout or the icon opens that user's detail screen; a click on
			// the friend layout toggles following.
			if (view.getId() == R.id.layout_main || view.getId() == android.support.v4.R.id.icon) {
				Recommend recommend = adapter.getItem(position);
				Logger.logError("position:" + position);
				Logger.logError("id:" + recommend.getUserId());
				Logger.logError("name:" + recommend.getUserName());
		        UserDetailFragment fragment = UserDetailFragment.newInstance(recommend.getUserId());
		        nextFragment(fragment);

			} else if (view.getId() == R.id.layout_friend) {
				final Recommend recommend = adapter.getItem(position);
				// The callback writes the new state into the item and refreshes the list, so
				// getView draws the matching button.
				boolean isFollow = (recommend.isFollow2 == 1 ? true : false);
				doFollowUnfollow(isFollow, recommend.userId, new FollowListener() {
				    @Override
				    public void onFollowChanged(int isFollow) {
				        recommend.isFollow2 = isFollow;
				        adapter.notifyDataSetChanged();
				    }
				}, "");
			}

		} catch (Exception e) {
			Logger.logError("onItemClick failed: " + e);
		}
	}

    @Override
    public void onReloadBtnClick(String retryCommand) {
		// Retries with the current page value, which is the next page still to load.
		new PickupSearchTask(getActivity(), this, true, "Pickup/Search", "all", page).excute();
    }

	@Override
	public void onLastItemVisible() {
		// loadingMore stays true until a response with more pages resets it, so repeated last-item
		// events send one request.
		if (!loadingMore) {
    		new PickupSearchTask(getActivity(), this, false, "Pickup/Search", "all", page).excute();
			loadingMore = true;
		}
	}
	
}
