/*
 * Wraps the store's HTTP API for the app. It builds form-encoded POST requests, sends them on a
 * background thread and hands the results back through ApiCallback on the thread that made the
 * call. Every request except Terminal first makes sure a Terminal call has succeeded, so the
 * terminal id, tracking apps and done flag in ThemerPrefs are set before other endpoints are hit.
 * Theme downloads take a separate path: they ask the Download endpoint for a zip URL, stream the
 * zip into the theme cache directory behind a progress dialog and unzip it there. Helpers add a
 * sixty-second response cache in shared preferences, maintenance notices, one-off file downloads
 * and saving a downloaded image with rounded corners.
 */
package jp.obtenor.app.cocoppa.home.themestore.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.network.NetworkBase;
import jp.obtenor.app.cocoppa.home.FileUtils;
import jp.obtenor.app.cocoppa.home.Launcher;
import jp.obtenor.app.cocoppa.MaintenanceActivity;
import jp.obtenor.app.cocoppa.home.MessageDialog;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.customwallpaper.crop.BitmapUtils;
import jp.obtenor.app.cocoppa.home.VersionUtil;
import jp.obtenor.app.cocoppa.home.backup.ZipUtils;
import jp.obtenor.app.cocoppa.home.dialog.DownloadProgressDialog;
import jp.obtenor.app.cocoppa.home.dialog.ParentAppDialogActivity;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.themestore.BaseStoreActivity;
import jp.obtenor.app.cocoppa.home.themestore.model.StoreData;
import jp.obtenor.app.cocoppa.home.themestore.model.Terminal;
import jp.obtenor.app.cocoppa.home.tutorial.SelectThemeActivity;
import jp.obtenor.app.cocoppa.home.util.LauncherUtil;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.webapi.ImageUploader;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. It holds the application context, which is used for system services and
 * shared preferences, while the caller's context is used for dialogs and notices.
 */
public class StoreApi {
	private Context appContext;
	private static StoreApi instance = null;

	/**
	 * Creates the single instance lazily on the first call and takes the application context from
	 * MyApplication, so every later caller shares both.
	 */
	public static StoreApi getInstance() {
		if (instance == null) {
			instance = new StoreApi();
			if (instance.appContext == null)
				instance.appContext = MyApplication.getInstance();
		}
		return instance;
	}

	/** Check internet connection */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network. A network that is still connecting
		// counts as available, so a request can still end later as a timeout (4) or another error
		// (9).
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	/** Call API: with cache flag = false */
	public void request(final Context context, final String type,
			final HashMap<String, String> params, final boolean showDialog,
			final ApiCallback callback) {
		requestWithCache(context, type, params, showDialog, callback, false);
	}

