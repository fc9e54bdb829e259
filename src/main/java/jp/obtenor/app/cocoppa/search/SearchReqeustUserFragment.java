/*
 * Shows a list of RequestUser rows, each with a request button and strips of the user's icons and
 * wallpapers. onCreateView builds the adapter over users once and calls loadUsers, which runs
 * ApiClient2.getRequestedUsers through an ApiTask tagged User/Search. postSuccessExecute parses
 * that response into users and refreshes the adapter. The adapter picks one of three row types
 * from which strips an item has. A listener per row turns strip taps into navigation to list,
 * detail or store pages.
 */
package jp.obtenor.app.cocoppa.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.ListConst;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestUserList;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleIcon;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleWp;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.request.RequestMaterialActivity;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.store.StoreDetailFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.widget.CCHorizontalMaterialView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

/**
 * リクエストユーザ一覧の{@link Fragment}
 * 
 */
public class SearchReqeustUserFragment extends BaseNavigationFragment implements
		ApiTask.ApiCallback {

	/**
	 * Outlives the view; non-null means the users were already requested.
	 */
	RequestUserAdapter adapter;
	/**
	 * Backing list of the adapter, replaced in place by postSuccessExecute.
	 */
	List<RequestUser> users = new ArrayList<RequestUser>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setUpActionBar(getString(R.string.search_reqeust_user_fragment), true);
		View v = inflater.inflate(R.layout.search_reqeust_user_fragment_v, container,
				false);
		MultiButtonListView listView = (MultiButtonListView) v
				.findViewById(R.id.listview);
		listView.setBackgroundColor(getResources().getColor(R.color.search_reqeust_user_fragment));

		// On a rebuilt view the loaded rows are reused and no new request is sent.
		if (adapter != null) {
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new RequestUserAdapter(getActivity(), 0, users);
			listView.setAdapter(adapter);

			loadUsers();
		}

		return v;
	}

	@Override
	public void postSuccessExecute(String result, String apiName) {
		// Only the User/Search tag is parsed; other tags go straight to the base class below.
		switch (apiName) {
		case "User/Search":
			final RequestUserList list = new Gson().fromJson(
					JsonUtil.getResult(result), RequestUserList.class);
			// A null or empty list returns before super.postSuccessExecute and leaves the old
			// rows.
			if (list.list == null || list.list.size() == 0) {
				return;
			}
			// The response replaces the rows rather than adding to them.
			if (users.size() > 0) {
				users.clear();
			}
			users.addAll(list.list);
			adapter.notifyDataSetChanged();
			break;
		}
		super.postSuccessExecute(result, apiName);
	}

	private void loadUsers() {
		// The Callable performs the API call inside ApiTask; the User/Search tag is what
		// postSuccessExecute switches on.
		new ApiTask(getActivity(), new Callable<String>() {
			@Override
			public String call() throws Exception {
				return ApiClient2.getRequestedUsers();
			}
		}, this, "User/Search", true).excute();
	}

	private class RequestUserAdapter extends ArrayAdapter<RequestUser> {

		public RequestUserAdapter(Context context, int resource,
				List<RequestUser> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The type decides which strips are shown; getItemViewType throws for a user with
			// neither icons nor wallpapers.
			final int type = getItemViewType(position);
			final SearchReqeustUserFragment.ViewHolder holder;
			final RequestUser item = users.get(position);

			if (convertView != null) {
				// convertViewは使いまわされている可能性があるのでタグからholderを取得する
				holder = (SearchReqeustUserFragment.ViewHolder) convertView
						.getTag();
			} else {
				// convertViewがnullの場合はinflaterから新規作成
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.search_reqeust_user_fragment, null);

				holder = new SearchReqeustUserFragment.ViewHolder();
				convertView.setTag(holder);
				// Fills the holder from the row's views; all five are required in the row layout.
				ButterKnife.inject(holder, convertView);
			}

			holder.mUserName.setText(item.name);

            holder.mUserImage.setBuilder(new CCUserImageView.Builder(item.image)
                    .withUserId(item.id).withCountry(item.country)
                    .withTheme(CCUserImageView.Theme.NORMAL));

			// Sign-in is checked on each tap, and nothing starts when isLogined is false. The int
			// flags become booleans by comparing with 1, so any other value counts as false.
			holder.mRequestButton.setOnClickListener(new View.OnClickListener() {

                @Override
				public void onClick(View v) {
					if (isLogined(UrgeSigninDialogFragment.Reason.COMMENT)) {
						Intent intent = new RequestMaterialActivity.IntentBuilder(item.id)
								.setName(item.name).setCountry(item.country)
								.setImageUrl(item.image)
								.setIconRequest(item.icon_request == 1)
								.setWpRequest(item.wp_request == 1)
								.setFollow(item.is_follow == 1)
								.toIntent(getContext());
						startActivity(intent);
					}
				}
			});

			// Shows only the strips the item has; a strip set to GONE keeps its previous builder
			// but is not drawn.
			switch (type) {
			case 0: // icon only
				holder.mIcons.setVisibility(View.VISIBLE);
				holder.mWps.setVisibility(View.GONE);
				break;
			case 1: // wp only
				holder.mIcons.setVisibility(View.GONE);
				holder.mWps.setVisibility(View.VISIBLE);
				break;
			case 2: // icon and wp
				holder.mIcons.setVisibility(View.VISIBLE);
				holder.mWps.setVisibility(View.VISIBLE);
				break;
			}

			// One listener per row, shared by both strips, capturing item for the list-page calls.
			final CCHorizontalMaterialView.OnMaterialClickListener listener = new CCHorizontalMaterialView.OnMaterialClickListener() {
				@Override
				public void onMoreClick(Object tag, String kind) {
					switch (kind) {
					case "icon":
						// The 1/0 argument is 1 when the row's user id equals UserPrefs.getUserId,
						// i.e. the signed-in user's own row.
						nextFragment(BaseListFragment.initIconFromRequestList(
								ListConst.OpenType.ICON_ONLY, new SearchContent(),
								item.id, -1L, -1L, -1L, -1, "all", -1, "approved",
								(item.id == UserPrefs.getUserId()) ? 1 : 0,
								getString(R.string.icon_detail_fragment_7), true,
								false, false));
						break;
					case "wp":
						nextFragment(BaseListFragment.initWpFromRequestList(
								ListConst.OpenType.WP_ONLY, new SearchContent(), item.id,
								-1L, -1L, -1L, -1, "all", -1, "approved",
								(item.id == UserPrefs.getUserId()) ? 1 : 0,
								getString(R.string.icon_detail_fragment_7), true,
								false, false));
						break;
					default:
						break;
					}
				}

				@Override
				public void onItemClick(Object tag, String kind, long id,
						int kisekaeFlg) {
					// kisekaeFlg 1 sends the tap to the store page and any other value to the
					// normal detail page; an unknown kind leaves fragment null and nothing opens.
					BaseNavigationFragment fragment = null;
					switch (kind) {
					case "icon":
						if (kisekaeFlg == 1) { //kisekae
							fragment = StoreDetailFragment.newInstance(
									"icon", id, true);
						} else {
							fragment = IconDetailFragment.openItemPage(id);
						}
						break;
					case "wp":
						if (kisekaeFlg == 1) { //kisekae
							fragment = StoreDetailFragment.newInstance(
									"wp", id, true);
						} else {
							fragment = WallpaperDetailFragment.openItemPage(id);
						}
						break;
					default:
						break;
					}
					if (fragment != null) {
						nextFragment(fragment);
					}
				}
			};

			// Copies each SimpleIcon into a MaterialItem; the strip's builder is only replaced
			// when the item has icons.
			if (item.icons != null && item.icons.size() >= 1) {
				List<CCHorizontalMaterialView.MaterialItem> iconItems = new ArrayList<CCHorizontalMaterialView.MaterialItem>();
				for (SimpleIcon icon : item.icons) {
					iconItems.add(new CCHorizontalMaterialView.MaterialItem() {
						{
							this.image = icon.image;
							this.id = icon.id;
							this.kisekaeFlg = icon.kisekaeFlg;
						}
					});
				}
				CCHorizontalMaterialView.MaterialBuilder iconBuilder = new CCHorizontalMaterialView.MaterialBuilder()
						.setTitle(getResources().getString(R.string.search_reqeust_user_fragment_2))
						.setItems(iconItems).setDivider(false)
						.setKind("icon").setListener(listener);
				holder.mIcons.setBuilder(iconBuilder);
			}
			// Wallpaper items also carry imgHeight, which the icon items do not set.
			if (item.wps != null && item.wps.size() >= 1) {
				List<CCHorizontalMaterialView.MaterialItem> wpItems = new ArrayList<CCHorizontalMaterialView.MaterialItem>();
				for (SimpleWp wp : item.wps) {
					wpItems.add(new CCHorizontalMaterialView.MaterialItem() {
						{
							this.image = wp.image;
							this.imgHeight = wp.imgHeight;
							this.id = wp.id;
							this.kisekaeFlg = wp.kisekaeFlg;
						}
					});
				}
				CCHorizontalMaterialView.MaterialBuilder wpBuilder = new CCHorizontalMaterialView.MaterialBuilder()
						.setTitle(getResources()
								.getString(R.string.search_reqeust_user_fragment_3))
						.setItems(wpItems).setDivider(false)
						.setKind("wp").setListener(listener);
				holder.mWps.setBuilder(wpBuilder);
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType returns, 0 to 2, so the
			// list reuses a row only for the same type.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			final RequestUser item = getItem(position);
			// Example: two icons and an empty wps list give type 0; both lists non-empty give type
			// 2.
			final boolean hasIcons = item.icons != null && item.icons.size() >= 1;
			final boolean hasWps = item.wps != null && item.wps.size() >= 1;
			if (hasIcons && !hasWps) {
				return 0; // icons only, Not empty
			} else if (!hasIcons && hasWps) {
				return 1; // wps only, Not empty
			} else if (hasIcons && hasWps) {
				return 2; // both of icons and wps, Not empty
			}
			// icons and wps are empty which is invalid state
			throw new IllegalStateException("Both of icons and wps are empty.");
		}
	}

	/**
	 * Filled by ButterKnife.inject in getView; every field is required in the row layout.
	 */
	static class ViewHolder {
		@InjectView(R.id.user_name_view)
		TextView mUserName;
		@InjectView(R.id.user_image)
		CCUserImageView mUserImage;
		@InjectView(R.id.request_button)
		View mRequestButton;
		@InjectView(R.id.icons)
		CCHorizontalMaterialView mIcons;
		@InjectView(R.id.wps)
		CCHorizontalMaterialView mWps;
	}

}
