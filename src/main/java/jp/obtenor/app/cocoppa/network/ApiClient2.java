/*
 * Static client for the app's server API. Each public method packs its arguments into a map. Many
 * then call sendRequest, which adds per-device base fields, AES-encrypts the JSON of the arguments
 * into a request_data form field and posts it with ApiClient.postForm. When the reply has status
 * 1, sendRequest copies its user_data block into UserPrefs, NotifyPrefs, FeedStore and the
 * application's current user. The other methods build the same form by hand and post it directly
 * or upload files through MultipartUploader, which skips that user_data step. Several read-mostly
 * endpoints keep the raw reply string in SharedPreferences, either in the API_CACHE store until
 * clearApiCache runs or in the app prefs behind a timestamp held in AppPrefs, and only replies
 * that pass isStatusOk are stored as cache values.
 */
package jp.obtenor.app.cocoppa.network;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.google.gson.Gson;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.FeedStore;
import jp.obtenor.app.cocoppa.analytics.NotifyPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.network.gsonmodel.SnsSetting;
import jp.obtenor.app.cocoppa.network.gsonmodel.User;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.params.SearchParams;
import jp.obtenor.app.cocoppa.network.params.SerialNameValue;
import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardTask.RequestBoardType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient2 extends NetworkBase {
	/**
	 * Read once when the class is initialised, so the version, model and OS release are fixed for
	 * the life of the process. The terminal calls send them as app_ver and terminal, and only
	 * initTerminal also sends the OS release.
	 */
	private static final String appVersion = MyApplication.getVersionName();
	private static final String deviceModel = Build.MODEL;
	private static final String osRelease = Build.VERSION.RELEASE;

    /**
     * Returns the cached raw reply for an endpoint, or an empty string on a miss, which every
     * caller treats as the signal to fetch. Keys are api + ":" + category. So getColorContent for
     * target_type icon reads "Content/Color:{target_type=icon}", the HashMap toString of its
     * params, while the plain caches pass an empty category and use keys such as
     * "Content/Country:".
     */
    private static String readApiCache(String api, String category) {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("API_CACHE", Context.MODE_PRIVATE);
        return preferences.getString(api + ":" + category, "");
    }

    /**
     * Uses apply, so the write is queued asynchronously. A stored reply has no expiry of its own
     * and stays until clearApiCache removes it.
     */
    private static void writeApiCache(String api, String category, String content) {
        MyApplication.getContext().getSharedPreferences("API_CACHE", Context.MODE_PRIVATE).edit().putString(api + ":" + category, content).apply();
    }

    /**
     * Wipes every API_CACHE entry, so the next call of each API_CACHE-backed method goes back to
     * the server. commit makes the removal finish before this returns, unlike the apply used by
     * writeApiCache.
     */
    public static void clearApiCache() {
        MyApplication.getContext().getSharedPreferences("API_CACHE", Context.MODE_PRIVATE).edit().clear().commit();
    }

	/**
	 * Builds a new map on each call with the device uuid, default locale, login token and an
	 * is_xlarge flag of "1" or "0". These travel as plain form fields beside request_data, and
	 * callers add request_data to the returned map before posting.
	 */
	private static HashMap<String, Object> buildBaseParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", UserPrefs.getUuid());
		params.put("locale_code", Locale.getDefault().toString());
		Logger.logError("", "----------locale:" + Locale.getDefault().toString());
		params.put("login_token", UserPrefs.getToken());
		params.put("is_xlarge", MyApplication.isLargeScreen() ? "1" : "0");
		return params;
	}

	/**
	 * Returns the Base64 text of the AES/ECB/PKCS5Padding ciphertext of the given JSON, which
	 * becomes the request_data form field. Both the key literal and the value are turned into
	 * bytes with the platform default charset. Base64.DEFAULT inserts line breaks, so longer
	 * payloads contain newlines. Any failure, such as a key length AES rejects, is logged and
	 * yields an empty string, and callers still send the request with that empty request_data.
	 */
	private static String encryptRequestData(String value) {
		String result = "";
		try {
			SecretKeySpec sKeySpec = new SecretKeySpec(
					"REQUEST_DATA_AES_KEY_PLACEHOLDER".getBytes(), "AES");

			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);

			byte[] encrypted = cipher.doFinal(value.getBytes());
			result = new String(Base64.encode(encrypted, Base64.DEFAULT));
		} catch (Exception e) {
			Logger.logWarning(e);
		}
		return result;
	}

	/**
	 * Shared path for the endpoints that call it: it posts the base fields plus the encrypted
	 * params, then mirrors any user_data from the reply into local state. The reply string is
	 * returned unchanged whatever happens, so callers must check its status themselves. Parse
	 * errors and missing user_data fields are logged and swallowed, which can leave local state
	 * partly updated if the failure comes midway.
	 */
	private static final String sendRequest(String path, HashMap<String, Object> params) {
		String result;
		HashMap<String, Object> baseParams = buildBaseParams();
		Logger.logError(path, new JSONObject(params).toString());
		baseParams.put("request_data", encryptRequestData(new JSONObject(params).toString()));
		result = ApiClient.postForm(path, baseParams);

		try {
			// Only a reply whose status is exactly 1 refreshes local state. Status-2 notices and
			// error replies pass straight through to the caller untouched.
			JSONObject json = new JSONObject(result);
			if (json.getInt("status") == 1) {
				JSONObject user_data = json.getJSONObject("user_data");
				// The user status is saved for every successful reply, before the logged-in check
				// below.
				UserPrefs.setUserStatus(user_data.getString("user_status"));
				User user = new Gson().fromJson(user_data.toString(), User.class);
				// Per-user fields are copied only while a user is logged in. The info counts and
				// segment mask after this block are stored even when no one is logged in.
				if (UserPrefs.isLoggedIn()) {
					NotifyPrefs.saveUpdateCounts(user);
					// This only fills in a missing current user. The replacement further down is
					// what keeps an existing user fresh.
					if (MyApplication.getCurrentUser() == null) {
						MyApplication.setUser(user);
					}
					UserPrefs.setPremium(user.premium == 1);
					UserPrefs.setUserImage(user.userImage);
					UserPrefs.setAdFlg2(user.adFlg);
					// For User/Delete the current user stays as it was, unless it was null and was
					// just filled in above. For every other path it is replaced by a fresh parse
					// of the same user_data, so each successful call overwrites the in-memory
					// user.
					if (!path.equals("User/Delete")) {
						MyApplication.setUser(new Gson().fromJson(
								user_data.toString(), User.class));
					}
				}
				// News and direct-message counts are merged into one stored number, so 3 news and
				// 2 direct messages store 5.
				if (user.infoCounts != null) {
					FeedStore.setCocomaaCount(user.infoCounts.cocomaga);
					FeedStore.setNewsCount(user.infoCounts.news + user.infoCounts.directMessage);
					FeedStore.setInfoModified(user.infoCounts.modified);
				}
				// Stored from every successful reply, whether or not a user is logged in.
				NotifyPrefs.setSegmentMask(user.segmentMask);
			}
		} catch (Exception e1) {
			Logger.logWarning("post error: " + e1.getMessage());
		}
		return result;
	}

    /**
     * Registers the device by posting straight to Terminal/Init rather than through sendRequest,
     * so no user_data from its reply is applied. Unlike the Terminal/Edit calls, it also sends the
     * OS release. The resolution argument is passed through as given.
     */
    public static String initTerminal(String resolution) {
		String result;
		HashMap<String, Object> hashMap = buildBaseParams();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("api_ver", "2.1");
		params.put("app_ver", appVersion);
		params.put("terminal", deviceModel);
		params.put("os", osRelease);
		params.put("app_type", "android");
		params.put("apns_token", UserPrefs.getRegistrationId());
		params.put("apns_allow", "7");
		params.put("resolution", resolution);
		// install_application_ids is [1] when the package checked here is installed and an empty
		// array otherwise. editTerminal and editTerminalDefault repeat the same check.
		List<Integer> ids = new ArrayList<Integer>();
		if (AppUtils.isPackageInstalled("jp.obtenor.app.ccpl")) {
			ids.add(1);
		}
		params.put("install_application_ids", new JSONArray(ids));

		String request = new JSONObject(params).toString();
		Logger.logError("init:" + request);
		hashMap.put("request_data", encryptRequestData(request));
		result = ApiClient.postForm("Terminal/Init", hashMap);
		Logger.logError("------[Terminal/init]:\n" + result);
		// The test number and code are stored only on a status-1 reply. Otherwise the values from
		// an earlier init stay, and trackTerminal keeps sending those.
		if (JsonUtil.isStatusOk(result)) {
			// Store the test number and test code returned by Terminal/Init
			UserPrefs.setPfkeyTestNumber(JsonUtil.getTestNo(result));
			UserPrefs.setPfkeyTestCode(JsonUtil.getTestCode(result));
			Logger.logError("------TerminalInitからTestNumberを保存　testNumber:" + UserPrefs.getPfkeyTestNumber());
			Logger.logError("------TerminalInitからTestCodeを保存　testCode:" + UserPrefs.getPfkeyTestCode());
		}

		return result;
	}

	/**
	 * Resends the device fields to Terminal/Edit through sendRequest, so a successful reply also
	 * refreshes the user data. It omits the OS release that initTerminal sends.
	 */
	public static String editTerminal(String resolution) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("api_ver", "2.1");
		params.put("app_ver", appVersion);
		params.put("terminal", deviceModel);
		params.put("app_type", "android");
		params.put("apns_token", UserPrefs.getRegistrationId());
		params.put("apns_allow", "7");
		params.put("resolution", resolution);
		List<Integer> ids = new ArrayList<Integer>();
		if (AppUtils.isPackageInstalled("jp.obtenor.app.ccpl")) {
			ids.add(1);
		}
		params.put("install_application_ids", new JSONArray(ids));

		return sendRequest("Terminal/Edit", params);
	}

	/**
	 * Same fields as editTerminal, minus the resolution entry.
	 */
	public static String editTerminalDefault() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("api_ver", "2.1");
		params.put("app_ver", appVersion);
		params.put("terminal", deviceModel);
		params.put("app_type", "android");
		params.put("apns_token", UserPrefs.getRegistrationId());
		params.put("apns_allow", "7");
		List<Integer> ids = new ArrayList<Integer>();
		if (AppUtils.isPackageInstalled("jp.obtenor.app.ccpl")) {
			ids.add(1);
		}
		params.put("install_application_ids", new JSONArray(ids));
		return sendRequest("Terminal/Edit", params);
	}

	/**
	 * Sends the resolution under user_resolution instead of resolution and leaves out
	 * install_application_ids, while reusing the Terminal/Edit endpoint.
	 */
	public static String editUserResolution(String resolution) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("api_ver", "2.1");
		params.put("app_ver", appVersion);
		params.put("terminal", deviceModel);
		params.put("app_type", "android");
		params.put("apns_token", UserPrefs.getRegistrationId());
		params.put("apns_allow", "7");
		params.put("user_resolution", resolution);
		return sendRequest("Terminal/Edit", params);
	}

    /**
     * Uploads new icon images as multipart. The metadata goes encrypted in request_data next to
     * the base fields, and the file paths go to MultipartUploader. The upload bypasses
     * sendRequest, so its reply does not update local user state. is_open is sent as its decimal
     * string, so 1 becomes "1".
     */
    public static String createIcon(String name, int is_open, String description, String category_id, String color_id, String tag, List<String> files) {
		HashMap<String, Object> params = buildBaseParams();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("name", name);
		hashMap.put("is_open", Integer.toString(is_open));
		hashMap.put("description", description);
		hashMap.put("category_id", category_id);
		hashMap.put("color_id", color_id);
		hashMap.put("tag", tag);
		params.put("request_data", encryptRequestData(new JSONObject(hashMap).toString()));
		return new MultipartUploader("Icon/Create", files, params).upload();
	}

	/**
	 * icon_id is sent exactly as the caller formatted it.
	 */
	public static String deleteIcon(String icon_id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("icon_id", icon_id);
		return sendRequest("Icon/Delete", params);
	}

	public static String editIcon(String icon_id, String name, int is_open, String description, String category_id, String color_id, String tag) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("icon_id", icon_id);
		params.put("name", name);
		params.put("is_open", Integer.toString(is_open));
		params.put("description", description);
		params.put("category_id", category_id);
		params.put("color_id", color_id);
		params.put("tag", tag);
		return sendRequest("Icon/Edit", params);
	}

	/**
	 * Each count goes as its decimal string, and iconId goes through String.valueOf, so an id of
	 * 42 is sent as "42".
	 */
	public static String getIconDetail(long iconId, int recommendCount, int anotherCount, int usedByHomeCount) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("icon_id", String.valueOf(iconId));
		params.put("recommend_cnt", Integer.toString(recommendCount));
		params.put("another_cnt", Integer.toString(anotherCount));
		params.put("used_by_home_cnt", Integer.toString(usedByHomeCount));
		return sendRequest("Icon/Detail", params);
	}

	/**
	 * One count is sent under all three keys. getWpDetail(id, 6) asks for recommend_cnt,
	 * another_cnt and used_by_home_cnt of 6 each.
	 */
	public static String getWpDetail(long wpId, int count) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("wp_id", String.valueOf(wpId));
		params.put("recommend_cnt", Integer.toString(count));
		params.put("another_cnt", Integer.toString(count));
		params.put("used_by_home_cnt", Integer.toString(count));
		return sendRequest("Wp/Detail", params);
	}

	/**
	 * Same request shape as createIcon, but posts to Wp/Create over the URLConnection the caller
	 * hands in, which goes straight to MultipartUploader.
	 */
	public static String createWp(URLConnection connection, String name,
                                  int is_open, String description, String category_id,
                                  String color_id, String tag, List<String> files) {
		HashMap<String, Object> params = buildBaseParams();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("name", name);
		hashMap.put("is_open", Integer.toString(is_open));
		hashMap.put("description", description);
		hashMap.put("category_id", category_id);
		hashMap.put("color_id", color_id);
		hashMap.put("tag", tag);
		params.put("request_data", encryptRequestData(new JSONObject(hashMap).toString()));
		return new MultipartUploader(connection, "Wp/Create", files, params).upload();
	}

	/**
	 * wp_id is sent as the caller's string.
	 */
	public static String deleteWp(String wp_id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("wp_id", wp_id);
		return sendRequest("Wp/Delete", params);
	}

    /**
     * imgDeletes and files are read without a null check, so both must be non-null lists.
     */
    public static String editWp(String wp_id, String name, int is_open, String description,
			String category_id, String color_id, String tag, List<String> files,
			List<String> imgDeletes) {
		HashMap<String, Object> params = buildBaseParams();

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("wp_id", wp_id);
		hashMap.put("name", name);
		hashMap.put("is_open", Integer.toString(is_open));
		hashMap.put("description", description);
		hashMap.put("category_id", category_id);
		hashMap.put("color_id", color_id);
		hashMap.put("tag", tag);
		// Only the first two entries of imgDeletes are used. One entry fills image_delete, and
		// image_delete2 is added only when the list has exactly two entries, so a three-entry list
		// sends just the first.
		if (imgDeletes.size() > 0) {
			hashMap.put("image_delete", imgDeletes.get(0));
		}
		if (imgDeletes.size() == 2) {
			hashMap.put("image_delete2", imgDeletes.get(1));
		}
		String requestString = new JSONObject(hashMap).toString();
		Logger.logError(requestString);
		params.put("request_data", encryptRequestData(requestString));

		// With no files the form goes through ApiClient.postForm; otherwise MultipartUploader
		// sends it with the images. Neither path runs the user refresh of sendRequest.
		if (files.size() == 0) {
			return ApiClient.postForm("Wp/Edit", params);
		} else {
			return new MultipartUploader("Wp/Edit", files, params)
					.upload();
		}
	}

    /**
     * Always uploads multipart, even with an empty thumbnails list. The description goes under
     * desc, and icon_ids is sent as the caller's string with no further formatting.
     */
    public static String createHs(String name, int open, int draft, String description, String iconids,
                                  String wpId, String category, String colorId, String tags,
                                  List<String> thumbnails) {
		HashMap<String, Object> params = buildBaseParams();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("name", name);
		hashMap.put("wp_id", wpId);
		hashMap.put("icon_ids", iconids);
		hashMap.put("is_open", Integer.toString(open));
		hashMap.put("is_draft", Integer.toString(draft));
		hashMap.put("desc", description);
		hashMap.put("category_id", category);
		hashMap.put("color_id", colorId);
		hashMap.put("tags", tags);
		String requestString = new JSONObject(hashMap).toString();
		Logger.logError(requestString);
		params.put("request_data", encryptRequestData(requestString));
		return new MultipartUploader("Hs/Create", thumbnails, params)
				.upload();
	}

	/**
	 * The Hs id is sent under the plain key id.
	 */
	public static String deleteHs(String hs_id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", hs_id);
		return sendRequest("Hs/Delete", params);
	}

	public static String editHs(String hs_id, String name, int open, int draft,
			String description, String iconids, String wpId, String category,
			String colorId, String tags, List<String> thumbnails) {
		// postParams is used only in the multipart branch. With no thumbnails, the plain params go
		// through sendRequest, which builds its own base fields and applies user_data. The upload
		// branch encrypts into postParams and skips that user_data step.
		HashMap<String, Object> postParams = buildBaseParams();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", hs_id);
		params.put("name", name);
		params.put("wp_id", wpId);
		params.put("icon_ids", iconids);
		params.put("is_open", Integer.toString(open));
		params.put("is_draft", Integer.toString(draft));
		params.put("desc", description);
		params.put("category_id", category);
		params.put("color_id", colorId);
		params.put("tags", tags);
		if (thumbnails.isEmpty()) {
			return sendRequest("Hs/Edit", params);
		} else {
			String requestString = new JSONObject(params).toString();
			postParams.put("request_data", encryptRequestData(requestString));
			Logger.logError("[editHs]requestString:" + requestString);
			return new MultipartUploader("Hs/Edit", thumbnails,
					postParams).upload();
		}
	}

	/**
	 * light_flg and the id go as decimal strings; only the recommend count is a separate field.
	 */
	public static String getHsDetail(long hsId, int light_flg, int recommendCount) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("hs_id", String.valueOf(hsId));
		params.put("light_flg", String.valueOf(light_flg));
		params.put("recommend_cnt", Integer.toString(recommendCount));
		return sendRequest("Hs/Detail", params);
	}

	/**
	 * The argument is stored under limit, which PagedSearchIterator reads as its page size.
	 * searchFeed(20) therefore stops once 20 times the pages fetched reaches the server's count.
	 */
	public static PagedSearchIterator searchFeed(int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("limit", Integer.toString(page));
		return new PagedSearchIterator("Feed/Search", params);
	}

    /**
     * The like-notified flag is set before the request, so it changes even if the request fails. A
     * folderId of -1 (or lower) omits folder_id, while 0 and above are sent.
     */
    public static String createLike(String targetType, long targetId, long folderId) {
		NotifyPrefs.setLikeNotified();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target_type", targetType);
		params.put("target_id", Long.toString(targetId));
		if (folderId > -1) {
			params.put("folder_id", Long.toString(folderId));
		}
		return sendRequest("Like/Create", params);
	}

    /**
     * Each NameValue becomes a one-key object, so two targets named hs and icon give a target_data
     * array of two objects keyed hs and icon. folder_id sits in the same JSON only when it is
     * above -1. A JSONException is logged and the request still goes out, possibly without
     * target_data. The form is posted directly, so the reply skips the user refresh of
     * sendRequest.
     */
    public static String deleteLikes(ArrayList<NameValue> targets, long folder_id) {
		HashMap<String, Object> params = buildBaseParams();

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (folder_id > -1) {
			hashMap.put("folder_id", Long.toString(folder_id));
		}

		JSONObject jsonParam = new JSONObject(hashMap);

		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject param = null;

			Iterator<NameValue> iterator = targets.iterator();
			while (iterator.hasNext()) {
				NameValue nameValue = iterator.next();
				param = new JSONObject();
				param.put(nameValue.name, nameValue.value);
				jsonArray.put(param);
			}
			jsonParam.put("target_data", jsonArray);
		} catch (JSONException e) {
			Logger.logWarning(e);
		}

		String requestString = jsonParam.toString();
		Logger.logError(requestString);
		params.put("request_data", encryptRequestData(requestString));
		return ApiClient.postForm("Like/Delete", params);
	}

	/**
	 * An empty or null allRead sends the id list as read_ids. Any other value sends all_read alone
	 * and ignores the ids.
	 */
	public static String markContentRead(List<String> ids, String allRead) {
		HashMap<String, Object> params = buildBaseParams();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		if (TextUtils.isEmpty(allRead)) {
			hashMap.put("read_ids", new JSONArray(ids));
		} else {
			hashMap.put("all_read", allRead);
		}
		String requestString = new JSONObject(hashMap).toString();
		Logger.logError(requestString);
		params.put("request_data", encryptRequestData(requestString));
		return ApiClient.postForm("Content/Read", params);
	}

    /**
     * Returns the cached reply when there is one; otherwise it posts only the base fields. A
     * successful reply is cached until clearApiCache. A failed one is returned but not stored, so
     * the next call tries the server again.
     */
    public static String getUserTaste() {
        String response = readApiCache("Content/UserTaste", "");
        if (TextUtils.isEmpty(response)) {
            response = ApiClient.postForm("Content/UserTaste", buildBaseParams());
            if (isStatusOk(response)) {
                writeApiCache("Content/UserTaste", "", response);
            }
        }
        return response;
    }

	/**
	 * Same cache-then-fetch pattern as getUserTaste, under its own key.
	 */
	public static String getMyFavorite() {
        String response = readApiCache("Content/MyFavorite", "");
        if (TextUtils.isEmpty(response)) {
            response = ApiClient.postForm("Content/MyFavorite", buildBaseParams());
            if (isStatusOk(response)) {
                writeApiCache("Content/MyFavorite", "", response);
            }
        }
        return response;
	}

	/**
	 * Same cache-then-fetch pattern as getUserTaste, under its own key.
	 */
	public static String getCountry() {
        String response = readApiCache("Content/Country", "");
        if (TextUtils.isEmpty(response)) {
            response = ApiClient.postForm("Content/Country", buildBaseParams());
            if (isStatusOk(response)) {
                writeApiCache("Content/Country", "", response);
            }
        }
        return response;
	}

    /**
     * Optional fields are sent only when set: icon_id and wp_id need positive ids, limit needs
     * limit > 0, lounge_flg is sent only for 1, and scope only when non-empty.
     */
    public static String searchHs(String search_type, long userId, int page, String targetType,
                                  String sort, String keyword, int count, String unusedCategoryId,
                                  int hsCategoryId, int colorId, String tags, long iconId, long wpId,
                                  int limit, int loungeFlg, String scope) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("search_type", search_type);
		// Asking for the logged-in user's own id also adds notopen "1".
		if (userId > 0) {
			params.put("user_id", Long.toString(userId));
            if (userId == UserPrefs.getUserId()) {
                params.put("notopen", "1");
            }
		}
		params.put("page", Integer.toString(page));
		params.put("target_type", targetType);
		params.put("sort", sort);
		params.put("keyword", keyword);
		// A count of 0 or less is sent as an empty string rather than left out.
		if (count > 0) {
			params.put("count", String.valueOf(count));
		} else {
			params.put("count", "");
		}
		params.put("hs_category_id", Integer.toString(hsCategoryId));
		params.put("color_id", Integer.toString(colorId));
		params.put("tag", tags);
		if (iconId > 0) {
			params.put("icon_id", Long.toString(iconId));
		}
		if (wpId > 0) {
			params.put("wp_id", Long.toString(wpId));
		}
		if (limit > 0) {
			params.put("limit", Integer.toString(limit));
		}
		if (loungeFlg == 1) {
			params.put("lounge_flg", Integer.toString(loungeFlg));
		}
		if (!TextUtils.isEmpty(scope)) {
			params.put("scope", scope);
		}
		return sendRequest("Hs/Search", params);
	}

    /**
     * params is the SearchParams object's own map, not a copy. So sort, page, limit and the other
     * keys written below stay in the caller's object after the call.
     */
    public static String searchHsByParams(SearchParams searchParams, int page, int limit,
                                          String sort, int tag_flag, String scope, int loungeFlg,
                                          int[] tag_ids) {
		HashMap<String, Object> baseParams = buildBaseParams();
		HashMap<String, Object> params;
		if (searchParams != null) {
			params = searchParams.params;
			// Null tags send an empty tag. A non-empty list is joined with single spaces, so [cat,
			// pink] gives "cat pink". An empty list leaves any tag already in the map untouched.
			if (searchParams.tags == null) {
				params.put("tag", "");
			} else if (searchParams.tags.size() > 0) {
				String tags = "";
				for (int i = 0; i < searchParams.tags.size(); i++) {
					tags += searchParams.tags.get(i);
					tags += " ";
				}
				tags = tags.trim();
				params.put("tag", tags);
			}
		} else {
			params = new HashMap<String, Object>();
		}

		params.put("sort", sort);
		if (!TextUtils.isEmpty(scope)) {
			params.put("scope", scope);
		}
		if (loungeFlg == 1) {
			params.put("lounge_flg", String.valueOf(loungeFlg));
		}
		if (limit > 0) {
			params.put("limit", Integer.toString(limit));
		}
		// Page 0 is sent as 1; any other page passes through.
		params.put("page", Integer.toString(page == 0 ? 1 : page));
		JSONObject jsonObject = new JSONObject(params);
		// tag_ids is added to the JSON object, not to params, so it never lands in the caller's
		// map. Each int becomes a number in the array, so {3, 9} gives [3,9].
		if (tag_ids != null) {
			try {
				JSONArray jsonArray = new JSONArray();
				for (int tag_id : tag_ids) {
					jsonArray.put(tag_id);
				}
				jsonObject.put("tag_ids", jsonArray);
			} catch (JSONException e) {
				Logger.logWarning(e);
			}
		}
		String requestString = jsonObject.toString();
		Logger.logError(requestString);
		baseParams.put("request_data", encryptRequestData(requestString));
		// Posted directly, so the reply does not update local user state.
		return ApiClient.postForm("Hs/Search", baseParams);
	}

	/**
	 * A fixed draft search that sends only search_type and page.
	 */
	public static String searchDraftHs(int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("search_type", "draft");
		params.put("page", Integer.toString(page));
		return sendRequest("Hs/Search", params);
	}

	/**
	 * A replyId of -1 (or lower) leaves out reply_id, so the comment is posted as a top-level one.
	 */
	public static String createComment(String targetType, long targetId,
			long replyId, String comment) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target_type", targetType);
		params.put("target_id", Long.toString(targetId));
		if (replyId > -1) {
			params.put("reply_id", Long.toString(replyId));
		}
		params.put("comment", comment);
		return sendRequest("Comment/Create", params);
	}

	public static String deleteComment(String targetType, long targetId,
			long commentId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target_type", targetType);
		params.put("target_id", Long.toString(targetId));
		params.put("comment_id", Long.toString(commentId));
		return sendRequest("Comment/Delete", params);
	}

	/**
	 * A limit of exactly 20 is left out of the request; any other value is sent.
	 */
	public static String searchComments(String targetType, long targetId,
			long page, int limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target_type", targetType);
		params.put("target_id", Long.toString(targetId));
		params.put("page", Long.toString(page));
		if (limit != 20) {
			params.put("limit", Integer.toString(limit));
		}
		return sendRequest("Comment/Search", params);
	}

    /**
     * urlscheme is always an empty string. The download-notified flag is set before the request,
     * whatever the request's outcome.
     */
    public static String downloadIcon(long iconId, String title, String package_name) {
        NotifyPrefs.setDlNotified();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("icon_id", Long.toString(iconId));
        params.put("title", title);
        params.put("urlscheme", "");
        params.put("package_name", package_name);
        return sendRequest("Icon/Download", params);
    }

	/**
	 * A count of exactly 30 is left out. searchDownloadUsers builds the same request, differing
	 * only in search_type.
	 */
	public static String searchLikeUsers(String targetType, long targetId,
			int page, int count) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("search_type", "like");
		params.put("target", targetType);
		params.put("target_id", Long.toString(targetId));
		params.put("page", Integer.toString(page));
		if (count != 30) {
			params.put("count", Integer.toString(count));
		}
		return sendRequest("User/Search", params);
	}

	/**
	 * Same as searchLikeUsers with search_type "download".
	 */
	public static String searchDownloadUsers(String targetType, long targetId,
			int page, int count) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("search_type", "download");
		params.put("target", targetType);
		params.put("target_id", Long.toString(targetId));
		params.put("page", Integer.toString(page));
		if (count != 30) {
			params.put("count", Integer.toString(count));
		}
		return sendRequest("User/Search", params);
	}

	public static String getUserDetail(long userId, int limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", Long.toString(userId));
		params.put("limit", Integer.toString(limit));
		return sendRequest("User/Detail", params);
	}

	/**
	 * user_id is sent when userId > 0 and user_ids when non-empty; either, both or neither may be
	 * present.
	 */
	public static String followUser(long userId, String userIds) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId > 0) {
			params.put("user_id", Long.toString(userId));
		}
		if (!TextUtils.isEmpty(userIds)) {
			params.put("user_ids", userIds);
		}
		return sendRequest("User/Follow", params);
	}

	public static String unfollowUser(long userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", Long.toString(userId));
		return sendRequest("User/Unfollow", params);
	}

	public static String getSelectedWps(long userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", Long.toString(userId));
		return sendRequest("Wp/Selected", params);
	}

	public static String getSelectedIcons(long userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", Long.toString(userId));
		return sendRequest("Icon/Selected", params);
	}

	/**
	 * Ranking replies are cached in the app prefs, keyed by the JSON request string, for example
	 * one key per ranking_type and scope pair.
	 */
	public static String searchRanking(String rankingType, String scope) {
		HashMap<String, Object> baseParams = buildBaseParams();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ranking_type", rankingType);
		params.put("scope", scope);
		String result;
		String requestString = new JSONObject(params).toString();
		// The hs/use ranking always goes to the server and is never cached.
		if (rankingType.equals("hs") && scope.equals("use")) {
			baseParams.put("request_data", encryptRequestData(requestString));
			result = ApiClient.postForm("Ranking/Search", baseParams);
		} else {
            Logger.logError(requestString);
			long currentTime = System.currentTimeMillis();
			long rankingSearchTime = AppPrefs.getRankingSearchTime();

			// All other rankings share one AppPrefs timestamp and a one-hour window of 1 * 1000 *
			// 60 * 60 = 3,600,000 ms. Inside the window a stored reply is returned at once. An
			// empty entry falls through to a fetch without moving the timestamp.
			if (currentTime - rankingSearchTime < 1 * 1000 * 60 * 60) {
				result = MyApplication.getPrefs().getString(requestString, "");
				if (!TextUtils.isEmpty(result)) {
                    Logger.logError("cache:" + result);
					return result;
				}
			} else {
				// Once the window has passed, this request string's entry is blanked and the
				// shared timestamp restarts at the current time.
				MyApplication.getPrefs().edit().putString(requestString, "")
						.commit();
				AppPrefs.setRankingSearchTime(currentTime);
			}

			baseParams.put("request_data", encryptRequestData(requestString));
			result = ApiClient.postForm("Ranking/Search", baseParams);
			// Only a status-1 reply is stored. A failed reply is returned and leaves the entry
			// empty, so the next call fetches again.
			if (isStatusOk(result)) {
				MyApplication.getPrefs().edit()
						.putString(requestString, result).commit();
			}
            Logger.logError("hit:" + result);
		}
		return result;
	}

	/**
	 * Base fields are built even on a cache hit, though only a miss uses them.
	 */
	public static String getApplicationContent() {
		HashMap<String, Object> baseParams = buildBaseParams();
        String response = readApiCache("Content/Application", "");
        if (TextUtils.isEmpty(response)) {
            response = ApiClient.postForm("Content/Application", baseParams);
            if (isStatusOk(response)) {
                writeApiCache("Content/Application", "", response);
            }
        }
		return response;
	}

	/**
	 * Hits the same Content/Application endpoint with tutorial=1 through sendRequest. It never
	 * reads or writes the API_CACHE entry that getApplicationContent uses.
	 */
	public static String getTutorialContent() {
		HashMap<String, Object> baseParams = new HashMap<String, Object>();
		baseParams.put("tutorial", String.valueOf(1));
		return sendRequest("Content/Application", baseParams);
	}

	/**
	 * The cache category is the HashMap text of params. target_type wp is stored under
	 * "Content/Color:{target_type=wp}", so each target type has its own entry.
	 */
	public static String getColorContent(String target_type) {
		HashMap<String, Object> baseParams = buildBaseParams();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target_type", target_type);
		String requestString = new JSONObject(params).toString();
        String response = readApiCache("Content/Color", params.toString());
        if (TextUtils.isEmpty(response)) {
            baseParams.put("request_data", encryptRequestData(requestString));
            response = ApiClient.postForm("Content/Color", baseParams);
            if (isStatusOk(response)) {
                writeApiCache("Content/Color", params.toString(), response);
            }
        }
        return response;
	}

	/**
	 * Returns true only for a JSON object whose status is the integer 1. A missing status key or
	 * text that is not JSON logs a warning and returns false. Unlike sendRequest, it changes no
	 * local state.
	 */
	private static boolean isStatusOk(String result) {
		boolean statusOk = true;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("status") != 1) {
				statusOk = false;
			}
		} catch (JSONException e) {
			Logger.logWarning(e);
			statusOk = false;
		}
		return statusOk;
	}

	/**
	 * params is empty, so the request string, and with it the app-prefs cache key, is "{}". The
	 * reply is kept for one hour (3,600,000 ms) against the tag timestamp in AppPrefs, with the
	 * same window logic as searchRanking.
	 */
	public static String getTagContent() {
		HashMap<String, Object> baseParams = buildBaseParams();
		HashMap<String, Object> params = new HashMap<String, Object>();
		String result;
		String requestString = new JSONObject(params).toString();
		long currentTime = System.currentTimeMillis();
		long tagTime = AppPrefs.getTagTime();

		if (currentTime - tagTime < 1 * 1000 * 60 * 60) {
			result = MyApplication.getPrefs().getString(requestString, "");
			if (!TextUtils.isEmpty(result)) {
				return result;
			}
		} else {
			MyApplication.getPrefs().edit().putString(requestString, "")
					.commit();
			AppPrefs.setTagTime(currentTime);
		}
		baseParams.put("request_data", encryptRequestData(requestString));

		result = ApiClient.postForm("Content/Tag", baseParams);
		if (isStatusOk(result)) {
			MyApplication.getPrefs().edit().putString(requestString, result)
					.commit();
		}
		return result;
	}

	/**
	 * user_id needs a positive id and target_type a non-empty string. With neither, only the base
	 * fields identify whose folders are wanted.
	 */
	public static String searchFolder(long userId, String favorite_type) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (userId > 0) {
			params.put("user_id", Long.toString(userId));
		}
		if (!TextUtils.isEmpty(favorite_type)) {
			params.put("target_type", favorite_type);
		}
		return sendRequest("Folder/Search", params);
	}

	/**
	 * open is unboxed, so a null Boolean throws NullPointerException; true sends "1" and false
	 * sends "0".
	 */
	public static String createFolder(String name, Boolean open) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("is_open", open ? "1" : "0");
		return sendRequest("Folder/Create", params);
	}

	public static String deleteFolder(long folderId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("folder_id", Long.toString(folderId));
		return sendRequest("Folder/Delete", params);
	}

	/**
	 * As with createFolder, open must be non-null because it is unboxed.
	 */
	public static String editFolder(long folderId, String name, Boolean open) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("folder_id", Long.toString(folderId));
		params.put("name", name);
		params.put("is_open", open ? "1" : "0");
		return sendRequest("Folder/Edit", params);
	}

	/**
	 * Same request shape as deleteLikes, built from SerialNameValue pairs and posted to Like/Copy.
	 * folder_id is left out at -1 or below.
	 */
	public static String copyLikes(ArrayList<SerialNameValue> targets, long folder_id) {
		HashMap<String, Object> params = buildBaseParams();

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (folder_id > -1) {
			hashMap.put("folder_id", Long.toString(folder_id));
		}

		JSONObject jsonParam = new JSONObject(hashMap);

		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject param = null;

			Iterator<SerialNameValue> iterator = targets.iterator();
			while (iterator.hasNext()) {
				SerialNameValue nameValue = iterator.next();

				param = new JSONObject();
				param.put(nameValue.name, nameValue.value);
				jsonArray.put(param);
			}
			jsonParam.put("target_data", jsonArray);
		} catch (JSONException e) {
			Logger.logWarning(e);
		}
		String requestString = jsonParam.toString();
		Logger.logError(requestString);
		params.put("request_data", encryptRequestData(requestString));
		return ApiClient.postForm("Like/Copy", params);
	}

	/**
	 * target_type is optional; folder_id, page and limit are always sent.
	 */
	public static String searchLikes(long folderId, int page, int limit,
			String targetType) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("folder_id", Long.toString(folderId));
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		if (!TextUtils.isEmpty(targetType)) {
			params.put("target_type", targetType);
		}
		return sendRequest("Like/Search", params);
	}

    /**
     * As in searchHsByParams, params is the ItemParams object's own map and is changed in place.
     * Null tags send an empty tag, a non-empty list is joined with spaces, and an empty list
     * leaves the map's tag as it was.
     */
    public static String searchIcons(String keyword, String keyword_type, ItemParams itemParams,
                                     String scope, int isgetIconId, int page, int limit, String sort,
                                     int[] tag_ids, int purchased) {
		HashMap<String, Object> baseParams = buildBaseParams();
		HashMap<String, Object> params;
		if (itemParams != null) {
			params = itemParams.params;
			if (itemParams.tags != null) {
				if (itemParams.tags.size() > 0) {
					String tags = "";
					for (int i = 0; i < itemParams.tags.size(); i++) {
						tags += itemParams.tags.get(i);
						tags += " ";
					}
					tags = tags.trim();
					params.put("tag", tags);
				}
			} else {
				params.put("tag", "");
			}
		} else {
			params = new HashMap<String, Object>();
		}
		// keyword and keyword_type are added only when non-empty. A blank value therefore leaves
		// any earlier entry in a reused map.
		if (!TextUtils.isEmpty(keyword)) {
		    params.put("keyword", keyword);
		}
		if (!TextUtils.isEmpty(keyword_type)) {
		    params.put("keyword_type", keyword_type);
		}
		params.put("scope", scope);
		params.put("isget_iconid", Integer.toString(isgetIconId));
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		params.put("sort", sort);
		// purchased is sent only when it is exactly 1.
		if (purchased == 1) {
			params.put("purchased", Integer.toString(purchased));
		}
		JSONObject jsonObject = new JSONObject(params);
		if (tag_ids != null) {
			try {
				JSONArray jsonArray = new JSONArray();
				for (int tag_id : tag_ids) {
					jsonArray.put(tag_id);
				}
				jsonObject.put("tag_ids", jsonArray);
			} catch (JSONException e) {
				Logger.logWarning(e);
			}
		}
		String requestString = jsonObject.toString();
		Logger.logError(requestString);
		baseParams.put("request_data", encryptRequestData(requestString));
		return ApiClient.postForm("Icon/Search", baseParams);
	}

    /**
     * Differs from searchIcons in two places: null tags add no tag key at all, and purchased is
     * sent for any positive value, not just 1.
     */
    public static String searchWps(String keyword, String keyword_type, ItemParams itemParams,
                                   String scope, int isgetWpId, int page, int limit, String sort,
                                   int size, int[] tag_ids, int purchased) {
		HashMap<String, Object> baseParams = buildBaseParams();
		HashMap<String, Object> params;
		if (itemParams != null) {
			params = itemParams.params;
			if (itemParams.tags != null) {
				if (itemParams.tags.size() > 0) {
					String tags = "";
					for (int i = 0; i < itemParams.tags.size(); i++) {
						tags += itemParams.tags.get(i);
						tags += " ";
					}
					tags = tags.trim();
					params.put("tag", tags);
				}
			}
		} else {
			params = new HashMap<String, Object>();
		}
		if (!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		if (!TextUtils.isEmpty(keyword_type)) {
			params.put("keyword_type", keyword_type);
		}
		params.put("scope", scope);
		params.put("isget_wpid", Integer.toString(isgetWpId));
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		params.put("sort", sort);
		if (purchased > 0) {
			params.put("purchased", Integer.toString(purchased));
            Logger.logError("scope:" + scope + "     sort:" + sort + "    size:" + size + "    purchased:" + purchased);
		}
		JSONObject jsonObject = new JSONObject(params);
		if (tag_ids != null) {
			try {
				JSONArray jsonArray = new JSONArray();
				for (int tag_id : tag_ids) {
					jsonArray.put(tag_id);
				}
				jsonObject.put("tag_ids", jsonArray);
			} catch (JSONException e) {
			    Logger.logWarning(e);
			}
		}
		String requestString = jsonObject.toString();
		Logger.logError(requestString);
		baseParams.put("request_data", encryptRequestData(requestString));
		return ApiClient.postForm("Wp/Search", baseParams);
	}

	/**
	 * reason_no is the caller's number as a decimal string, and comment passes through as given.
	 */
	public static String createAlert(String targetType, long targetId, int reasonNo, String comment) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target_type", targetType);
		params.put("target_id", Long.toString(targetId));
		params.put("reason_no", Integer.toString(reasonNo));
		params.put("comment", comment);
		Logger.logError(params);
		return sendRequest("Alert/Create", params);
	}

	/**
	 * Caches per target type, with the JSON request string as the app-prefs key. One AppPrefs
	 * timestamp gives all target types a shared one-hour window, as in searchRanking.
	 */
	public static String getAlertReasons(String targetType) {
		HashMap<String, Object> baseParams = buildBaseParams();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target_type", targetType);
		Logger.logError(params);
		String requestString = new JSONObject(params).toString();
		String result;
		long currentTime = System.currentTimeMillis();
		long alertReasonTime = AppPrefs.getAlertReasonTime();

		if (currentTime - alertReasonTime < 1 * 1000 * 60 * 60) {
			result = MyApplication.getPrefs().getString(requestString, "");
			if (!TextUtils.isEmpty(result)) {
				return result;
			}
		} else {
			MyApplication.getPrefs().edit().putString(requestString, "").commit();
			AppPrefs.setAlertReasonTime(currentTime);
		}

		baseParams.put("request_data", encryptRequestData(requestString));
		result = ApiClient.postForm("Content/AlertReason", baseParams);
		if (isStatusOk(result)) {
			MyApplication.getPrefs().edit().putString(requestString, result).commit();
		}
		return result;
	}

	/**
	 * user_id is always sent, even when it is 0. A count of exactly 30 is left out. material and
	 * keyword are sent only when non-empty.
	 */
	public static String searchUsers(String searchType, long userId, int page, int count,
					String material, String keyword) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("search_type", searchType);
		params.put("user_id", Long.toString(userId));
		params.put("page", Integer.toString(page));
		if (count != 30) {
			params.put("count", Integer.toString(count));
		}
		if (!TextUtils.isEmpty(material)) {
			params.put("material", material);
		}
		if (!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		return sendRequest("User/Search", params);
	}

    /**
     * material_type and material_id are sent together, only when the type is non-empty and the id
     * is not -1. A null materialId with a non-empty type throws when it is unboxed for the
     * comparison.
     */
    public static String createMyboardPost(String comment, String materialType,
                                           Long materialId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", Long.toString(UserPrefs.getUserId()));
		params.put("comment", comment);
        if (!TextUtils.isEmpty(materialType) && materialId != -1) {
            params.put("material_type", materialType);
            params.put("material_id", Long.toString(materialId));
        }
		return sendRequest("Myboard/Create", params);
	}

	public static String deleteMyboard(long myboard_id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("myboard_id", Long.toString(myboard_id));
		return sendRequest("Myboard/Delete", params);
	}

    /**
     * The poster's user_id always comes from UserPrefs, not from the caller. reply_user_id needs a
     * positive id.
     */
    public static String postMyboardReply(long rootMyboardId, long replyMyboardId, String comment,
                                          String materialType, long materialId, long replyUserId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("root_myboard_id", Long.toString(rootMyboardId));
		params.put("reply_myboard_id", Long.toString(replyMyboardId));
		params.put("user_id", Long.toString(UserPrefs.getUserId()));
		params.put("comment", comment);
        if (!TextUtils.isEmpty(materialType) && materialId != -1) {
            params.put("material_type", materialType);
            params.put("material_id", Long.toString(materialId));
        }
        if (replyUserId > 0) {
            params.put("reply_user_id", Long.toString(replyUserId));
        }
		return sendRequest("Myboard/Post", params);
	}

	/**
	 * id goes under user_id for myboard_list and under myboard_id for comment_list. For any other
	 * search_type it is dropped.
	 */
	public static String searchMyboard(String search_type, long id, int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("search_type", search_type);
		if (search_type.equals("myboard_list")){
			params.put("user_id", Long.toString(id));
		}else if (search_type.equals("comment_list")){
			params.put("myboard_id", Long.toString(id));
		}
		params.put("page", Integer.toString(page));
		return sendRequest("Myboard/Search", params);
	}

	/**
	 * Posts only the base fields, with no request_data, and skips the reply handling of
	 * sendRequest.
	 */
	public static String getUserStatusCheck() {
		return ApiClient.postForm("User/StatusCheck", buildBaseParams());
	}

	/**
	 * The download-notified flag is set before the request is made.
	 */
	public static String downloadWp(long wpId) {
		NotifyPrefs.setDlNotified();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("wp_id", Long.toString(wpId));
		return sendRequest("Wp/Download", params);
	}

    /**
     * The download-notified flag is set before the request, whatever its outcome.
     */
    public static String downloadHs(long hs_id, long wp_id, long[] iconIDs, String[] titles,
                                    String[] package_names) {
		NotifyPrefs.setDlNotified();

		HashMap<String, Object> params = buildBaseParams();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("hs_id", Long.toString(hs_id));
		if (wp_id > 0) {
			hashMap.put("wp_id", Long.toString(wp_id));
		}
		Logger.logError("[downloadHs]iconIds.length:" + iconIDs.length);
		try {
			JSONArray jsonArray = new JSONArray();
			// iconIDs, titles and package_names are parallel arrays, and entry i of each describes
			// one icon. titles and package_names must be at least as long as iconIDs, or the loop
			// throws ArrayIndexOutOfBoundsException, which is not caught here. Each icon becomes
			// an object with icon_id as a string and an empty urlscheme.
			for (int i = 0; i < iconIDs.length; i++) {
				Logger.logError("[downloadHs](" + i + ")" + titles[i]);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("icon_id", Long.toString(iconIDs[i]));
				jsonObject.put("title", titles[i]);
				jsonObject.put("package_name", package_names[i]);
				jsonObject.put("urlscheme", "");

				jsonArray.put(jsonObject);
			}
			hashMap.put("icon_ids", jsonArray);
		} catch (JSONException e) {
			Logger.logWarning(e);
		}

		String requestString = new JSONObject(hashMap).toString();
		Logger.logError("[downloadHs]requestString:" + requestString);
		params.put("request_data", encryptRequestData(requestString));
		// Posted directly, so the reply does not update local user state.
		return ApiClient.postForm("Hs/Download", params);
	}

	/**
	 * random goes as its decimal string, and user_id is included only for a positive id.
	 */
	public static String searchPickup(String targetType, int page, int limit,
			long userId, int random) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target_type", targetType);
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		if (userId > 0) {
			params.put("user_id", Long.toString(userId));
		}
		params.put("random", Integer.toString(random));
		return sendRequest("Pickup/Search", params);
	}

	/**
	 * All three fields are always sent, even when some are null or empty.
	 */
	public static String checkAccount(String accountType, String mailaddress,
			String snsId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account_type", accountType);
		params.put("mailaddress", mailaddress);
		params.put("sns_id", snsId);
		return sendRequest("Account/Check", params);
	}

	public static String blockUser(long userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", Long.toString(userId));
		return sendRequest("User/Block", params);
	}

	public static String unblockUser(long userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", Long.toString(userId));
		return sendRequest("User/Unblock", params);
	}

    public static String createUser(String name, String country, int genderStatus, String description,
					String accountType, String mailaddress, String password, String snsId,
					String accessToken, String tokenKey, String tokenSecret, List<String> files,
					String birthday, int avatarId, int avatarSkin) {
		HashMap<String, Object> baseParams = buildBaseParams();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("country", country);
		params.put("gender_status", String.valueOf(genderStatus));
		params.put("description", description);
		params.put("account_type", accountType);
		params.put("mailaddress", mailaddress);
		params.put("password", password);
		params.put("sns_id", snsId);
		params.put("access_token", accessToken);
		params.put("token_key", tokenKey);
		params.put("token_secret", tokenSecret);

		params.put("avatar_id", String.valueOf(avatarId));
		params.put("avatar_skin", String.valueOf(avatarSkin));
		// birthday is sent only when non-empty.
		if (!TextUtils.isEmpty(birthday)) {
			params.put("birthday", birthday);
		}

		String requestString = new JSONObject(params).toString();
		Logger.logError("requestString:" + requestString);
		baseParams.put("request_data", encryptRequestData(requestString));
		// files decides the transport. Null posts a plain form, while any non-null list, even an
		// empty one, goes through MultipartUploader. Neither path applies the returned user_data
		// the way sendRequest does.
		if (files != null) {
			return new MultipartUploader("User/Create", files, baseParams).upload();
		} else {
			return ApiClient.postForm("User/Create", baseParams);
		}
	}

    /**
     * Goes through sendRequest, so on success the returned user_data becomes the current user and
     * updates the stored premium, image and count fields.
     */
    public static String loginUser(String accountType, String mailaddress, String password,
                                   String snsId, String accessToken, String tokenKey, String tokenSecret) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account_type", accountType);
		params.put("mailaddress", mailaddress);
		params.put("password", password);
		params.put("sns_id", snsId);
		params.put("access_token", accessToken);
		params.put("token_key", tokenKey);
		params.put("token_secret", tokenSecret);
		return sendRequest("User/Login", params);
	}

	/**
	 * Sends an empty parameter map, so only the base fields, including the current login token,
	 * identify the session.
	 */
	public static String logout() {
		return sendRequest("User/Logout", new HashMap<String, Object>());
	}

	/**
	 * Because the path is User/Delete, sendRequest keeps the current user on success instead of
	 * replacing it. bs_withdrawal_id needs a positive id and reason a non-empty string.
	 */
	public static String deleteUser(long userId, int withdrawalReasonId, String reason) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", Long.toString(userId));
		if (withdrawalReasonId > 0) {
			params.put("bs_withdrawal_id", Integer.toString(withdrawalReasonId));
		}
		if (!TextUtils.isEmpty(reason)) {
			params.put("reason", reason);
		}
		return sendRequest("User/Delete", params);
	}

	public static String forgetPassword(String mailaddress) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mailaddress", mailaddress);
		return sendRequest("Account/Forget", params);
	}

	/**
	 * The ids are passed as one caller-formatted string, as in deleteHsDownloads and
	 * deleteWpDownloads.
	 */
	public static String deleteIconDownloads(String icon_ids) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("icon_ids", icon_ids);
		return sendRequest("Icon/DownloadDelete", params);
	}

    public static String deleteHsDownloads(String hs_ids) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("hs_ids", hs_ids);
        return sendRequest("Hs/DownloadDelete", params);
    }

	public static String deleteWpDownloads(String wp_ids) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("wp_ids", wp_ids);
		return sendRequest("Wp/DownloadDelete", params);
	}

    public static String createAccount(String accountType, String mailaddress, String password, String snsId,
                                       String accessToken, String tokenKey, String tokenSecret, String snsName) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account_type", accountType);
		params.put("mailaddress", mailaddress);
		params.put("password", password);
		params.put("sns_id", snsId);
		params.put("access_token", accessToken);
		params.put("token_key", tokenKey);
		params.put("token_secret", tokenSecret);
		// sns_name is sent for every account type except the one literal compared here.
		if (!"cocoppa".equals(accountType)) {
			params.put("sns_name", snsName);
		}
		return sendRequest("Account/Create", params);
	}

	public static String sendAccountMail() {
		return sendRequest("Account/Sendmail", new HashMap<String, Object>());
	}

    /**
     * gender_status is sent only when > 0. image_delete, image_delete2 and push_list treat any
     * negative value as omit and send 0 and up.
     */
    public static String editAccountInfo(String name, String pName, String country, int genderStatus,
                                         String unusedMailAddress, String unusedPassword, int avatarDeleteFlag,
                                         int avatarDeleteFlag2, int notification, String mailAddress,
                                         String newPassword, String oldPassword) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("p_name", pName);
		params.put("country", country);
		if (genderStatus > 0) {
			params.put("gender_status", Integer.toString(genderStatus));
		}
		if (avatarDeleteFlag >= 0) {
			params.put("image_delete", Integer.toString(avatarDeleteFlag));
		}
		if (avatarDeleteFlag2 >= 0) {
			params.put("image_delete2", Integer.toString(avatarDeleteFlag2));
		}
		if (notification >= 0) {
			params.put("push_list", Integer.toString(notification));
		}
		params.put("mailaddress", mailAddress);
		params.put("new_password", newPassword);
		params.put("old_password", oldPassword);
		return sendRequest("User/Edit", params);
	}

    public static String editUserProfile(String name, String country, int gender, String description,
                                         String url, int avatarDeleteFlag, int avatarDeleteFlag2,
                                         List<String> files, ArrayList<SnsSetting> snsSettings,
                                         List<Long> tastes, List<Pair<Long, String>> favorites,
                                         String birthday, int useAvatar, int showAvatar) {
		HashMap<String, Object> params = buildBaseParams();

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// snsSettings, tastes and favorites must be non-null. Only JSONException is caught, so a
		// null list throws out of the method.
		try {
			hashMap.put("name", name);
			hashMap.put("country", country);
			hashMap.put("gender_status", Integer.toString(gender));
			hashMap.put("description", description);

			hashMap.put("url", url);

			if (avatarDeleteFlag >= 0) {
				hashMap.put("image_delete", Integer.toString(avatarDeleteFlag));
			}
			if (avatarDeleteFlag2 >= 0) {
				hashMap.put("image_delete2", Integer.toString(avatarDeleteFlag2));
			}
			if (!TextUtils.isEmpty(birthday)) {
				hashMap.put("birthday", birthday);
			}
			if (useAvatar >= 0) {
				hashMap.put("use_play_avatar", Integer.toString(useAvatar));
			}
			if (showAvatar >= 0) {
				hashMap.put("show_play_avatar", Integer.toString(showAvatar));
			}
			// The list-valued fields are added to this JSON object after it is built from hashMap,
			// so they never sit in the map itself.
			JSONObject jsonParam = new JSONObject(hashMap);

			JSONArray jsonArray = new JSONArray();
			JSONObject param = null;

			Iterator<SnsSetting> iterator = snsSettings.iterator();
			while (iterator.hasNext()) {
				SnsSetting snsSetting = iterator.next();
				param = new JSONObject();
				param.put("account_type", snsSetting.accountType);
				param.put("sns_name", snsSetting.snsName);
				param.put("is_open", snsSetting.isOpen);

				jsonArray.put(param);
			}
			jsonParam.put("sns_setting", jsonArray);

			// Taste ids are sent as strings, so [3, 7] becomes ["3","7"], while favorite ids stay
			// numbers beside their content text.
			JSONArray jsonTaga = new JSONArray();
			Iterator<Long> tasteIterator = tastes.iterator();
			while (tasteIterator.hasNext()) {
				Long id = tasteIterator.next();
				jsonTaga.put(String.valueOf(id));
			}
			jsonParam.put("user_tastes", jsonTaga);

			JSONArray jsonFavorite = new JSONArray();
			Iterator<Pair<Long, String>> favoriteIterator = favorites.iterator();
			while (favoriteIterator.hasNext()) {
				Pair<Long, String> pair = favoriteIterator.next();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", pair.first);
				jsonObject.put("content", pair.second);
				jsonFavorite.put(jsonObject);
			}
			jsonParam.put("favorites", jsonFavorite);
			String requestString = jsonParam.toString();
			Logger.logError(requestString);
			params.put("request_data", encryptRequestData(requestString));
		} catch (JSONException e) {
			Logger.logWarning(e);
		}
		// An empty files list posts a plain form; otherwise MultipartUploader sends the images.
		// Neither path applies the user refresh of sendRequest.
		if (files.size() == 0) {
			return ApiClient.postForm("User/Edit", params);
		} else {
			return new MultipartUploader("User/Edit", files, params).upload();
		}
	}

    public static String searchUserList(String searchType, long userId, int page, int count,
                                        String keyword, String accountType,
                                        String accessToken, String tokenKey, String tokenSecret,
                                        String snsId, List<String> tasteIds) {
		// Builds one page of a user search and posts it directly. searchUserPages uses the same
		// builder but returns an iterator instead.
		HashMap<String, Object> baseParams = buildBaseParams();
		HashMap<String, Object> params = buildUserSearchParams(searchType, userId, page, count,
				keyword, accountType, accessToken, tokenKey, tokenSecret, snsId, tasteIds);

		baseParams.put("request_data", encryptRequestData(new JSONObject(params).toString()));
		return ApiClient.postForm("User/Search", baseParams);
	}

    public static PagedSearchIterator searchUserPages(String searchType, long userId, int count,
                                                      String keyword,
                                                      String accountType, String accessToken,
                                                      String tokenKey, String tokenSecret, String snsId,
                                                      List<String> tasteIds) {
		// The page given to the builder is fixed at 1, and PagedSearchIterator overwrites page on
		// each fetch. The builder writes no limit key, so the iterator's page size comes from
		// count, and a count of 0 or less leaves that page size at 0.
		HashMap<String, Object> params = buildUserSearchParams(searchType, userId, 1, count,
				keyword, accountType, accessToken, tokenKey, tokenSecret, snsId, tasteIds);
		return new PagedSearchIterator("User/Search", params);
	}

    public static HashMap<String, Object> buildUserSearchParams(String searchType, long userId, int page,
                                                                int count, String keyword,
                                                                String accountType, String accessToken,
                                                                String tokenKey, String tokenSecret,
                                                                String snsId, List<String> tasteIds) {
		// user_id needs a positive id, page a positive page and count a positive count. The token
		// key, token secret and sns id are added only for the one account type compared here.
		// keyword, account_type and access_token are put even when null. Taste ids go through
		// JsonUtil.toJsonArray only when the list is non-null and non-empty.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("search_type", searchType);
		if (userId > 0) {
			params.put("user_id", Long.toString(userId));
		}
		if (page > 0) {
			params.put("page", Integer.toString(page));
		}
		if ("twitter".equals(accountType)) {
			params.put("token_key", tokenKey);
			params.put("token_secret", tokenSecret);
			params.put("sns_id", snsId);
		}
		params.put("keyword", keyword);
		params.put("account_type", accountType);
		params.put("access_token", accessToken);

		if (count > 0) {
			params.put("count", Integer.toString(count));
		}
		if (tasteIds != null && tasteIds.size() > 0) {
			params.put("user_tastes", JsonUtil.toJsonArray(tasteIds));
		}
		return params;
	}

	public static String deleteAccount(String accountType) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account_type", accountType);
		return sendRequest("Account/Delete", params);
	}

	/**
	 * older and skip are sent together and only when skip > 0, so a first request sends type
	 * alone.
	 */
	public static String searchNews(String type, String older, long skip) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("type", type);
		if (skip > 0) {
			params.put("older", older);
			params.put("skip", Long.toString(skip));
		}
		return sendRequest("News/Search", params);
	}

	public static String readAllNews() {
		return sendRequest("News/ReadAll", new HashMap<String, Object>());
	}

	/**
	 * all_read is sent as given, even when empty or null.
	 */
	public static String readContentIds(String allRead) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("all_read", allRead);
		return sendRequest("Content/ReadIds", params);
	}

	/**
	 * Cached in API_CACHE under the HashMap text of params, for example
	 * "Content/ShortComment:{target_type=icon}". On a miss it goes through sendRequest, so a fetch
	 * also refreshes user data, while a cache hit does not.
	 */
	public static String getShortComments(String targetType) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target_type", targetType);
        String response = readApiCache("Content/ShortComment", params.toString());
        if (TextUtils.isEmpty(response)) {
            response = sendRequest("Content/ShortComment", params);
            if (isStatusOk(response)) {
                writeApiCache("Content/ShortComment", params.toString(), response);
            }
        }
        return response;
	}

	public static String getSettingTop() {
		return sendRequest("Content/SettingTop", new HashMap<String, Object>());
	}

	/**
	 * all_read is sent as an int string next to the page and limit, and Content/Cocomaga below
	 * takes the same three fields.
	 */
	public static String getInformation(int page, int limit, int all_read) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		params.put("all_read", Integer.toString(all_read));
		return sendRequest("Content/Information", params);
	}

	public static String getCocomaga(int page, int limit, int all_read) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		params.put("all_read", Integer.toString(all_read));
		return sendRequest("Content/Cocomaga", params);
	}

	/**
	 * The type field is the same fixed store literal used by every Point call here.
	 */
	public static String getPointAmount() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "google");
		return sendRequest("Point/Amount", params);
	}

	public static String getPointAmountAndroid() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "google");
		return sendRequest("Point/AmountAndroid", params);
	}

	/**
	 * page and limit are each left out unless positive.
	 */
	public static String getPurchaseHistory(int page, int limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "google");
		if (page > 0) {
			params.put("page", Integer.toString(page));
		}
		if (limit > 0) {
			params.put("limit", Integer.toString(limit));
		}
		return sendRequest("Point/PurchaseHistory", params);
	}

	/**
	 * Same optional page and limit handling as getPurchaseHistory.
	 */
	public static String getUseHistory(int page, int limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "google");
		if (page > 0) {
			params.put("page", Integer.toString(page));
		}
		if (limit > 0) {
			params.put("limit", Integer.toString(limit));
		}
		return sendRequest("Point/UseHistory", params);
	}

	public static String getPointMenu() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "google");
		return sendRequest("Point/Menu", params);
	}

	public static String searchStore(String type, String sort, int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("sort", sort);
		params.put("page", Integer.toString(page));
		return sendRequest("Store/Search", params);
	}

	/**
	 * type picks the id key: "icon" sends icon_id, "wp" sends wp_id, and any other value,
	 * including null, sends kisekae_id. The flag goes under lightFlg.
	 */
	public static String getStoreDetail(String type, long itemId, long userId,
			int showFlag) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		if ("icon".equals(type)) {
			params.put("icon_id", Long.toString(itemId));
		} else if ("wp".equals(type)) {
			params.put("wp_id", Long.toString(itemId));
		} else {
			params.put("kisekae_id", Long.toString(itemId));
		}
		params.put("user_id", Long.toString(userId));
		params.put("lightFlg", Integer.toString(showFlag));
		return sendRequest("Store/Detail", params);
	}

	public static String getContentPartner(long userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", Long.toString(userId));
		return sendRequest("Store/ContentPartner", params);
	}

	public static String getSpecialEvent(long eventId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("event_id", Long.toString(eventId));
		return sendRequest("Store/Special", params);
	}

	/**
	 * Every argument passes straight through as a string, next to the fixed store type.
	 */
	public static String purchasePoints(String signedData, String signature,
			String point, String userId, String reference) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "google");
		params.put("signed_data", signedData);
		params.put("signature", signature);
		params.put("point", point);
		params.put("user_id", userId);
		params.put("reference", reference);
		return sendRequest("Point/Purchase", params);
	}

	/**
	 * The id is sent under kisekae_id.
	 */
	public static String purchaseStore(long ratingId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("kisekae_id", Long.toString(ratingId));
		return sendRequest("Store/Purchase", params);
	}

	// hsダウンロードタスクと同じ
    public static String downloadKisekae(long kisekaeId, long wp_id, long wp_lockedId,
                                         long[] iconIDs, String[] titles, String[] package_names) {
		// Differs from downloadHs by sending kisekae_id, adding lock_wp_id when it is positive,
		// and posting to Kisekae/Download. The arrays follow the same parallel-length rule, and
		// the log lines reuse the downloadHs tag.
		NotifyPrefs.setDlNotified();

		HashMap<String, Object> params = buildBaseParams();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("kisekae_id", Long.toString(kisekaeId));
		if (wp_id > 0) {
			hashMap.put("wp_id", Long.toString(wp_id));
		}
		if (wp_lockedId > 0) {
			hashMap.put("lock_wp_id", Long.toString(wp_lockedId));
		}
		Logger.logError("[downloadHs]iconIds.length:" + iconIDs.length);
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < iconIDs.length; i++) {
				Logger.logError("[downloadHs](" + i + ")" + titles[i]);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("icon_id", Long.toString(iconIDs[i]));
				jsonObject.put("title", titles[i]);
				jsonObject.put("package_name", package_names[i]);
				jsonObject.put("urlscheme", "");

				jsonArray.put(jsonObject);
			}
			hashMap.put("icon_ids", jsonArray);
		} catch (JSONException e) {
			Logger.logWarning(e);
		}

		String requestString = new JSONObject(hashMap).toString();
		Logger.logError("[downloadHs]requestString:" + requestString);
		params.put("request_data", encryptRequestData(requestString));
		return ApiClient.postForm("Kisekae/Download", params);
	}

	public static String unpurchaseHs(long hs_id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("hs_id", Long.toString(hs_id));
		return sendRequest("Hs/Unpurchase", params);
	}

	public static String searchKisekae(int page, int limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		return sendRequest("Kisekae/Search", params);
	}

	/**
	 * Posts only the base fields to whatever path the caller names, with no request_data and no
	 * reply handling.
	 */
	public static String requestApi(String path) {
		return ApiClient.postForm(path, buildBaseParams());
	}

	public static String getPurchasedIconImages(String ids) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("icon_ids", ids);
		return sendRequest("Store/PurchasedIconImages", params);
	}

	public static String getEventContents(int eventId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("event_id", Integer.toString(eventId));
		return sendRequest("Event/Contents", params);
	}

	public static String getCocoppaPlay(int eventId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("event_id", Integer.toString(eventId));
		return sendRequest("Event/CocoppaPlay", params);
	}

	public static String getIconFutureSearch(int page, int limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		return sendRequest("Icon/FutureSearch", params);
	}

	public static String getWpFutureSearch(int page, int limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		return sendRequest("Wp/FutureSearch", params);
	}

	public static String getAttentionIcons(long attentionId, int page, int limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("attention_id", Long.toString(attentionId));
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		return sendRequest("Content/AttentionIconSearch", params);
	}

	public static String getAttentionWps(long attentionId, int page, int limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("attention_id", Long.toString(attentionId));
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		return sendRequest("Content/AttentionWpSearch", params);
	}

	public static String getWithdrawalShow() {
		return sendRequest("Withdrawal/Show", new HashMap<String, Object>());
	}

	public static String getLegendIcons(int page, int limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		return sendRequest("Content/LegendIconSearch", params);
	}

	public static String getLegendWps(int page, int limit) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", Integer.toString(page));
		params.put("limit", Integer.toString(limit));
		return sendRequest("Content/LegendWpSearch", params);
	}

	/**
	 * Caches the reply in the app prefs under "Apply/Android" for seven days. 7 * 1000 * 60 * 60 *
	 * 24 is 604,800,000 ms, which still fits in an int, so the product does not overflow before
	 * the long comparison.
	 */
	public static String getApplyAndroid() {
		String result;
		long currentTime = System.currentTimeMillis();
		long lastTime = AppPrefs.getAndroidApplyTime();

		if (currentTime - lastTime < 7 * 1000 * 60 * 60 * 24) {
			result = MyApplication.getPrefs().getString("Apply/Android", "");
			if (!TextUtils.isEmpty(result)) {
				return result;
			}
		} else {
			MyApplication.getPrefs().edit().putString("Apply/Android", "").commit();
			AppPrefs.setAndroidApplyTime(currentTime);
		}
		// The base fields are built only after the cache check fails, unlike
		// getApplicationContent.
		result = ApiClient.postForm("Apply/Android", buildBaseParams());
		if (isStatusOk(result)) {
			MyApplication.getPrefs().edit().putString("Apply/Android", result).commit();
		}
		return result;
	}

    /**
     * Reads the test number and code saved by initTerminal, so a call before any successful init
     * sends whatever UserPrefs holds by default. test_point and push_code are sent only when
     * non-empty.
     */
    public static String trackTerminal(String testPoint, String pushCode) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("test_no", String.valueOf(UserPrefs.getPfkeyTestNumber()));
        params.put("test_code", UserPrefs.getPfkeyTestCode());

        if (!TextUtils.isEmpty(testPoint)) {
            params.put("test_point", testPoint);
        }

        if (!TextUtils.isEmpty(pushCode)) {
            params.put("push_code", pushCode);
        }
        return sendRequest("Terminal/Tracking", params);
    }

	/**
	 * Uses a two-minute window, 2 * 1000 * 60 = 120,000 ms, against its own AppPrefs timestamp and
	 * the fixed key "Content/SearchTopNew".
	 */
	public static String getSearchTopNew() {
		HashMap<String, Object> baseParams = buildBaseParams();
		String result;
		long currentTime = System.currentTimeMillis();
		long tagTime = AppPrefs.getSearchTopTime();

		if (currentTime - tagTime < 2 * 1000 * 60) {
			result = MyApplication.getPrefs().getString("Content/SearchTopNew", "");
			if (!TextUtils.isEmpty(result)) {
				return result;
			}
		} else {
			MyApplication.getPrefs().edit().putString("Content/SearchTopNew", "").commit();
			AppPrefs.setSearchTopTime(currentTime);
		}

		result = ApiClient.postForm("Content/SearchTopNew", baseParams);
		if (isStatusOk(result)) {
			MyApplication.getPrefs().edit().putString("Content/SearchTopNew", result).commit();
		}
		return result;
	}

	public static String searchUserByTarget(String targetType, String searchType) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("search_type", searchType);
		params.put("target", targetType);
		return sendRequest("User/Search", params);
	}

	public static String getRequestedUsers() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("search_type", "request");
		return sendRequest("User/Search", params);
	}

	/**
	 * isOneself adds scope "local". A positive userId is sent under not_user_id.
	 */
	public static String searchMyboardList(boolean isOneself, long userId, int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("search_type", "myboard_list");
		params.put("page", Integer.toString(page));
		if (isOneself) {
			params.put("scope", "local");
		}
		if (userId > 0) {
			params.put("not_user_id", Long.toString(userId));
		}
		return sendRequest("Myboard/Search", params);
	}

	public static String getUserInfo() {
		return sendRequest("User/Info", new HashMap<String, Object>());
	}

	public static String thanksHs(long wpId, String iconIds, String comment) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("wp_id", Long.toString(wpId));
		params.put("icon_ids", iconIds);
		params.put("comment", comment);
		return sendRequest("Hs/Thanks", params);
	}

	public static String getHsAuthors(long hsId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("hs_id", Long.toString(hsId));
		return sendRequest("Hs/Authors", params);
	}

	public static String getHsSelected() {
		return sendRequest("Hs/Selected", new HashMap<String, Object>());
	}

	/**
	 * The enum value supplies both the search_type text and the key under which idValue is sent.
	 */
	public static String searchRequests(RequestBoardType type, long idValue, int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("search_type", type.typeName);
		params.put(type.idKey, Long.toString(idValue));
		params.put("page", Integer.toString(page));
		return sendRequest("Request/Search", params);
	}

    /**
     * -1 marks each optional id as absent, while 0 and above are sent. request_type, comment and
     * material_type are always put.
     */
    public static String createRequest(long requestUserId, String requestType, String comment, long materialId, String materialType,
                                       long hsApplicationId, long colorId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (requestUserId > -1) {
            params.put("request_user_id", String.valueOf(requestUserId));
        }
        params.put("request_type", requestType);
        params.put("comment", comment);
        if (materialId > -1) {
            params.put("material_id", String.valueOf(materialId));
        }
        params.put("material_type", materialType);
        if (hsApplicationId > -1) {
            params.put("application_id", String.valueOf(hsApplicationId));
        }
        if (colorId > -1) {
            params.put("color_id", String.valueOf(colorId));
        }
        return sendRequest("Request/Create", params);
	}

    /**
     * The material fields need a positive id and a non-empty type together. A positive replyId
     * wins: reply_comment_id is sent only when replyId is 0 or less and commentId is positive.
     */
    public static String postRequestReply(long requestBoardId, String comment, long materialId,
                                          String materialType, long replyId, long commentId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("request_board_id", Long.toString(requestBoardId));
        params.put("comment", comment);
        if (materialId > 0 && !TextUtils.isEmpty(materialType)) {
            params.put("material_id", Long.toString(materialId));
            params.put("material_type", materialType);
        }
        if (replyId > 0) {
            params.put("reply_request_id", Long.toString(replyId));
        } else if (commentId > 0) {
            params.put("reply_comment_id", Long.toString(commentId));
        }
        return sendRequest("Request/Post", params);
    }

	/**
	 * version is the app's version name, read on each call rather than from the cached static
	 * field.
	 */
	public static String searchPop(String location) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("location", location);
		params.put("version", MyApplication.getVersionName());
		return sendRequest("Pop/MultiSearch", params);
	}

	public static String deleteRequest(String requestType, long id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target_type", requestType);
		params.put("target_id", Long.toString(id));
		return sendRequest("Request/Delete", params);
	}

	public static String editRequestHeader(String comment) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("description", comment);
		return sendRequest("Request/EditHeader", params);
	}

	public static String openRequest(String requestType) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("request_type", requestType);
		return sendRequest("Request/Open", params);
	}

	public static String closeRequest(String requestType) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("request_type", requestType);
		return sendRequest("Request/Close", params);
	}

	public static String getRequestCheck() {
		return sendRequest("User/RequestCheck", new HashMap<String, Object>());
	}

    /**
     * Thrown by checkResponse for status-2 replies. It carries the notice text, link and end-time
     * fields, all read as strings from the reply's result object.
     */
    public static class NoticeException extends Exception {
        public String title;
        public String message;
        public String clickTitle;
        public String clickUrl;
        public String endTime;

        /**
         * Package-private, so only code in this package, such as checkResponse, can build one.
         */
        NoticeException(String title, String message, String clickTitle, String clickUrl, String endTime) {
            this.title = title;
            this.message = message;
            this.clickTitle = clickTitle;
            this.clickUrl = clickUrl;
            this.endTime = endTime;
        }
    }

    /**
     * An empty or null reply throws NetworkErrorException, and text that is not JSON throws
     * JSONException. A status of 2 throws NoticeException built from result; if any of its five
     * fields is missing, getString throws JSONException instead. Every other reply, including
     * other non-1 statuses, is returned unchanged.
     */
    public static String checkResponse(String response) throws Exception {
		if (TextUtils.isEmpty(response))
			throw new NetworkErrorException();
		JSONObject jsonObject = new JSONObject(response);
		// status 2 carries a notice for the user
		if(jsonObject.has("status") && jsonObject.getInt("status") == 2) {
			JSONObject result = jsonObject.getJSONObject("result");
			throw new NoticeException(
					result.getString("title"), 
					result.getString("message"), 
					result.getString("click_title"), 
					result.getString("click_url"), 
					result.getString("end_time"));
		}
		return response;
	}

	/**
	 * Walks a paged search. Each next() posts the stored params with the current page number
	 * through sendRequest and returns the raw reply. The page size comes from the limit key, or
	 * from count when there is no limit. The total comes from result.count of the first non-blank
	 * reply that has one.
	 */
	public static class PagedSearchIterator implements Iterator {
		private boolean finished = false;

		private String path;
		private HashMap<String, Object> params;
		/**
		 * totalCount starts at Integer.MAX_VALUE to mean not yet known. limit stays 0 when the
		 * params have neither limit nor count.
		 */
		private int page = 1, limit = 0, totalCount = Integer.MAX_VALUE;

		public PagedSearchIterator(String path, HashMap<String, Object> params) {
			this.path = path;
			this.params = params;
			// limit and count must be stored as decimal strings. Another type throws
			// ClassCastException, and non-numeric text throws NumberFormatException from the
			// constructor.
			if (params.containsKey("limit"))
				limit = Integer.parseInt((String) params.get("limit"));
			else if (params.containsKey("count"))
				limit = Integer.parseInt((String) params.get("count"));
		}

		@Override
		public boolean hasNext() {
			// Page 1 is always allowed. After that, a page is fetched while the items already
			// covered, (page - 1) * limit, are below the total. With limit 20 and count 45, pages
			// 1 to 3 are fetched, and the check fails at page 4 since 60 >= 45. With limit 0 the
			// product stays 0, so paging stops only on finish() or a count of 0 or less.
			return !finished && (page == 1 || (page - 1) * limit < totalCount);
		}

		@Override
		public Object next() {
			// Returns the reply String typed as Object, because the raw Iterator interface is
			// implemented.
			return fetchPage();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		public String fetchPage() {
			String result = "";
			try {
				// Copies the stored map so the page number is never written into the params the
				// caller passed in.
				HashMap<String, Object> params_ = new HashMap<String, Object>(params);
				params_.put("page", String.valueOf(page));
				result = sendRequest(path, params_);
				// page advances only after a non-blank reply. A blank fetch returns the reply as
				// is, and the next call retries the same page.
				if (!StringUtil.isBlank(result)) {
					page++;
					// The total is parsed only while it is still unknown. If a reply has no
					// integer count, later replies are checked until one does.
					if (totalCount == Integer.MAX_VALUE) {
						String count = JsonUtil.getJsonString(JsonUtil.getResult(result), "count");
						if (NumberUtil.isInteger(count))
							totalCount = Integer.parseInt(count);
					}
				}
			} catch (Exception e) {
				// Errors from the JsonUtil reads are logged and turn the result into an empty
				// string, even though the page counter has already advanced.
				Logger.logWarning(e.getMessage());
				result = "";
			}
			return result;
		}

		/**
		 * Lets callers stop early; hasNext returns false from then on, whatever the counts say.
		 */
		public void finish() {
			this.finished = true;
		}

		/**
		 * The number of the next page to fetch, one past the last page that came back non-blank.
		 */
		public int getPage() {
			return page;
		}

	}
}
