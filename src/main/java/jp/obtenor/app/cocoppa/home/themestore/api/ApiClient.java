/*
 * Wraps the blocking ApiClient2 searches so screens can call them asynchronously through one
 * lazily created instance. Each fetch turns a string map of filters into request parameters and
 * hands a Call to execute, which runs it on a new thread and posts the outcome back through a
 * main-looper Handler. Missing or unreadable filter values fall back to defaults through value,
 * number, limit and sort. Tags take a separate path: setTagCallback stores one pending callback,
 * and a receiver registered on the first such call consumes it.
 */
package jp.obtenor.app.cocoppa.home.themestore.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.network.params.SearchParams;

/**
 * The home screen's calls to the CocoPPa API (icons, wallpapers and homescreens of CocoPPa, with
 * the filter keys keyword, color_id, app_id, tag_name, sort and limit): each
 * runs on its own thread and answers on the main thread with the API's JSON text, or with
 * failure code 9 when no answer came. The tag list is answered by the app's
 * "launcher.Content.Tag" broadcast, which reaches the callback set with setTagCallback.
 */
public class ApiClient {

	/**
	 * Page size used when "limit" is absent or not an integer.
	 */
	private static final int LIMIT = 60;

	private static ApiClient instance;

	/**
	 * Tied to the main looper, so both onSuccess and onFailure run on the UI thread and may touch
	 * views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The pending tag callback; the receiver sets it back to null once it has answered.
	 */
	private ApiCallback tagCallback;

	private BroadcastReceiver tagReceiver;

	/**
	 * Created on the first call and returned by every later call.
	 */
	public static ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	private interface Call {
		String run();
	}

	/**
	 * Each call gets a fresh thread. An exception and a null or empty result both end in onFailure
	 * on the main thread. The callback is called without a null check, so it must not be null.
	 */
	private void execute(final Call call, final ApiCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					result = call.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied to a final local so the posted Runnable can capture it.
				final String response = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.isEmpty(response)) {
							callback.onFailure(9);
						} else {
							callback.onSuccess(response);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * An absent key becomes the empty string, so the API is always given text.
	 */
	private static String value(HashMap<String, String> params, String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	/**
	 * Any failure gives -1: an absent key (parseLong(null) throws NumberFormatException) and
	 * non-numeric text such as "abc" both take this path.
	 */
	private static long number(HashMap<String, String> params, String key) {
		try {
			return Long.parseLong(params.get(key));
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * For example "20" gives 20, while an absent key or "x" gives 60.
	 */
	private static int limit(HashMap<String, String> params) {
		try {
			return Integer.parseInt(params.get("limit"));
		} catch (Exception e) {
			return LIMIT;
		}
	}

	/**
	 * An absent or empty "sort" becomes "new".
	 */
	private static String sort(HashMap<String, String> params) {
		String sort = params.get("sort");
		return TextUtils.isEmpty(sort) ? "new" : sort;
	}

	/**
	 * Shared by the icon and wallpaper searches. A tag is added only when tag_name is non-empty,
	 * so an empty value never becomes a tag.
	 */
	private static ItemParams itemParams(HashMap<String, String> params) {
		ItemParams itemParams = new ItemParams();
		itemParams.setColorId(number(params, "color_id"));
		itemParams.setKeyword(value(params, "keyword"));
		itemParams.setApplicationId(number(params, "app_id"));
		itemParams.setGoodUserId(number(params, "good_user_id"));
		if (!TextUtils.isEmpty(params.get("tag_name"))) {
			itemParams.addTag(params.get("tag_name"));
		}
		itemParams.setSize(0);
		return itemParams;
	}

	/** Icons matching the filter. */
	public void searchMaterials(HashMap<String, String> params, int page, ApiCallback callback) {
		// Same request as fetchCocoppaIcons.
		fetchCocoppaIcons(params, page, callback);
	}

	public void fetchCocoppaIcons(final HashMap<String, String> params, final int page,
			ApiCallback callback) {
		execute(new Call() {
			@Override
			public String run() {
				// The keyword is passed twice: directly and inside the ItemParams.
				return ApiClient2.searchIcons(value(params, "keyword"), "", itemParams(params), "all", 0,
						page, limit(params), sort(params), null, 0);
			}
		}, callback);
	}

	public void fetchCocoppaWallpapers(final HashMap<String, String> params, final int page,
			ApiCallback callback) {
		execute(new Call() {
			@Override
			public String run() {
				return ApiClient2.searchWps(value(params, "keyword"), "", itemParams(params), "all", 0,
						page, limit(params), sort(params), 0, null, 0);
			}
		}, callback);
	}

	public void fetchCocoppaThemes(final HashMap<String, String> params, final int page,
			ApiCallback callback) {
		execute(new Call() {
			@Override
			public String run() {
				// Homescreen searches use SearchParams and read only keyword, color_id and
				// tag_name; app_id and good_user_id play no part here.
				SearchParams searchParams = new SearchParams();
				searchParams.setKeyword(value(params, "keyword"));
				searchParams.setColorId(number(params, "color_id"));
				if (!TextUtils.isEmpty(params.get("tag_name"))) {
					searchParams.addTag(params.get("tag_name"));
				}
				return ApiClient2.searchHsByParams(searchParams, page, limit(params), sort(params), 0, "all", 0,
						null);
			}
		}, callback);
	}

	public void fetchHsDetail(final long hsId, ApiCallback callback) {
		execute(new Call() {
			@Override
			public String run() {
				// Asks for the homescreen with this id; the result reaches the callback through
				// execute like the searches.
				return ApiClient2.getHsDetail(hsId, 0, 0);
			}
		}, callback);
	}

	/**
	 * The next tag list broadcast goes to this callback (the last one set), once.
	 */
	public void setTagCallback(ApiCallback callback) {
		// A new callback replaces any pending one, and the replaced callback is never answered.
		tagCallback = callback;
		// The receiver is registered only on the first call, on the application's context; later
		// calls only swap the pending callback.
		if (tagReceiver == null) {
			tagReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The callback is read and cleared before answering, so each broadcast answers
					// at most one callback. A broadcast that arrives with nothing pending is
					// dropped.
					ApiCallback callback = tagCallback;
					tagCallback = null;
					if (callback == null) {
						return;
					}
					String tags = intent.getStringExtra("key_content_tag");
					if (TextUtils.isEmpty(tags)) {
						callback.onFailure(9);
					} else {
						callback.onSuccess(tags);
					}
				}
			};
			MyApplication.getInstance().registerReceiver(tagReceiver,
					new IntentFilter("jp.obtenor.app.cocoppa.launcher.Content.Tag"));
		}
	}
}
