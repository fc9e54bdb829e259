package jp.obtenor.app.cocoppa.entry;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import jp.obtenor.app.cocoppa.CoreTestSupport;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


/** The API stand-in started for each test, and the waits and lookups the account tests share. */
public abstract class AccountTestSupport extends CoreTestSupport {

	/** The next activity that the given one starts, waiting for it. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The message of the single/double button dialog that a screen shows, waiting for it. */
	protected static String dialogMessage(final FragmentActivity activity) throws Exception {
		final Fragment[] dialog = new Fragment[1];
		waitFor("a dialog", () -> (dialog[0] = activity.getSupportFragmentManager().findFragmentByTag("dialog")) != null);
		String message = dialog[0].getArguments().getString("key_message");
		((android.support.v4.app.DialogFragment) dialog[0]).dismissAllowingStateLoss();
		ShadowLooper.idleMainLooper();
		return message;
	}

	protected static void type(View root, int id, String text) {
		View view = root.findViewById(id);
		assertNotNull("view " + id, view);
		if (view instanceof ClearableEditText) {
			((ClearableEditText) view).setText(text);
		} else {
			((EditText) view).setText(text);
		}
	}

	/** A member made through the app's own API client, as a sign-up would. */
	protected static long member(String name, String mail, String password) throws Exception {
		String json = ApiClient2.createUser(name, "JP", 2, "", "cocoppa", mail, password, "", "", "", "", null, "", 1, 1);
		return new JSONObject(json).getJSONObject("user_data").getLong("user_id");
	}

	/** Signs the member in as the log-in screen does (token, id and name kept in UserPrefs); makes the member first if new. */
	protected static long signIn(String mail, String password) throws Exception {
		JSONObject login = new JSONObject(ApiClient2.loginUser("cocoppa", mail, password, "", "", "", ""));
		if (login.getInt("status") != 1) {
			member(mail.substring(0, mail.indexOf('@')), mail, password);
			login = new JSONObject(ApiClient2.loginUser("cocoppa", mail, password, "", "", "", ""));
		}
		UserPrefs.setToken(login.getJSONObject("result").getString("login_token"));
		UserPrefs.setUserId(login.getJSONObject("user_data").getLong("user_id"));
		UserPrefs.setUserName(login.getJSONObject("user_data").getString("user_name"));
		UserPrefs.setMailAddress(mail);
		UserPrefs.setPassword(password);
		return UserPrefs.getUserId();
	}

	/** A small picture on the device's storage, as the picker would leave one. */
	protected static File picture(String name, int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The member posts one public icon through the app's API client. */
	protected static long postOpenIcon(String mail, String password) throws Exception {
		signIn(mail, password);
		String json = ApiClient2.createIcon("Red", 1, "", "1", "1", "red",
				Collections.singletonList(picture("icon.png", 64, 64).getPath()));
		return new JSONObject(json).getJSONObject("result").getLong("id");
	}

	protected static Dialog shownDialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}
}
