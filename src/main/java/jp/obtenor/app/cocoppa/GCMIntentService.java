/*
 * Turns incoming push messages into status-bar notifications and keeps the stored registration ID
 * current. onMessage reads a format key, a JSON argument array and two image URLs from the message
 * extras and passes them to showNotification. showNotification parses the array and calls
 * resolveNotificationTarget to get the display text, deep link and push code for that format. It
 * stores the push code for news and special formats, posts the notification and, when allowed and
 * the screen is off, opens a pop-up activity. onRegistered and onUnregistered update the stored ID
 * and run a ListTask; postSuccessExecute and postFailedExcute only log the results.
 */
package jp.obtenor.app.cocoppa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.obtenor.app.ccpldataprovider.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.NotifyPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.request.ListTask;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NewsFormatUtil;
import jp.obtenor.app.cocoppa.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class GCMIntentService extends GCMBaseIntentService
		implements jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback {
	/**
	 * Hands the sender ID string to the GCM base service.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent stops here and never reaches the base class, which would otherwise queue
		// it for handling.
		if (intent == null) {
			return;
		}
		super.onStart(intent, startId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Bundle args = intent.getExtras();
		// A message without extras posts nothing.
		if (args == null) {
			return;
		}
		// The whole payload goes into the Crashlytics log, so a later crash report shows which
		// push led to it.
		Crashlytics.log("args(Bundle) = " + args.toString());

		// Any of the four values may be null. loc-key selects the format, loc-args is the JSON
		// array parsed in showNotification, image-url goes to the pop-up and sub-image-url becomes
		// the large icon.
		showNotification(context, args.getString("loc-key"),
				args.getString("loc-args"), args.getString("image-url"),
				args.getString("sub-image-url"));
		return;
	}

	@Override
	protected void onRegistered(Context context, String devicetoken) {
		// Logs the token passed to the callback, but the value stored is the ID read back from
		// GCMRegistrar.
		Logger.logError("onRegistered", devicetoken);
		UserPrefs
				.setRegistrationId(GCMRegistrar
						.getRegistrationId(MyApplication.getContext()));

		// Runs a ListTask with this service as its callback after the ID changes; its outcome is
		// only logged in the callbacks below.
		ListTask task = new ListTask(MyApplication.getContext(), "", this);
		task.execute();

	}

	@Override
	protected void onUnregistered(Context context, String devicetoken) {
		// On unregistration the stored ID becomes an empty string, not null, and then the same
		// ListTask runs as in onRegistered.
		UserPrefs.setRegistrationId("");

		ListTask task = new ListTask(MyApplication.getContext(), "", this);
		task.execute();

	}

	@Override
	protected void onError(Context context, String errorcode) {
		Logger.logWarning("onError", errorcode);
	}

	/**
	 * 
	 * @param context
	 *            コンテキスト
	 * @param format
	 *            通知形式
	 * @param args
	 *            通知のパラメータ
	 */
	public static void showNotification(Context context, String format,
			String args, final String imageUrl, String subImageUrl) {
		// message and param start as empty strings, so a short array passes empty strings, never
		// null, on to resolveNotificationTarget.
		String message = "";
		String param = "";
		String pushCode;

		// args is expected as [message, parameter, push code]. A JSONException keeps whatever was
		// read before it and leaves pushCode empty, so a two-element array still posts a notification.
		// Any other exception drops the push.
		try {
			JSONArray jsonObj = new JSONArray(args);
			message = jsonObj.getString(0);
			param = jsonObj.getString(1);
			pushCode = jsonObj.getString(2);
			// いいね！フォーマットの場合 [0]:メッセージ, [1]アイコンID
			// コメントフォーマットの場合 [0]:メッセージ, [1]アイコンID
			// フォローフォーマットの場合[0]:メッセージ, [1]ユーザーID
		} catch (JSONException e) {
			Crashlytics.log("caught json exception!");
			Crashlytics.log((format != null) ? "format = " + format
					: "format = null");
			Crashlytics.log((args != null) ? "args = " + args : "args = null");
			Crashlytics.logException(e);
			pushCode = "";
		} catch (Exception e) {
			Crashlytics.log("caught exception!");
			Crashlytics.log((format != null) ? "format = " + format
					: "format = null");
			Crashlytics.log((args != null) ? "args = " + args : "args = null");
			Crashlytics.logException(e);
			return;
		}

		String[] resolved = resolveNotificationTarget(format, message, param,
				pushCode, context); // resolvedに各種アクションURLを受け取っている。
		// A null result, from a null or unrecognised format, ends the method without posting
		// anything.
		if (resolved == null || resolved.length < 2) {
			return;
		}
		// resolved[0] is the localized text used as both ticker and content text; resolved[1] is
		// the deep link the notification opens.
		String text = resolved[0];
		String url = resolved[1];
		// resolveNotificationTarget always returns three elements, so pushCode becomes the format key.
		// For formats that set none, that key is empty.
		if (resolved.length > 2) {
			// From here on pushCode holds the format key; for example, a news push with code "42"
			// and param "news" now holds "news_42" instead of "42".
			pushCode = resolved[2];
			Logger.logError("------pushCode:" + pushCode);
		}

		// Tapping the notification opens MainTopActivity with the deep link as its data and the
		// format as an extra.
		Intent i = new Intent(context, MainTopActivity.class);
		i.setData(Uri.parse(url));
		i.putExtra("notification_format", format);
		Logger.logError("------format:" + format);
		Logger.logError("------arg3:" + pushCode);
		// News stores the code only when it is non-empty, so an earlier code survives a push that
		// resolves to none. Special stores it unconditionally, but its key always starts with
		// "special".
		if ("COCOPPA_NEWS_FORMAT".equals(format)) {
			if (!TextUtils.isEmpty(pushCode)) {
				NotifyPrefs.setPushCodeNews(pushCode);
			}
		} else if ("COCOPPA_SPECIAL_FORMAT".equals(format)) {
			NotifyPrefs.setPushCodeSpecial(pushCode);
		}

		// Request code 0 with FLAG_UPDATE_CURRENT means a later push with the same deep link
		// rewrites the extras of the existing PendingIntent.
		PendingIntent pending = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);

		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(pending);
		builder.setTicker(text);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(text);
		// Devices below Lollipop get one small icon, and Lollipop and later get another.
		builder.setSmallIcon((Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) ? R.drawable.gcmintent_service_2
				: R.drawable.gcmintent_service_3);
		builder.setAutoCancel(true);
		builder.setLights(0xff00ff00, // ARGB値で光源の色を変える
				1500, // 光源の点灯時間をミリ秒単位で変える
				5000); // 光源の非点灯時間をミリ秒単位で変える
		// downloadBitmap fetches the sub-image on the calling thread and returns null on any I/O
		// failure; that null then becomes the large icon.
		if (!StringUtil.isBlank(subImageUrl)) {
			builder.setLargeIcon(downloadBitmap(subImageUrl));
		} else {
			// Without a sub-image the bundled drawable is used, and the cast requires that
			// resource to be a bitmap drawable.
			BitmapDrawable Bitmapdrawable = (BitmapDrawable) context
					.getResources().getDrawable(R.drawable.gcmintent_service);
			builder.setLargeIcon(Bitmapdrawable.getBitmap());
		}
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		notification.icon = R.drawable.gcmintent_service_3;
		// The fixed ID 1 makes each new push replace the notification still on screen.
		manager.notify(1, notification);

		boolean isCustomNotifyEnable = AppPrefs.isPushPopupAllowed();

		// The pop-up needs the pop-up preference enabled. When AppUtils.isSystemApp() is true, the
		// user must also be logged in.
		if ((!AppUtils.isSystemApp() || UserPrefs.isLoggedIn()) ? isCustomNotifyEnable
				: false) {
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = powerManager.isScreenOn();

			// The pop-up activity starts only while the screen is off. NEW_TASK is required to
			// start an activity from a service context, and CLEAR_TASK clears the task the pop-up
			// opens into.
			if (!isScreenOn) {
				Intent myIntent = new Intent(context.getApplicationContext(),
						PopUpNotificationActivity.class);
				myIntent.putExtra("_args_message_", text);
				myIntent.putExtra("_args_url_", url);
				myIntent.putExtra("notification_format", format);
				// A blank image URL is left out entirely, so the pop-up sees no image extra.
				if (!StringUtil.isBlank(imageUrl)) {
					myIntent.putExtra("_args_image_url_", imageUrl);
				}
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(myIntent);

			}
		}

		return;
	}

	/*
	 * 
	 * formatによって動作のターゲットをここで決める。
	 */

	/**
	 * 
	 * @param format
	 *            フォーマット
	 * @param message
	 *            メッセージ
	 * @param param
	 *            パラメータ
	 * @param context
	 *            コンテキスト
	 * @return A: メッセージ<br>
	 *         B: URL<br>
	 *         C: プッシュコード
	 */
	private static String[] resolveNotificationTarget(String format,
			String message, String param, String pushCode, Context context) {
		// Picks text, URL and push code by prefix, so a format carrying a suffix maps like its
		// base key. For example, DO_LIKE_FORMAT with message "Ann" and param "123" gives the like
		// string with Ann in place of %1$s, the icon_detail link with id=123, and an empty push
		// code.
		String formatKey = "";
		// Only the event case of the news format keeps this default, so that link is param itself.
		String url = param;
		if (format == null) {
			return null;
		}
		if (format.startsWith("DO_FOLLOW_FORMAT")) {
			// replace substitutes just the literal %1$s token, so other percent signs in the
			// message stay untouched.
			message = context.getString(R.string.gcmintent_service_arg1_6).replace("%1$s",
					message);
			url = "cocoppa://cocoppa/user_detail?id=" + param;
		} else if (format.startsWith("DO_LIKE_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_8)
					.replace("%1$s", message);
			url = "cocoppa://cocoppa/icon_detail?id=" + param;
		} else if (format.startsWith("DO_COMMENT_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_2).replace(
					"%1$s", message);
			url = "cocoppa://cocoppa/icon_detail?id=" + param;
		} else if (format.startsWith("DO_REPLY_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_11).replace("%1$s",
					message);
			url = "cocoppa://cocoppa/icon_detail?id=" + param;
		} else if (format.startsWith("WP_DO_LIKE_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_9).replace("%1$s",
					message);
			url = "cocoppa://cocoppa/wp_detail?id=" + param;
		} else if (format.startsWith("WP_DO_COMMENT_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_3).replace(
					"%1$s", message);
			url = "cocoppa://cocoppa/wp_detail?id=" + param;
		} else if (format.startsWith("WP_DO_REPLY_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_11).replace("%1$s",
					message);
			url = "cocoppa://cocoppa/wp_detail?id=" + param;
		} else if (format.startsWith("HS_DO_LIKE_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_7).replace("%1$s",
					message);
			url = "cocoppa://cocoppa/hs_detail?id=" + param;
		} else if (format.startsWith("HS_DO_COMMENT_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1).replace(
					"%1$s", message);
			url = "cocoppa://cocoppa/hs_detail?id=" + param;
		} else if (format.startsWith("HS_DO_REPLY_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_11).replace("%1$s",
					message);
			url = "cocoppa://cocoppa/hs_detail?id=" + param;
		} else if (format.startsWith("COCOPPA_NEWS_FORMAT")) {
			// For cocomaga and news, the push code is the type plus '_' and pushCode. For example,
			// pushCode "42" gives "cocomaga_42".
			if ("cocomaga".equals(param)) {
				// Here the fixed list link ignores param; only the push code carries the push's
				// own code.
				url = "cocoppa://cocoppa/cocomaga_list";
				formatKey = "cocomaga";
				if (!TextUtils.isEmpty(pushCode)) {
					formatKey = formatKey + '_' + pushCode;
				}
				NewsFormatUtil.setNewsFormat("cocomaga");
			} else if ("news".equals(param)) {
				url = "cocoppa://cocoppa/info_list";
				formatKey = "news";
				if (!TextUtils.isEmpty(pushCode)) {
					formatKey  = formatKey + '_' + pushCode;
				}
				NewsFormatUtil.setNewsFormat("news");
			} else {

				// Any other param is treated as an event: a web URL is stored Base64-encoded as
				// the push code, anything else verbatim, and the link stays param.
				if (param.startsWith("http://") || param.startsWith("https://")) {
					formatKey = Base64.encodeToString(param.getBytes(),
							Base64.DEFAULT);
				} else {
					formatKey = param;
				}
				NewsFormatUtil.setNewsFormat("event");
			}

		} else if (format.startsWith("COCOPPA_SPECIAL_FORMAT")) {
			// The push code is "special", or "special_" plus pushCode when pushCode is present.
			url = "cocoppa://cocoppa/event?url=" + param;
			formatKey = "special";
			if (!TextUtils.isEmpty(pushCode)) formatKey = formatKey + '_' + pushCode;

		} else if (format.startsWith("EXAMINATION_RESULT_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_4).replace(
					"%1$s", message);
			url = "cocoppa://cocoppa/notify_exam";
		} else if (format.startsWith("WP_EXAMINATION_RESULT_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_5)
					.replace("%1$s", message);
			url = "cocoppa://cocoppa/notify_exam";
		} else if (format.startsWith("MYBOARD_COMMENT_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_10).replace(
					"%1$s", message);
			url = "cocoppa://cocoppa/notify_comment";
		} else if (format.startsWith("MYBOARD_COMMENT_REPLY_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_11).replace(
					"%1$s", message);
			url = "cocoppa://cocoppa/notify_comment";
		} else if (format.startsWith("USERBOARD_COMMENT_REPLY_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_11).replace(
					"%1$s", message);
			url = "cocoppa://cocoppa/notify_comment";
		} else if (format.startsWith("USERBOARD_COMMENT_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_11).replace(
					"%1$s", message);
			url = "cocoppa://cocoppa/notify_comment";
		} else if (format.startsWith("DO_REQUEST_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_13).replace(
					"%1$s", message);
			url = "cocoppa://cocoppa/to_myrequestboard";
		} else if (format.startsWith("REQUEST_DO_COMMENT_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_12).replace(
					"%1$s", message);
			url = "cocoppa://cocoppa/notify_comment";
		} else if (format.startsWith("REQUEST_DO_REPLY_FORMAT")) {
			message = context.getString(R.string.gcmintent_service_arg1_11).replace(
					"%1$s", message);
			url = "cocoppa://cocoppa/notify_comment";
		} else {
			// Unknown formats return null, which showNotification treats as nothing to post.
			return null;
		}
		return new String[] { message, url, formatKey };
	}

	@Override
	public void postSuccessExecute(String jsonStr, String apiUrl) {
		Logger.logError(jsonStr);

	}

	@Override
	public void postFailedExcute(String jsonStr, String apiUrl, int statusCode) {
		Logger.logWarning(jsonStr);
	}

	/**
	 * Connects over HTTP on the calling thread and decodes the response body. Any IOException,
	 * including a malformed URL, yields null, as does a body BitmapFactory cannot decode. The
	 * finally block closes the stream and disconnects on every path.
	 */
	public static Bitmap downloadBitmap(String urlStr) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			final URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

}