	/**
	 * Call API: with cache flag. If param cache is true, Api response would be
	 * saved as cache and Api call within 60sec will get cached response.
	 */
	public void requestWithCache(final Context context, final String type,
			final HashMap<String, String> params, final boolean showDialog,
			final ApiCallback callback, final boolean cache) {
		// Failure codes passed to callback.onFailure: 1 for no network, the HTTP status for a
		// non-200 reply, 2 for a non-zero server status, 3 when result is not a JSON object, 4 for
		// a socket timeout and 9 for any other exception. Exceptions thrown while setting up the
		// request are only printed, and no callback runs.
		try {
			// If no network, onFailure callback will be notified.
			if (!isNetworkAvailable()) {
				callback.onFailure(1);
				return;
			}

			// Terminal Api must be done before other requests. So we check this
			// request is Terminal or not here
			// and is it already done or not
			if (!type.equals("Terminal") && !ThemerPrefs.isTerminalApiDone()) {
				// Terminal Api is not yet called.
				fetchTerminal(new ApiCallback() {
					@Override
					public void onSuccess(Object res) {
						// Terminal Api succeeded. Call real request.
						ThemerPrefs.setTerminalApiDone(true);
						// Re-enters through request, which now passes the Terminal check because
						// the flag was just set.
						request(context, type, params, showDialog, callback);
					}

					@Override
					public void onFailure(int code) {
						// Terminal Api failed. Call onFailure
						callback.onFailure(code);
					}

				}, context);
				// The original request is deferred: it is issued again from the Terminal callback,
				// so this call returns without starting a thread.
				return;
			}

			// The dialog is created even when showDialog is false, so the posted runnables can
			// call isShowing on it without a null test.
			final ProgressDialog dialog = createProgressDialog(context);
			if (showDialog)
				dialog.show();

			// The Handler binds to the calling thread's Looper, so this method must be called from
			// a thread that has one. Every callback is posted back to that thread.
			final Handler handler = new Handler();
			Thread requestThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Each request gets its own client, and its connection manager is shut down in
					// finally whatever the outcome.
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						AppLog.debug("uuid", ThemerPrefs.getUuid());
						// uuid is written into the caller's map, so it is sent with every request
						// and also becomes part of the cache key built from params.
						params.put("uuid", ThemerPrefs.getUuid());

						AppLog.debug("[CcplAPI " + type + "]", "send param:\n"
								+ params.toString());

						// A non-empty cached body skips the network entirely. The dialog is
						// dismissed and onSuccess receives the stored result string, with no
						// status check.
						if (cache) {
							// If cahce is true, get cache.
							String responseStr = loadCache(params, type);
							AppLog.debug("apicache", responseStr);
							if (!TextUtils.isEmpty(responseStr)) {
								handler.post(new Runnable() {
									public void run() {
										if (dialog != null && dialog.isShowing()) {
											try {
												dialog.dismiss();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										callback.onSuccess(responseStr);
									}
								});
								return;
							}
						}

						// Each map entry becomes one form field.
						ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
						for (String key : params.keySet()) {
							String value = params.get(key);
							postParameters.add(new BasicNameValuePair(key,
									value));
						}

						HttpParams httpParameters = httpClient.getParams();
						// Ten-second connect and read timeouts. A read timeout surfaces as
						// SocketTimeoutException and becomes onFailure(4).
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, 10000);
						HttpConnectionParams.setSoTimeout(httpParameters, 10000);

						// The demo flag switches every endpoint to the development host. Crash
						// reports use the separate report host only when that flag is off.
						String server = "https://api.service.example/";
						if (ThemerPrefs.isDemoApi()) {
							server = "http://api.dev-service.example/";
						}
						
						// Crash reports go to the report server in production
						if(type.equals("Exception/Crash")&& !ThemerPrefs.isDemoApi()){
							server = "https://report.service.example/";
						}
						
						AppLog.debug("APIURL", server + type);
						// The endpoint path is the type string appended to the host, so a type
						// such as Exception/Crash produces a nested path. NetworkBase.apiUrl
						// builds the final URL.
						HttpPost httpPost = new HttpPost(NetworkBase.apiUrl(server + type));
						httpPost.setEntity(new UrlEncodedFormEntity(
								postParameters, "UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpPost);
						final int statusCode = httpResponse.getStatusLine()
								.getStatusCode();
						// Only HTTP 200 bodies are parsed. If status or result is missing, the
						// JSONException lands in the generic catch and ends as onFailure(9).
						if (statusCode == 200) {
							// API call succeeded. Now, parse the response.
							String responseStr = EntityUtils.toString(
									httpResponse.getEntity(), "UTF-8");
							AppLog.debug("CcplAPI", "API response:"
									+ responseStr);

							final JSONObject response = new JSONObject(
									responseStr);
							final int status = response.getInt("status");
							final String result = response.getString("result");

							// Parsing happens on the worker thread. Dismissing the dialog,
							// updating prefs and calling the callback all run on the caller's
							// thread through handler.
							handler.post(new Runnable() {
								public void run() {
									if (dialog.isShowing()) {
										try {
											dialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// status check.
									// status = 0 means success, 98 means
									// maintenance, 99 means force close.
									if (status == 0) {
										try {
											// A successful Terminal reply is applied before
											// onSuccess: the done flag, the terminal id, theme
											// version 2 and the raw result. The next fetchTerminal
											// parses that stored result as a Terminal to pick
											// tracking ids.
											if (type.equals("Terminal")) {
												// Terminal Api call
												AppLog.debug("terminalresponse",
														result);
												ThemerPrefs.setTerminalApiDone(true);
												// put terminal id to prefs
												long terminalId = parseTerminalId(result);
												// parseTerminalId returns 0 when terminal_id is
												// absent or unreadable, so a stored id is never
												// overwritten with 0.
												if (terminalId != 0L)
													ThemerPrefs
															.setTerminalId(terminalId);

												// Remark that this terminal is
												// support
												// theme version v2
												ThemerPrefs
														.setLastSentThemeVersion(2);

												// Store tracking_ids to prefs
												ThemerPrefs
														.setTrackingApps(result);
												callback.onSuccess(result);
											} else {
												// Check that the result is a
												// JSON object.
												JSONObject resultJson = new JSONObject(
														result);
												
												// Reaching here means result parsed as a JSON
												// object. A result that is not an object threw into
												// the catch below and produced onFailure(3) before
												// anything could be cached.
												if (cache)
													saveCache(params, type,
															result);
												callback.onSuccess(result);
											}

										} catch (JSONException e) {
											AppLog.debug("api", e.toString());
											callback.onFailure(3);
											return;
										}

									} else if (status == 99) {
										// Status 99 clears the Terminal flag, so the next request
										// runs Terminal first again. No callback fires for this
										// status.
										ThemerPrefs.setTerminalApiDone(false);

									} else if (status == 98) {
										// if status is maintenance, show notice
										// dialog and send failuer
										try {
											// Maintenance (98): end_time becomes the notice
											// caption. Only a SelectThemeActivity caller also gets
											// onFailure(2), and showNotice shows nothing for that
											// activity. A missing end_time is logged and no
											// callback fires.
											final String notice = response
													.getString("end_time");
											showNotice(context, notice);
											if (context instanceof SelectThemeActivity) {
												callback.onFailure(2);
											}
										} catch (Exception e) {
											AppLog.error("", "", e);
										}
									} else {
										// Any other non-zero status, for example 1 or 50, ends as
										// onFailure(2).
										callback.onFailure(2);
									}
								}
							});
						} else {
							// 3. server return no 200
							AppLog.debug("api", "failed status");
							handler.post(new Runnable() {
								public void run() {
									if (dialog.isShowing()) {
										try {
											dialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// The HTTP status itself is the failure code; for example, 500
									// becomes onFailure(500).
									callback.onFailure(statusCode);
								}
							});
						}
					}
					// 5. Connection Timeout
					catch (SocketTimeoutException e) {
						// As in the other branches, the dialog dismiss and onFailure(4) are
						// posted through handler.
						handler.post(new Runnable() {
							public void run() {
								if (dialog.isShowing()) {
									try {
										dialog.dismiss();
									} catch (Exception dialogE) {
										dialogE.printStackTrace();
									}
								}
								callback.onFailure(4);
							}
						});
					}
					// 6. Other exception
					catch (final Exception e) {
						handler.post(new Runnable() {
							public void run() {
								AppLog.debug("api", e.toString());
								if (dialog.isShowing()) {
									try {
										dialog.dismiss();
									} catch (Exception dialogE) {
										dialogE.printStackTrace();
									}
								}

								// Covers IO errors, missing status or result fields, and anything
								// else thrown on the worker thread.
								callback.onFailure(9);
							}
						});
					} finally {
						if (httpClient != null)
							httpClient.getConnectionManager().shutdown();
					}
				}
			});
			// Returns at once; the outcome arrives only through the callback.
			requestThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/** Call Terminal Api with the application context. */
	public void fetchTerminal(ApiCallback callback) {
		fetchTerminal(appContext, callback, "");
	}

	/** Call Terminal Api with the given context. */
	public void fetchTerminal(ApiCallback callback, Context context) {
		fetchTerminal(context, callback, "");
	}

	/** Call Terminal Api with the given access type. */
	public void fetchTerminal(Context context, ApiCallback callback,
			String url_scheme_access_type) {
		fetchTerminal(context, callback, url_scheme_access_type, null);
	}

	/**
	 * Collects the device report for the Terminal endpoint from the build, the locale, prefs and
	 * installed apps, and sends it without a dialog.
	 */
	public void fetchTerminal(Context context, ApiCallback callback,
			String url_scheme_access_type, List<String> urischemeIds) {

		HashMap<String, String> params = new HashMap<String, String>();

		// set app version
		params.put("app_version", Integer.toString(VersionUtil.getVersionCode(MyApplication.getInstance())));

		// set support version
		params.put("support_theme_version", String.valueOf(2));

		// set language code
		String language_code = Locale.getDefault().toString();
		// Locale.toString gives forms such as en_US or ja_JP.
		params.put("language_code", language_code);

		// add default setting status
		String default_setting_status = "no";
		// yes when this app is the default home app, no otherwise.
		if (LauncherUtil.isCocoppaDefaultHome(MyApplication.getInstance()))
			default_setting_status = "yes";
		params.put("default_setting_status", default_setting_status);

		// tracking例外用のリストもサーバーに送る
		List<String> trackingIds = new ArrayList<String>();
		// Before any Terminal result is stored, tracking ids are 1-based positions in
		// LauncherUtil.launcherPackages. With the packages at positions 0 and 2 installed, the ids
		// are 1 and 3.
		if (TextUtils.isEmpty(ThemerPrefs.getTrackingApps())) {
			int i = 0;
			for (String pkg : LauncherUtil.launcherPackages) {
				if (LauncherUtil.isAppInstalled(pkg)) {
					trackingIds.add(String.valueOf(i + 1));
				}
				i++;
			}
		} else {
			// Tracking Appがサーバーに送信されていたらそのリストを優先して使う
			Gson gson = new Gson();
			try {
				// Once a Terminal result is stored, it decides instead: each listed application
				// whose androidTracking package is installed contributes its applicationId. A
				// malformed stored string only prints the error and keeps the ids gathered so far.
				Terminal terminal = gson.fromJson(ThemerPrefs.getTrackingApps(), Terminal.class);
				if (terminal.applications != null) {
					for (int j = 0; j < terminal.applications.size(); j++) {
						String pkg = terminal.applications.get(j).androidTracking;
						if (LauncherUtil.isAppInstalled(pkg)) {
							trackingIds.add(terminal.applications.get(j).applicationId);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// With no ids the field is left out rather than sent empty; otherwise it is a comma-joined
		// list such as 1,3.
		if (trackingIds.size() > 0)
			params.put("install_application_ids", TextUtils.join(",", trackingIds));

		// set os version
		params.put("os", Build.VERSION.RELEASE);

		// set push token
		params.put("push_token", ThemerPrefs.getGcmRegistrationId());

		// add terminal name to params
		params.put("terminal_name", Build.MODEL);
		// add resolution to params
		WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		// Width and height of the default display in pixels, for example 720x1280.
		String resolution = windowManager.getDefaultDisplay().getWidth() + "x" + windowManager.getDefaultDisplay().getHeight();
		AppLog.debug("resolution", resolution);
		params.put("resolution", resolution);

		// set push allow flag
		String push_allow_flag = ThemerPrefs.isReviewPopupDisabled() ? "on" : "off";
		// push_allow is on exactly when ThemerPrefs.isReviewPopupDisabled() returns true.
		params.put("push_allow", push_allow_flag);

		// set referrer
		params.put("referer", ThemerPrefs.getReferrer());
		params.put("position", ThemerPrefs.getSubReferrer());


		// access typeを設定
		if (TextUtils.isEmpty(url_scheme_access_type)) {
			// With no explicit access type, it is init before the first successful Terminal call
			// and report after it. A non-empty argument is sent as given.
			String access_type = "init";
			if (ThemerPrefs.isTerminalApiDone()) {
				access_type = "report";
			}
			params.put("access_type", access_type);
		} else {
			params.put("access_type", url_scheme_access_type);
		}

		// add contents referrer
		params.put("lead_theme_id", ThemerPrefs.getContentReferrer());

		// add memory size
		params.put("memory", String.valueOf(MyApplication.getMaxHeapKb()/1024));

		// The memory value above is getMaxHeapKb divided by 1024 with integer division; for
		// example, 262144 KB gives 256.
		AppLog.debug("CCPLTERMINAL", "data:" + params.toString());

		// Going through request with type Terminal bypasses the Terminal-first check, and status 0
		// then sets the done flag.
		request(context, "Terminal", params, false, callback);
	}

	public void fetchFeature(Context context, long featureId, int page,
			ApiCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("feature_id", String.valueOf(featureId));
		params.put("page", String.valueOf(page));

		request(context, "Feature", params, false, callback);
	}

	/**
	 * Copies only known filter keys from parameters. It renames app_action to component_name,
	 * is_like to is_liked and banner_id to banner_frame_id, and same_style_id wins over style_id.
	 */
	public void fetchIconList(Context context,
			HashMap<String, String> parameters, int page, ApiCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (parameters.containsKey("sort")) {
			params.put("sort", parameters.get("sort"));
		}

		if (parameters.containsKey("keyword")) {
			params.put("keyword", parameters.get("keyword"));
		}

		if (parameters.containsKey("color_id")) {
			params.put("color_id", parameters.get("color_id"));
		}

		// get same style theme
		if (parameters.containsKey("same_style_id")) {
			params.put("same_style_id", parameters.get("same_style_id"));
		} else if (parameters.containsKey("style_id")) {
			params.put("style_id", parameters.get("style_id"));
		}

		if (parameters.containsKey("app_action")) {
			params.put("component_name", parameters.get("app_action"));
		}

		// The page taken from parameters, or 1, is only provisional. The page argument overwrites
		// it below, so page 3 is sent even when parameters holds page=1.
		if (parameters.containsKey("page")) {
			params.put("page", parameters.get("page"));
		} else {
			params.put("page", "1");
		}

		if (parameters.containsKey("limit")) {
			params.put("limit", parameters.get("limit"));
		}

		if (parameters.containsKey("is_like")) {
			params.put("is_liked", parameters.get("is_like"));
		}

		if (parameters.containsKey("is_download")) {
			params.put("is_download", parameters.get("is_download"));
		}

		if (parameters.containsKey("is_premium")) {
			params.put("is_premium", parameters.get("is_premium"));
		}
		
		if(parameters.containsKey("banner_id")){
			params.put("banner_frame_id", parameters.get("banner_id"));
		}

		params.put("page", String.valueOf(page));

		request(context, "IconList", params, false, callback);
	}

	/**
	 * Same filter copy as fetchIconList, but with same_style_theme_id instead of same_style_id and
	 * without the component or banner keys.
	 */
	public void fetchWallpaperList(Context context,
			HashMap<String, String> parameters, int page, ApiCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (parameters.containsKey("sort")) {
			params.put("sort", parameters.get("sort"));
		}

		if (parameters.containsKey("keyword")) {
			params.put("keyword", parameters.get("keyword"));
		}

		if (parameters.containsKey("color_id")) {
			params.put("color_id", parameters.get("color_id"));
		}

		if (parameters.containsKey("same_style_theme_id")) {
			params.put("same_style_theme_id",
					parameters.get("same_style_theme_id"));
		} else if (parameters.containsKey("style_id")) {
			params.put("style_id", parameters.get("style_id"));
		}

		if (parameters.containsKey("page")) {
			params.put("page", parameters.get("page"));
		} else {
			params.put("page", "1");
		}

		if (parameters.containsKey("limit")) {
			params.put("limit", parameters.get("limit"));
		}

		if (parameters.containsKey("is_like")) {
			params.put("is_liked", parameters.get("is_like"));
		}

		if (parameters.containsKey("is_download")) {
			params.put("is_download", parameters.get("is_download"));
		}

		if (parameters.containsKey("is_premium")) {
			params.put("is_premium", parameters.get("is_premium"));
		}

		// As in fetchIconList, the page argument is the value that gets sent.
		params.put("page", String.valueOf(page));

		request(context, "WallpaperList", params, false, callback);
	}

	public void fetchThemeDetail(Context context, long themeId,
			ApiCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("theme_id", String.valueOf(themeId));
		// Theme detail is the only fetch here that shows the progress dialog.
		request(context, "ThemeDetail", params, true, callback);
	}

	/**
	 * Uploads the image at imagePath through ImageUploader on a worker thread behind a cancelable
	 * dialog. Unlike request, it skips the network and Terminal checks and returns the raw upload
	 * response.
	 */
	public void shareImage(final Context context, final String imagePath, final ApiCallback callback) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("uuid", ThemerPrefs.getUuid());
		AppLog.debug("", "----------imagePath:" + imagePath);

		final ProgressDialog dialog = createProgressDialog(context);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.show();

		// Must be created on a thread with a Looper; results are posted back to it.
		final Handler handler = new Handler();
		Thread requestThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ImageUploader sender = new ImageUploader("Share",
							imagePath, params);
					final String responseStr = sender.postImage();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (dialog.isShowing()) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							callback.onSuccess(responseStr);
						}

					});
				} catch (final Exception e) {
					// error happened
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (dialog.isShowing())
								dialog.dismiss();

							// A timeout is recognized by the exception message containing
							// sockettimeout and gives onFailure(4). Any other error, including one
							// with no message, gives 9.
							if (e.getMessage() != null
									&& e.getMessage().toLowerCase()
									.contains("sockettimeout")) {
								callback.onFailure(4);
							} else {
								Log.d("CCPL", "error:" + e);
								callback.onFailure(9);
							}
						}
					});

				}
			}

		});
		requestThread.start();
	}

	/**
	 * Crash reports go through request, so they also wait for Terminal and go to the report host
	 * outside demo mode.
	 */
	public void reportCrash(Context context, String error, ApiCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uuid", ThemerPrefs.getUuid());
		params.put("error", error);
		params.put("app_version", Integer.toString(VersionUtil.getVersionCode(MyApplication.getInstance())));
		request(context, "Exception/Crash", params, false, callback);
	}

	/**
	 * Sends the purchase verification fields. The callback receives the result string once it has
	 * passed the JSON object check in request.
	 */
	public void submitPurchase(Context context, long themeId, String orderId,
			String signedData, String signature, ApiCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("theme_id", String.valueOf(themeId));
		params.put("order_id", orderId);
		params.put("signed_data", signedData);
		params.put("signature", signature);

		request(context, "Purchases", params, false, callback);
	}

	/**
	 * Plain download with isPurchaseDownload false, so any purchase data in data is attached.
	 */
	public void downloadTheme(Context context, long themeId, StoreData data,
			ApiCallback callback) {
		downloadThemeWithDialog(context, themeId, data, false, callback);
	}

	/**
	 * Measures usable space on the data partition in whole megabytes. For example, 15,728,640
	 * usable bytes gives 15, which is under 20, so storage is low. An error leaves storage
	 * reported as not low.
	 */
	private boolean isStorageLow() {
		boolean isStorageLow = false;
		try {
			File path = Environment.getDataDirectory();
			long freeStorage = path.getUsableSpace() / (1024 * 1024);
			AppLog.debug("FreeStrage", "Free:" + freeStorage);
			if (freeStorage < 20) {
				// free size is less than 20mb
				isStorageLow = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isStorageLow;
	}

	/**
	 * Failure codes: 1 for no network, 10 for under 20 MB free, 2 for a non-zero status or
	 * maintenance, 4 for a timeout, 12 for FileNotFoundException and 9 otherwise. On success,
	 * ThemerPrefs.setDownloadDone(true) is set and then onSuccess(null) is called.
	 */
	public void downloadThemeWithDialog(final Context context,
			final long themeId, final StoreData data,
			boolean isPurchaseDownload, final ApiCallback callback) {

		// If no network, onFailure callback will be notified.
		if (!isNetworkAvailable()) {
			callback.onFailure(1);
			return;
		}

		if (isStorageLow()) {
			callback.onFailure(10);
			return;
		}

		// show progress dialog
		final DownloadProgressDialog dialog = new DownloadProgressDialog(
				context, false);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// ProgressController carries the dialog, the cancel flag that the download loop reads, and
		// the handler that receives progress percentages.
		final ProgressController progress = new ProgressController();
		progress.dialog = dialog;

		// Cancelling only sets the flag. The worker notices it after its next read, closes the
		// streams, deletes the partial zip and dismisses the dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progress.setLoading(true);
			}
		});

		progress.show();

		final Handler handler = new Handler();
		Thread requestThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// total counts the bytes written so far and drives the percentage.
				float total = 0;
				DefaultHttpClient httpClient = null;
				InputStream inputStream = null;
				OutputStream output = null;
				File zipFile = null;
				try {
					// download start time is set for error handling
					long startTime = System.currentTimeMillis();

					// Http Parameter
					HashMap<String, String> params = new HashMap<String, String>();
					// Download makes its own HTTP call rather than going through request, so it
					// has no Terminal-first check and no cache, and uuid is added here directly.
					params.put("uuid", ThemerPrefs.getUuid());
					params.put("theme_id", String.valueOf(themeId));

					// In case of purchased theme, order_id and etc must be
					// attached to parameters.
					if (data != null && data.purchasedData != null
							&& !isPurchaseDownload) {
						// Purchase fields are sent only when data carries purchasedData and this
						// is not a purchase download.
						params.put("order_id", data.purchasedData.orderId);
						params.put("signed_data", data.purchasedData.jsonString);
						params.put("signature", data.purchasedData.signature);
					}

					AppLog.debug("CCPL", "data:" + params.toString());

					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					for (String key : params.keySet()) {
						String value = params.get(key);
						postParameters
								.add(new BasicNameValuePair(key, value));
					}

					httpClient = new DefaultHttpClient();

					// 1. set timeout 10 sec
					HttpParams httpParameters = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							10000);
					HttpConnectionParams.setSoTimeout(httpParameters, 10000);

					// 2. call API(http post)
					String server = "https://api.service.example/";
					if (ThemerPrefs.isDemoApi()) {
						server = "http://api.dev-service.example/";
					}

					HttpPost httpPost = new HttpPost(NetworkBase.apiUrl(server + "Download"));
					httpPost.setEntity(new UrlEncodedFormEntity(postParameters,
							"UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);

					// 3. handle server error
					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					// A non-200 reply is thrown with an empty message and becomes onFailure(9).
					if (statusCode != 200) {
						// status code が 200 以外の場合、エラー。
						throw new RuntimeException("");
					}

					// 4. get response.
					String responseStr = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					AppLog.debug("CcplAPI", "API response:" + responseStr);

					// 5. Data parse
					JSONObject response = new JSONObject(responseStr);
					int status = response.getInt("status");

					// For status 0, result is a JSON string whose download_url points at the theme
					// zip.
					if (status == 0) {
						String zipUrlJson = response.getString("result");
						JSONObject json = new JSONObject(zipUrlJson);
						AppLog.debug("CCPL", "zipUrlJson:" + zipUrlJson);
						String zipUrl = json.getString("download_url");

						// 6. Save file and show progress
						// check theme download folder
						File dir = new File(StoragePaths.getThemeCacheDir());
						// mkdir creates only the last directory level, so the parent of the cache
						// directory must already exist.
						if (!FileUtils.exists(StoragePaths.getThemeCacheDir())) {
							dir.mkdir();
						}

						// For theme 123 the zip is written to cacheDir/123.zip and unpacked into
						// cacheDir/123.
						zipFile = new File(
								StoragePaths.getThemeCacheDir() + "/" + themeId
										+ ".zip");
						URL url = new URL(zipUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						// set timeout 2 mins
						conn.setConnectTimeout(2 * 60 * 1000);
						conn.setReadTimeout(2 * 60 * 1000);
						inputStream = conn.getInputStream();
						Map<String, List<String>> map = conn.getHeaderFields();
						// fileSize comes from the length header when one is found, and it is used
						// only as the denominator of the progress percentage.
						float fileSize = 0;
						List<String> list = map.get("content-Length");
						if (list != null && !list.isEmpty()) {
							fileSize = Integer.valueOf(list.get(0));
						}
						byte[] buffer = new byte[4096];
						output = new FileOutputStream(zipFile);
						long nextProgTime = System.currentTimeMillis();
						// Reads 4 KB at a time until the end of the stream. After each chunk it
						// checks for cancel, then the overall time, then reports progress; for
						// example, 2048 of 8192 bytes sends 25.
						while (true) {
							int size = inputStream.read(buffer);
							if (size == -1)
								break;
							if (size >= 0)
								output.write(buffer, 0, size);
							total += size;

							// if dialog is canceled, process stop
							if (progress.loading) {
								// The cancel path returns without any callback; only the dialog is
								// dismissed.
								output.close();
								inputStream.close();
								zipFile.delete();

								handler.post(new Runnable() {
									public void run() {
										try {
											// dismiss dialog
											progress.dismiss();
										} catch (Exception e) {
											AppLog.error("", "", e);
										}
									}
								});
								return;
							}

							// Timeout check. 2min = 2*60*1000 = 120000
							if (nextProgTime - startTime > (2 * 60 * 1000)) {

								// Timeout is occurred.
								// throw timeout error.
								output.close();
								inputStream.close();
								zipFile.delete();
								// The sockettimeout message is what the catch below matches to
								// report onFailure(4). Because nextProgTime is refreshed after
								// each check, the test measures from startTime to the previous
								// chunk, which caps the whole download at about two minutes.
								throw new RuntimeException("sockettimeout");
							}

							// update the time used for the next timeout check.
							nextProgTime = System.currentTimeMillis();
							// send progress to dialog.
							progress.handler
									.sendEmptyMessage((int) (total / fileSize * 100));
						}

						// 7. Unzip file

						output.close();
						inputStream.close();
						// On false, the zip and any partial theme directory are removed, and the
						// empty-message exception ends as onFailure(9).
						if (!ZipUtils.unzipFileSafely(StoragePaths.getThemeCacheDir() + "/"
								+ themeId, String.valueOf(themeId) + ".zip", StoragePaths
								.getThemeCacheDir())) {
							output.close();
							inputStream.close();

							// delete zip file
							zipFile.delete();
							// delete theme dir
							FileUtils.deleteRecursive(StoragePaths.getThemeCacheDir()
									+ "/" + themeId);
							// occurred error, so throw exception
							throw new RuntimeException("");
						} else {
							// delete zip file
							zipFile.delete();

							// 8. on success finish progressdialog and call
							// onSuccess
							handler.post(new Runnable() {
								public void run() {
									try {
										// dismiss dialog
										progress.dismiss();
										// The download flag and onSuccess come only after the
										// dialog was dismissed. An exception from the dismiss
										// skips both.
										ThemerPrefs.setDownloadDone(true);
										callback.onSuccess(null);
										return;
									} catch (Exception e) {
										AppLog.error("", "", e);
									}
								}
							});
							// Returning here still runs finally, which closes the streams again
							// quietly and shuts the client down.
							return;
						}

					} else if (status == 99) {
						// ForceClose status、reset terminal done flag.
						ThemerPrefs.setTerminalApiDone(false);
					} else {
						if (status == 98) {
							// if maintenance is occurred, show notice dlg.
							try {
								final String notice = response
										.getString("end_time");
								handler.post(new Runnable() {
									public void run() {
										try {
											if (progress.dialog.isShowing())
												progress.dismiss();
										} catch (Exception e) {
											AppLog.error("", "", e);
										}
										showNotice(context, notice);
										callback.onFailure(2);
									}
								});
								// For 98 the dismiss, the notice and onFailure(2) are posted to the
								// handler and the method returns here. If "end_time" is missing,
								// the throw ends as onFailure(9).
								return;
							} catch (Exception e) {
								AppLog.error("", "", e);
								throw new RuntimeException("");
							}
						}
						// Other non-zero statuses post onFailure(2) and then reach the dialog
						// dismissal below.
						handler.post(new Runnable() {
							public void run() {
								callback.onFailure(2);
							}
						});
					}

					// Reached for status 99, which sends no callback, and for other non-zero
					// statuses after onFailure(2) is posted.
					try {
						if (progress != null && progress.dialog.isShowing())
							progress.dismiss();
					} catch (Exception e) {
						AppLog.error("", "", e);
					}
				}

				// Other exception
				catch (final Exception error) {
					// Errors are classified on the caller's thread: a sockettimeout message gives
					// 4, FileNotFoundException gives 12, and anything else, or an error while
					// dismissing, gives 9.
					handler.post(new Runnable() {
						public void run() {
							try {
								if (progress != null
										&& progress.dialog.isShowing())
									progress.dismiss();

								AppLog.error("CCPL", "error:" + error, error);
								if (error.getMessage() != null
										&& error.getMessage().toLowerCase()
												.contains("sockettimeout")) {
									callback.onFailure(4);
									return;
								} else if (error instanceof FileNotFoundException) {
									callback.onFailure(12);
									return;
								}
							} catch (Exception e) {
								AppLog.error("", "", e);
							}

							callback.onFailure(9);
						}
					});
				} finally {
					// Cleanup runs on every path. zipFile is deleted whenever it was created, so
					// no zip is left behind after success, failure or cancel.
					BitmapUtils.closeQuietly(output);
					BitmapUtils.closeQuietly(inputStream);
					if (zipFile != null)
						zipFile.delete();
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}

			}
		});
		requestThread.start();

	}

	/**
	 * Downloads urlString into file, blocking the calling thread, with 20-second connect and read
	 * timeouts. Failures are only logged, and the method returns nothing that tells the caller
	 * whether it worked.
	 */
	public void downloadFile(String urlString, File file) {
		AppLog.debug("CcplAPI", "downloadExtraWallpaper:" + urlString + " : \n"
				+ file.getAbsolutePath());
		InputStream inputStream = null;
		OutputStream output = null;
		try {
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			int timeout = 20 * 1000;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			inputStream = conn.getInputStream();
			Map<String, List<String>> map = conn.getHeaderFields();
			List<String> list = map.get("content-Length");
			byte[] buffer = new byte[4096];
			float total = 0;
			output = new FileOutputStream(file);
			while (true) {
				int size = inputStream.read(buffer);
				if (size == -1)
					break;
				if (size >= 0)
					output.write(buffer, 0, size);
				total += size;
			}
			output.close();
			inputStream.close();
		} catch (Exception e) {
			AppLog.error("CcplAPI", "downloadExtraWallpaper", e);
		} finally {
			BitmapUtils.closeQuietly(output);
			BitmapUtils.closeQuietly(inputStream);
		}
		AppLog.debug("CcplAPI", "downloadExtraWallpaper: finished");
	}

	/**
	 * Create a progress dialog with the custom progress layout.
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		// Inflates the custom layout once per dialog. The anonymous ProgressDialog installs it
		// with the prepared params in onCreate, after super, so it replaces the default progress
		// content.
		final LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				jp.obtenor.app.cocoppa.home.R.layout.progress_dialog,
				null);
		layout.setGravity(Gravity.CENTER);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.gravity = Gravity.CENTER;

		return new ProgressDialog(context) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(layout, params);
			}
		};
	}

	/**
	 * Read terminal_id from the Terminal Api result. Returns 0 on parse error.
	 */
	private long parseTerminalId(String res) {
		long terminalId = 0;
		JSONObject response;
		try {
			response = new JSONObject(res);
			// For example, {"terminal_id":42} gives 42, and {} gives 0.
			terminalId = response.getLong("terminal_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return terminalId;
	}

	/**
	 * Show Maintenance Notice Dialog
	 */
	public void showNotice(Context context, String caption) {
		// Launcher and SelectThemeActivity get no notice. Store activities open
		// MaintenanceActivity with the caption, and every other context gets a MessageDialog.
		if (context instanceof Launcher
				|| context instanceof SelectThemeActivity) {
			return;
		}
		if (context instanceof ParentAppDialogActivity) {

			MessageDialog dialog = new MessageDialog(context, caption);
			dialog.show();
		} else if (context instanceof BaseStoreActivity) {

			Intent intent = MaintenanceActivity.createIntent(context, "", "", "", "", caption);
			context.startActivity(intent);
		} else {
			MessageDialog dialog = new MessageDialog(context, caption);
			dialog.show();
		}
	}

	/**
	 * Save cache of this API
	 */
	private void saveCache(HashMap<String, String> params, String type, String value) {
		// The key is params.toString() followed by type, and a second key ending in time holds the
		// save moment. Value and timestamp are written in two separate commits.
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("jp.obtenor.app.cocoppa.home.prefs", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(params.toString() + type, value).commit();
		sharedPreferences.edit().putLong(params.toString() + type + "time", System.currentTimeMillis()).commit();
	}

	/**
	 * load cache of this API
	 */
	private String loadCache(HashMap<String, String> params, String type) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("jp.obtenor.app.cocoppa.home.prefs",
				Context.MODE_PRIVATE);
		// A missing timestamp reads as 0, so the entry counts as expired. If it was saved 30
		// seconds ago, the stored string is returned. If it was saved 61 seconds ago, both keys
		// are reset and an empty string is returned, which makes the caller go to the network.
		long saveTime = sharedPreferences.getLong(params.toString() + type
				+ "time", 0);
		String responseStr = "";
		// if save time is over 60 sec from now, get response from server
		if ((System.currentTimeMillis() - saveTime) > (60 * 1000)) {
			sharedPreferences.edit().putString(params.toString() + type, "")
					.commit();
			sharedPreferences.edit().putLong(params.toString() + type + "time",
					0l).commit();
		} else {
			responseStr = sharedPreferences.getString(params.toString() + type,
					"");
		}
		return responseStr;
	}

	/**
	 * Call Download Api for a theme.
	 */
	public void requestDownload(long themeId, String responseType,
			long materialId, StoreData data, ApiCallback callback) {

		// Unlike downloadThemeWithDialog, this only queries the Download endpoint through request,
		// using the application context, and passes the result string to the callback. It
		// downloads nothing itself.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("theme_id", String.valueOf(themeId));

		if (data != null && data.purchasedData != null) {
			params.put("order_id", data.purchasedData.orderId);
			params.put("signed_data", data.purchasedData.jsonString);
			params.put("signature", data.purchasedData.signature);
		}

		// if specified, order wallpaper or launch sticker
		if (!TextUtils.isEmpty(responseType)) {
			params.put("response_type", responseType);
		}

		// material_id is sent only for positive ids; 0 or a negative value means none.
		if (materialId > 0) {
			params.put("material_id", String.valueOf(materialId));
		}

		request(appContext, "Download", params, false, callback);
	}

	/**
	 * Save Rounded image to Storage
	 */
	public static boolean saveRoundedImage(String imageurl, String filePath,
			Bitmap.CompressFormat format, float roundPx) {
		// Downloads and decodes the image, optionally rounds its corners, and writes it in format
		// at quality 90. Any error, including a stream that does not decode, returns false.
		boolean success = true;
		InputStream input = null;
		FileOutputStream fileOutputStream = null;

		try {
			URL url = new URL(imageurl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();

			Bitmap bitmap = BitmapFactory.decodeStream(input);
			Bitmap output;

			if (roundPx > 0) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				// rounded rectangle mask
				Bitmap mask = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				// The mask is an anti-aliased, opaque rounded rectangle on a transparent bitmap
				// the same size as the image.
				Canvas maskCanvas = new Canvas(mask);
				maskCanvas.drawARGB(0, 0, 0, 0);
				maskCanvas.drawRoundRect(new RectF(0, 0, width, height),
						roundPx, roundPx, new Paint(Paint.ANTI_ALIAS_FLAG));

				output = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);
				final Paint paint = new Paint();
				canvas.drawBitmap(mask, 0, 0, paint);

				// SRC_IN keeps image pixels only where the mask is opaque, so the corners outside
				// the radius become transparent. A format without alpha, such as JPEG, cannot keep
				// that transparency.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, new Rect(0, 0, width, height),
						new Rect(0, 0, width, height), paint);

				mask.recycle();
			} else {
				// With roundPx of 0 or less, the decoded bitmap is written unchanged.
				output = bitmap;
			}

			fileOutputStream = new FileOutputStream(filePath);

			// The image is compressed fully into memory first, then written to filePath in a
			// single call.
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			output.compress(format, 90, bao);
			byte[] ba = bao.toByteArray();
			fileOutputStream.write(ba);

			fileOutputStream.close();

			output.recycle();
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			BitmapUtils.closeQuietly(input);
			BitmapUtils.closeQuietly(fileOutputStream);
		}

		return success;
	}
}
