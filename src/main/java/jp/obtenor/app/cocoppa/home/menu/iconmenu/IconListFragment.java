/*
 * Shows a paged, searchable grid of downloadable icon materials and hands a tapped one, with
 * rounded corners, to the hosting IconDesignActivity. onCreate builds the query parameters from
 * the activity's action type and target package and registers a broadcast receiver for search
 * results; onActivityCreated wires the grid and starts the first load. loadPage requests pages
 * through ApiClient, and both its callback and the receiver feed parseMaterials and
 * appendMaterials, which share page, hasMore, loading and requestSerial to decide when to fetch
 * more and to drop replies from older searches. The host must be an IconDesignActivity, since
 * several methods cast getActivity() to it.
 */
package jp.obtenor.app.cocoppa.home.menu.iconmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.R;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.obtenor.app.cocoppa.home.Utilities;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.AllianceApp;
import jp.obtenor.app.cocoppa.home.themestore.api.ApiCallback;
import jp.obtenor.app.cocoppa.home.themestore.api.ApiClient;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaMaterial;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaMaterialList;
import jp.obtenor.app.cocoppa.home.themestore.model.Material;
import jp.obtenor.app.cocoppa.home.themestore.search.MaterialAdapter;
import jp.obtenor.app.cocoppa.home.themestore.search.SearchDialog2;
import jp.obtenor.app.cocoppa.home.themestore.search.SortDialogFragment;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.widget.GridViewWithHeaderAndFooter;

import org.json.JSONObject;

public class IconListFragment extends Fragment implements MaterialAdapter.OnMaterialClickListener {
	private View rootView;
	private GridViewWithHeaderAndFooter gridView;
	private MaterialAdapter adapter;
	private View emptyView;
	private View footerView;
	private LayoutInflater inflater;
	private LinearLayout loadingView;
	private TextView emptyText;

	/**
	 * Holds the loaded materials; it is handed to MaterialAdapter at creation, cleared by page-1
	 * reloads and extended by appendMaterials, each change followed by notifyDataSetChanged.
	 */
	private List<Material> materials;
	/**
	 * Query parameters sent with every search request; the sort and search dialogs replace the
	 * whole map.
	 */
	private HashMap<String, String> filterParams;

