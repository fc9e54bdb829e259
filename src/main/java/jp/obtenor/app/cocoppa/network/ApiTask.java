/*
 * Runs an optional Callable off the UI thread and then, on the UI thread, sorts its string result
 * into success or one of the ERROR_ codes for the ApiCallback. Calls go in this order: a
 * constructor, excute, then the AsyncTask steps onPreExecute (shows the optional LoadingDialog),
 * doInBackground (runs the Callable) and onPostExecute (hides the dialog, parses the JSON status,
 * calls back once). Only the five-argument constructor turns off status parsing, and it sets no
 * Callable.
 */
package jp.obtenor.app.cocoppa.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.util.concurrent.Callable;

import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiTask extends AsyncTask<Void, Integer, String> {

	public static final int ERROR_CONNECT_API = 1;
	public static final int ERROR_RESPONSE = 2;
	public static final int ERROR_MAINTENANCE = 3;
	public static final int ERROR_REQUEST_ACTION = 4;
	public static final int ERROR_MAIL_REGISTRATION = 5;
	public static final int ERROR_HS_DUP = 6;

	private LoadingDialog mDialog;
	private boolean mHasDialog = false;
	/**
	 * When true, the result must be a JSON object whose integer "status" decides the outcome. When
	 * false, any non-empty result counts as success.
	 */
	private boolean mIsCCPAPI = true;

	private Context mContext;

	private Callable<String> mCallable;

	public String api;
	public ApiCallback callBack = null;

	public interface ApiCallback {
		void postFailedExcute(String result, String api, int errorNo);

		void postSuccessExecute(String result, String api);
	}

	public ApiTask(Context context, ApiCallback callback, String api) {
		this.callBack = callback;
		this.api = api;
		this.mContext = context;
		mHasDialog = false;

	}

	public ApiTask(Context context, ApiCallback callback, String api,
			boolean dialog) {
		this(context, callback, api);
		mHasDialog = dialog;
	}

	public ApiTask(Context context, Callable<String> task,
			ApiCallback callback, String api) {
		this(context, callback, api);
		mCallable = task;

	}


	public ApiTask(Context context, Callable<String> task,
			ApiCallback callback, String api, boolean dialog) {
		this(context, callback, api, dialog);
		mCallable = task;
	}

	public ApiTask(Context context, ApiCallback callback, String api,
			boolean dialog, boolean isCCPAPI) {
		this(context, callback, api, dialog);
		mIsCCPAPI = isCCPAPI;
	}

	@Override
	protected void onPreExecute() {
		if (mHasDialog) {
			try {
				mDialog = new LoadingDialog(mContext);
				mDialog.show();
			} catch (Exception e) {
			}
		}

	}


	@Override
	protected String doInBackground(Void... params) {
		// With no Callable, or when it throws, the result is null, which onPostExecute reports as
		// ERROR_CONNECT_API.
		String result = null;
		if (mCallable != null) {
			try {
				result = mCallable.call();
			} catch (Exception e) {
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// The api name "url" passes the result, even null, straight to postSuccessExecute without
		// touching the dialog or parsing anything.
		if (api.equals("url")) {
			callBack.postSuccessExecute(result, api);
		} else {
			super.onPostExecute(result);
			try {
				String errorMessage = "";

				if(mDialog != null) {
					if (mDialog.isShowing()) {
						try {
							mDialog.dismiss();
						} catch (Exception e) {
							Logger.logWarning(e);
						}
					}
				}

				if (TextUtils.isEmpty(result)) {
					callBack.postFailedExcute(null, api, ERROR_CONNECT_API);
				} else if (!mIsCCPAPI) {
					callBack.postSuccessExecute(result, api);
				} else {
					int status;
					try {
						// A reply that is not JSON or has no integer "status" is reported as
						// ERROR_CONNECT_API. Any status other than 0 or 2 falls through to
						// success.
						JSONObject json = new JSONObject(result);
						status = json.getInt("status");
						// status 0 marks a rejected request, 2 maintenance
						if (status == 0) {
							JSONArray message_array;
							try {

								// The first "message" entry becomes the error text. Then a
								// non-empty click_url wins, then action "login", then why "dup",
								// and anything else gives ERROR_RESPONSE. For example,
								// {"status":0,"message":["x"],"why":"dup"} yields ERROR_HS_DUP
								// with "x". A missing message array sends "error" instead.
								message_array = json.getJSONArray("message");
								errorMessage = message_array.getString(0);

								String clickUrl = "";
								if(status == 0) {
									try {
										clickUrl = json.getString("click_url");
									} catch (JSONException e) {
										// KEY NOT FOUND
									}

									if(!TextUtils.isEmpty(clickUrl)) {
										callBack.postFailedExcute(json.toString(), api, ERROR_REQUEST_ACTION);
										return;
									} else if(json.has("action") && json.getString("action").equals("login")) {
										callBack.postFailedExcute(errorMessage, api, ERROR_MAIL_REGISTRATION);
										return;
									} else if(json.has("why")) {
										Logger.logWarning(result);
										String why = json.getString("why");
										if(why.equals("dup")) {
											callBack.postFailedExcute(errorMessage, api, ERROR_HS_DUP);
											return;
										}
									}
									callBack.postFailedExcute(errorMessage, api, ERROR_RESPONSE);
									return;
								}
							} catch (Exception e) {
								callBack.postFailedExcute("error", api,
										ERROR_RESPONSE);
								return;
							}
						} else if (status == 2) {
							callBack.postFailedExcute(result, api,
									ERROR_MAINTENANCE);
							return;
						}

					} catch (JSONException e) {
						// errorMessage is still empty here, so the callback gets an empty string
						// rather than null.
						Logger.logWarning(e);
						callBack.postFailedExcute(errorMessage, api,
								ERROR_CONNECT_API);
						return;
					}
					callBack.postSuccessExecute(result, api);
				}
			} catch (Exception e) {
				Logger.logWarning(e.toString());
			}
		}
	}


	public void excute(Void... mixed) {

		// Above API 12 the shared thread pool is used, so several tasks run at once instead of
		// waiting in the default serial queue.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mixed);
		} else {
			super.execute(mixed);
		}
	}

}
