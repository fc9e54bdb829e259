/*
 * Shows a ranking list with four tabs (icon, wp, hs, user) and opens a detail page when a row is
 * tapped. The tab type goes from newInstance's arguments into rankType. switchRankType empties the
 * shared rankItems list, builds a RankAdapter for that type and sends a Ranking/Search request
 * through requestRanking. The loading flag lets only one request run at a time. The callbacks
 * clear it and, if the tab changed meanwhile, drop the response and ask again for the current tab.
 */
package jp.obtenor.app.cocoppa.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.ccplcommon.R;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.RankItem;
import jp.obtenor.app.cocoppa.network.gsonmodel.RankItemList;
import jp.obtenor.app.cocoppa.network.request.RankingSearchTask;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.user.FlagImageCache;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.CCMaterialImageView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class SearchRankFragment extends BaseNavigationFragment implements View.OnClickListener,
		PullToRefreshBase.OnLastItemVisibleListener, BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback {

	/**
	 * Bound by ButterKnife.inject in onCreateView and cleared by ButterKnife.reset in
	 * onDestroyView, so these views are null between those calls.
	 */
	@InjectView(R.id.listview)
	MultiButtonListView mListView;

	/**
	 * Index order (tab_1 to tab_4) is what onClick maps to icon, wp, hs and user.
	 */
	@InjectViews({ jp.obtenor.app.cocoppa.R.id.tab_1, jp.obtenor.app.cocoppa.R.id.tab_2, jp.obtenor.app.cocoppa.R.id.tab_3, jp.obtenor.app.cocoppa.R.id.tab_4 })
	LinearLayout[] mButtons;

	/**
	 * Labels in the same order as mButtons; highlightTab colors them by index.
	 */
	@InjectViews({ jp.obtenor.app.cocoppa.R.id.tab_text1, jp.obtenor.app.cocoppa.R.id.tab_text2, jp.obtenor.app.cocoppa.R.id.tab_text3, jp.obtenor.app.cocoppa.R.id.tab_text4 })
	TextView[] mTexts;

	/**
	 * Outlives the view, so onCreateView uses it to tell a first show from a rebuilt view.
	 */
	private RankAdapter adapter;
	/**
	 * Backing list shared with the adapter; parseRankItems and switchRankType change it in place,
	 * then notify.
	 */
	private List<RankItem> rankItems;
	private View rootView;
	/**
	 * True while a ranking request is in flight; requestRanking sends nothing while it is set.
	 */
	private boolean loading;
	/**
	 * Tab type of the in-flight request, compared with rankType when the response arrives.
	 */
	private String loadingType;
	private String rankType;

	/**
	 * Stores the tab type under key_rank_type, which onCreate reads back.
	 */
	public static SearchRankFragment newInstance(String type) {
		SearchRankFragment fragment = new SearchRankFragment();
		Bundle kb = new Bundle();
		kb.putString("key_rank_type", type);
		fragment.setArguments(kb);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to icon only when there is no arguments bundle at all.
		rankType = "icon";
		Bundle kb = getArguments();
		if (kb != null) {
			rankType = kb.getString("key_rank_type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setUpActionBar(getString(jp.obtenor.app.cocoppa.R.string.search_rank_fragment), true);
		rootView = inflater.inflate(jp.obtenor.app.cocoppa.R.layout.search_rank_fragment_root_view, container, false);
		ButterKnife.inject(this, rootView);
		// A kept adapter means only the view is being rebuilt: reuse the loaded rows and
		// re-highlight the tab without a new request.
		if (adapter != null) {
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			selectTab(rankType);
		} else {
			// First creation: the adapter wraps rankItems, then switchRankType highlights the tab
			// and sends the first request.
			rankItems = new ArrayList<RankItem>();
			adapter = new RankAdapter(getActivity(), rankItems, rankType);
			mListView.setAdapter(adapter);
			switchRankType(rankType);
		}
		trackPageView();
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the injected views; the adapter and rows stay so the next onCreateView can
		// reuse them.
		ButterKnife.reset(this);
	}

	private void requestRanking(String apiName, String rankType) {
        Logger.logError(apiName);
		// Calls made while a request is pending are dropped; the response callbacks re-request if
		// the tab changed in between.
		if (!loading) {
			// The user ranking uses the weekly scope, every other type daily.
			String scope = "daily";
			if (rankType.equals("user")) {
				scope = "weekly";
			} 
			RankingSearchTask request = new RankingSearchTask(getActivity(), this, true,
					apiName, rankType, scope);
			// The flag and type are set before excute so the callback knows which tab this
			// response belongs to.
			loading = true;
			loadingType = rankType;
			request.excute();
		}
	}

	@Override
	public void postSuccessExecute(String result,  String url) {
		// isAdded keeps a late response from touching a detached fragment; the URL check ignores
		// responses from other APIs.
		if (isAdded() && url.contains("Ranking/Search")) {
			loading = false;
			// Example: an icon request is pending and the wp tab is tapped. switchRankType's
			// request is dropped because loading is true. When the icon result arrives,
			// loadingType icon differs from rankType wp, so a wp request is sent instead of
			// showing icon rows.
			if (!TextUtils.equals(loadingType, rankType)) {
				requestRanking("Ranking/Search", rankType);
				return;
			}
			parseRankItems(result);
		}
	}
	
	@Override
	public void postFailedExcute(String result, String url, int errorCode) {
		if (isAdded()) {
			loading = false;
			// On failure, only a tab change triggers a new request; otherwise onReloadBtnClick is
			// the way to ask again.
			if (!TextUtils.equals(loadingType, rankType)) {
				requestRanking("Ranking/Search", rankType);
			}
		}
	}

	private void parseRankItems(String json) {
        RankItemList rankList = new Gson().fromJson(JsonUtil.getResult(json), RankItemList.class);
		// A null or empty list leaves the current rows as they are.
		if (rankList.list == null || rankList.list.size() == 0) {
			return;
		}
		// Replaces rather than appends, so the list holds only the latest non-empty response.
		if (rankItems.size() > 0) {
			rankItems.clear();			
		}
		rankItems.addAll(rankList.list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLastItemVisible() {
		// Requests the same ranking again while fewer than 50 rows are shown; because
		// parseRankItems replaces the rows, this refreshes rather than adds a page.
		if (rankItems.size() < 50) {
			requestRanking("Ranking/Search", rankType);
		}
	}

	/**
	 * Maps a type to tab index 0 to 3; an unknown type leaves the colors unchanged.
	 */
	private void selectTab(String rankType) {
		if ("icon".equals(rankType)) {
			highlightTab(0);
		} else if ("wp".equals(rankType)) {
			highlightTab(1);
		} else if ("hs".equals(rankType)) {
			highlightTab(2);
		} else if ("user".equals(rankType)) {
			highlightTab(3);
		}
	}

	private void highlightTab(int position) {
		// Example: position 2 gives mTexts[2] the on color and the other three labels the off
		// color.
		for (int i = 0, len = mTexts.length; i < len; i++) {
			mTexts[i].setTextColor(getResources().getColor(i == position ? jp.obtenor.app.cocoppa.R.color.myboard_search_fragment_color_on : jp.obtenor.app.cocoppa.R.color.myboard_post_activity_2));
		}
	}

	/**
	 * A new RankAdapter is needed because it fixes its row layout and click target from rankType
	 * when constructed. rankItems is emptied first so rows of the old type are not shown under the
	 * new tab.
	 */
	private void switchRankType(String rankType) {
		this.rankType = rankType;
		selectTab(this.rankType);
		rankItems.clear();
		adapter.clear();
		adapter = new RankAdapter(getActivity(), rankItems, this.rankType);
		mListView.setAdapter(adapter);
		requestRanking("Ranking/Search", this.rankType);
	}

	@Override
	@OnClick({ jp.obtenor.app.cocoppa.R.id.tab_1, jp.obtenor.app.cocoppa.R.id.tab_2, jp.obtenor.app.cocoppa.R.id.tab_3, jp.obtenor.app.cocoppa.R.id.tab_4 })
	public void onClick(View view) {
		// Compares by identity against the injected tab layouts, which are the same views the
		// click binding was attached to.
		if (view == mButtons[0]) {
			switchRankType("icon");
		} else if (view == mButtons[1]) {
			switchRankType("wp");
		} else if (view == mButtons[2]) {
			switchRankType("hs");
		} else if (view == mButtons[3]) {
			switchRankType("user");
		}
	}

	@Override
	public void onReloadBtnClick(String apiName) {
		// Ignores apiName and reloads the current tab; still skipped while a request is pending.
		requestRanking("Ranking/Search", rankType);
	}
    
	private void trackPageView() {
        // The page name carries the tab type, e.g. pv_search_rank_wp, and is logged on each
        // onCreateView.
        AppPrefs.trackPageView("pv_search_rank_" + rankType);
    }
	
	/**
	 * Renders one RankItem per row. The layout and detail target come from the adapter's own
	 * rankType copy, which does not follow later changes to the fragment's field.
	 */
	public class RankAdapter extends ArrayAdapter<RankItem> {

		private final LayoutInflater inflater;
		private final String rankType;
		private final int layoutId;

		public RankAdapter(final Context context, final List<RankItem> items,
				final String rankType) {
			super(context, 0, items);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.rankType = rankType;
			// The user ranking gets its own layout; views marked @Optional in ViewHolder may be
			// missing from the chosen layout, hence the null checks in getView.
			if ("user".equals(rankType)) {
				layoutId = jp.obtenor.app.cocoppa.R.layout.search_rank_fragment;
			} else {
				layoutId = jp.obtenor.app.cocoppa.R.layout.search_rank_fragment_2;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RankItem item = getItem(position);
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so injection runs only once per
			// inflated view.
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only layouts with a thumbnail get the material image; its MaterialType comes from
			// the adapter's rankType string.
			if (holder.ccMaterialImageView != null) {
				holder.ccMaterialImageView
						.setBuilder(new CCMaterialImageView.MaterialBuilder(
								CCMaterialImageView.MaterialType.fromValue(rankType), item.id,
								item.imgUrl).setHeight(item.imageHeight));
			}
            holder.ccUserImageView.setBuilder(new CCUserImageView.Builder(item.userImageUrl).withUserId(item.userId));
			// The rank is the 1-based list position: row 0 shows 1.
			holder.rankTextView.setText(String.valueOf(position + 1));
			holder.userNameTextView.setText(item.userName);
            holder.countryImageView.setImageBitmap(FlagImageCache.loadFlagImage(item.country));

			if (holder.titleTextView != null) {
				holder.titleTextView.setText(item.name);
			}
			if (holder.descriptionTextView != null) {
				// Both branches set visibility because a recycled row may carry the previous row's
				// state; INVISIBLE keeps the text's space in the layout.
				if (TextUtils.isEmpty(item.description)) {
					holder.descriptionTextView.setVisibility(View.INVISIBLE);
				} else {
					holder.descriptionTextView.setVisibility(View.VISIBLE);
					holder.descriptionTextView.setText(item.description);
				}
			}
			// A new listener per bind captures this row's item. The user type opens the profile,
			// wp and hs open their detail pages, and any other type, icon included, opens the icon
			// page.
			holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View view) {
					if ("user".equals(rankType)) {
						nextFragment(UserDetailFragment.newInstance(item.userId));
					} else {
						if ("wp".equals(rankType)) {
							nextFragment(WallpaperDetailFragment
									.openItemPage(item.id));
						} else if ("hs".equals(rankType)) {
							nextFragment(HsDetailFragment
									.openItemPage(item.id));
						} else {
							nextFragment(IconDetailFragment
									.openItemPage(item.id));
						}
					}
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {

		@InjectView(R.id.layout_main)
		LinearLayout mainLayout;
		@InjectView(jp.obtenor.app.cocoppa.R.id.rank_text_view)
		TextView rankTextView;
		@InjectView(jp.obtenor.app.cocoppa.R.id.user_name_view)
		TextView userNameTextView;
		@InjectView(jp.obtenor.app.cocoppa.R.id.country_image_view)
		ImageView countryImageView;
		@InjectView(jp.obtenor.app.cocoppa.R.id.cc_user_image_view)
		CCUserImageView ccUserImageView;
		@Optional
		@InjectView(jp.obtenor.app.cocoppa.R.id.comment_thumbnail)
		CCMaterialImageView ccMaterialImageView;
		@Optional
		@InjectView(jp.obtenor.app.cocoppa.R.id.search_rank_fragment)
		TextView titleTextView;
		@Optional
		@InjectView(jp.obtenor.app.cocoppa.R.id.title_2)
		TextView descriptionTextView;

		public ViewHolder(final View view) {
			ButterKnife.inject(this, view);
		}
	}
}