	private String keyword = "";
	private String mode = "";
	/**
	 * Next page number to request: it starts at 1 and advances only after a non-empty page is
	 * appended, and setting it back to 1 makes loadPage start a fresh search.
	 */
	private int page = 1;
	/**
	 * 1 while more pages may exist, 0 once an empty, short or unparsable page arrives; the scroll
	 * listener fetches only while it is 1.
	 */
	private int hasMore = 1;
	private String allianceName = "";
	private String appName = "";
	/**
	 * Blocks a second request for the same search while one is in flight.
	 */
	private boolean loading = false;
	/**
	 * Incremented on each fresh page-1 search; callbacks compare their captured copy with it and
	 * ignore results that belong to an older search.
	 */
	private int requestSerial;
	private String appAction;
	private String sortOrder = "recommended";
	protected float scrollOffset = -1;
	private long lastItemId = -1;
	private long lastCategoryId = -1;
	private boolean resumed;
	private SearchReceiver searchReceiver;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fixed defaults for every query: icon items, trend sort, all scope, two flag parameters
		// and the activity's action type.
		filterParams = new HashMap<String, String>();
		filterParams.put("item_type", "icon");
		filterParams.put("is_cocoppa", "1");
		filterParams.put("is_direct", "1");
		appAction = ((IconDesignActivity) getActivity()).actionType;
		filterParams.put("app_action", appAction);
		filterParams.put("sort", "trend");
		filterParams.put("scope", "all");
		// A failure here, such as a null analyticsParams map, is printed and leaves allianceName
		// unchanged.
		try {
			allianceName = ((IconDesignActivity) getActivity()).analyticsParams.get("alliance_name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With a target package set, each alliance app that lists that name as the second element
		// of a packageNames pair writes app_name and app_id; a later match overwrites an earlier
		// one.
		if (!TextUtils.isEmpty(((IconDesignActivity) getActivity()).targetPackage)) {
			for (AllianceApp app : AllianceApp.values()) {
				if (null == app.packageNames)
					continue;
				for (int i = 0; i < app.packageNames.length; i++) {
					if (app.packageNames[i][1].equals(((IconDesignActivity) getActivity()).targetPackage)) {
						AppLog.debug("packagename", app.getAppName(getResources()));
						appName = app.getAppName(getResources());
						filterParams.put("app_name", appName);
						filterParams.put("app_id", String.valueOf(app.appId));
					}
				}
			}
		}

		// Any alliance app whose action equals app_action then overwrites those values again, so
		// an action match takes precedence over a package match.
		if (filterParams.containsKey("app_action")) {
			String app_action = filterParams.get("app_action");
			for (AllianceApp app : AllianceApp.values()) {
				if (app.appAction.equals(app_action)) {
					filterParams.put("app_name", app.getAppName(getResources()));
					filterParams.put("app_id", String.valueOf(app.appId));
				}
			}
		}
		// Registered here and unregistered in onDestroy; priority 999 orders it early among
		// receivers of an ordered broadcast of this action.
		searchReceiver = new SearchReceiver();
		IntentFilter filter = new IntentFilter("jp.obtenor.app.cocoppa.launcher.Search");
		filter.setPriority(999);
		getActivity().registerReceiver(searchReceiver, filter);

		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.icon_list_fragment_root_view, container, false);
		// materials outlives view recreation, so onActivityCreated can tell a first start from a
		// returning view by its size.
		if (materials == null) {
			materials = new ArrayList<Material>();
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bindViews();
		// An empty list means nothing was loaded yet, so the adapter is created and page 1
		// requested; bindViews ran first, so on a first start the grid gets this adapter in
		// loadPage's page-1 branch. Otherwise the footer spinner shows only if more pages remain.
		if (materials.size() == 0) {
			adapter = new MaterialAdapter(getActivity(), materials, "icon", this, true, true);
			loadPage();
		} else {
			if (hasMore == 0) {
				loadingView.setVisibility(View.GONE);
			} else {
				loadingView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void bindViews() {
		gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.grid_view_2);
		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last item is on screen: with 60 items, firstVisibleItem 48 and 12
				// visible, 48 + 12 == 60 triggers a load. The page > 1 check means scrolling never
				// requests more before the first page has been appended.
				if (totalItemCount != 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
					if (hasMore == 1 && page > 1) {
						loadPage();
					}
				}
			}
		};

		// The empty view is added as a header and stays hidden until a page-1 search yields
		// nothing.
		emptyView = inflater.inflate(R.layout.icon_list_fragment_empty_view, null);
		footerView = inflater.inflate(R.layout.icon_list_fragment_footer_view, null);
		loadingView = (LinearLayout) footerView.findViewById(R.id.loading_view);

		loadingView.setVisibility(View.GONE);
		emptyText = (TextView) emptyView.findViewById(R.id.text);
		gridView.addHeaderView(emptyView);
		gridView.addFooterView(footerView);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(scrollListener);

		loadingView.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.VISIBLE);

		rootView.findViewById(R.id.icon_list_fragment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.hideKeyboard(getActivity(), rootView);
				// Either dialog replaces filterParams and resets page to 1, which makes loadPage
				// clear the grid and start a new search.
				SortDialogFragment.newInstance(filterParams, new SortDialogFragment.OnSortListener() {
					@Override
					public void onSortSelected(HashMap<String, String> params) {
						loadingView.setVisibility(View.VISIBLE);
						filterParams = params;
						page = 1;
						loadPage();
					}
				}).show(getActivity().getFragmentManager(), "dialog");
			}
		});

		rootView.findViewById(R.id.icon_list_fragment_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.hideKeyboard(getActivity(), rootView);
				SearchDialog2.newInstance(filterParams, new SearchDialog2.OnSearchListener() {

					@Override
					public void onSearch(HashMap<String, String> params) {
						loadingView.setVisibility(View.VISIBLE);
						filterParams = params;
						page = 1;

						loadPage();
					}
				}).show(getActivity().getFragmentManager(), "dialog");
			}
		});

		ClickableImageView image = (ClickableImageView) rootView.findViewById(R.id.image_5);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cocoppa://cocoppa/to_mypage"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			getActivity().unregisterReceiver(searchReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On page 1 it starts a new search: requestSerial is bumped so older replies are ignored,
	 * loading is cleared so an unfinished old request cannot block the new one, and the grid is
	 * emptied. For later pages it returns early if a request is already in flight.
	 */
	protected void loadPage() {
		if (page == 1) {
			hasMore = 1;
			requestSerial++;
			loading = false;
			materials.clear();
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			try {
				gridView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (loading)
			return;
		loading = true;
		final int serial = requestSerial;

		ApiClient.getInstance().searchMaterials(filterParams, page, new ApiCallback() {

			@Override
			public void onSuccess(Object res) {
				// Replies are dropped when the fragment is detached or a newer search has started.
				// A null parse result ends paging here, while any list, even an empty one, goes to
				// appendMaterials.
				if (!isAdded() || serial != requestSerial)
					return;
				String response = (String) res;
				Log.d("cocoppalist", response);
				List<Material> list = parseMaterials(response);
				if (list == null) {
					loadingView.setVisibility(View.GONE);
					loading = false;
					hasMore = 0;
				} else {
					appendMaterials(list);
				}
			}

			@Override
			public void onFailure(int statusCode) {
				// A stale failure leaves loading alone because the newer search owns it; otherwise
				// the spinner hides and, on the first page, the empty view appears.
				if (serial != requestSerial)
					return;
				loading = false;
				if (!isAdded())
					return;
				loadingView.setVisibility(View.GONE);
				if (page == 1)
					emptyView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onMaterialClick(Material item, View view) {
		Utilities.hideKeyboard(getActivity(), rootView);

		ImageLoader.getInstance().loadImage(item.getImage(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null || !isAdded())
					return;
				// The full image is loaded by URI, given rounded corners and stored on the
				// activity, which then applies it and records source state 3.
				loadedImage = roundCorners(loadedImage);
				((IconDesignActivity) getActivity()).selectedBitmap = loadedImage;
				((IconDesignActivity) getActivity()).applySelectedBitmap();
				((IconDesignActivity) getActivity()).selectedSourceState = 3;
			}

		});
	}

	/**
	 * An empty list ends paging and, on the first page, shows the empty view. Otherwise the items
	 * are appended and page advances, so the next scroll-triggered load asks for the following
	 * page. loading is cleared in both cases.
	 */
	private void appendMaterials(List<Material> list) {
		if (list.size() == 0) {
			loadingView.setVisibility(View.GONE);
			hasMore = 0;

			if (page == 1) {
				gridView.setAdapter(adapter);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			this.materials.addAll(list);

			if (page == 1) {
				try {
					gridView.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			adapter.notifyDataSetChanged();
			page++;
		}
		loading = false;
	}

	/**
	 * Expects a JSON object whose result field is a string holding the list JSON, which Gson maps
	 * onto the material-list model; each entry is copied into a Material with its id, image and
	 * full image.
	 */
	private List<Material> parseMaterials(String response) {
		List<Material> newMaterials = null;
		// An empty or null response returns null, which both callers treat as the end of paging.
		if (TextUtils.isEmpty(response)) {
			return newMaterials;
		}
		try {

			JSONObject json = new JSONObject(response);
			String resultString = json.getString("result");
			CocoPPaMaterialList materialList = new Gson().fromJson(resultString, CocoPPaMaterialList.class);
			List<CocoPPaMaterial> list = materialList.list;
			if (list == null) {
				return null;
			}
			// A page of fewer than 60 entries is taken as the last one: with 45 entries hasMore
			// drops to 0 and the spinner hides, though all 45 are still returned.
			if (list.size() < 60) {
				hasMore = 0;
				loadingView.setVisibility(View.GONE);
			}

			newMaterials = new ArrayList<Material>();
			for (int i = 0; i < list.size(); i++) {
				CocoPPaMaterial cocoppaMaterial = list.get(i);
				Material material = new Material();
				material.iconId = cocoppaMaterial.id;
				material.iconImage = cocoppaMaterial.image;
				material.imageFull = cocoppaMaterial.imageFull;

				// Only entries with premium 0 are kept, so a full page of 60 can show fewer items;
				// if all are premium, the empty list returned makes appendMaterials stop paging.
				if (cocoppaMaterial.premium == 0) {
					newMaterials.add(material);
				}
			}
		} catch (Exception e) {
			Log.e("cocoppalist", e.toString());
			newMaterials = null;
		}
		return newMaterials;
	}

	/**
	 * Draws a filled rounded rectangle as an alpha mask, then draws the source over it with
	 * SRC_IN, so only pixels inside the rounded shape keep the source's color and the corners turn
	 * transparent. The radius comes from a dimension resource.
	 */
	private Bitmap roundCorners(Bitmap bmp) {
		float roundPx = getResources().getDimensionPixelSize(R.dimen.icon_list_fragment_round_px);

		int width = bmp.getWidth();
		int height = bmp.getHeight();

		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.drawARGB(0, 0, 0, 0);
		Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rectF = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rectF, roundPx, roundPx, framePaint);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		canvas.drawBitmap(frame, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
		// Only the mask is recycled; the source bitmap is left as it was, and the new ARGB_8888
		// bitmap is returned.
		frame.recycle();
		return bitmap;
	}

	/**
	 * Takes a raw response string from the broadcast extra key_search and runs it through the same
	 * parse and append steps as an API reply, without the requestSerial check, so it appends to
	 * the current page sequence.
	 */
	public class SearchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isAdded())
				return;
			String searchResult = intent.getStringExtra("key_search");
			Log.d("cocoppalist", searchResult);
			List<Material> list = parseMaterials(searchResult);

			if (list == null) {
				loadingView.setVisibility(View.GONE);
				loading = false;
				hasMore = 0;
			} else {
				appendMaterials(list);
			}
		}
	}
}
