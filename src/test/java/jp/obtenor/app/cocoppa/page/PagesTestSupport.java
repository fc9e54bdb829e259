package jp.obtenor.app.cocoppa.page;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.CoreTestSupport;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/** The API stand-in started for each page test, and the steps the page tests share. */
public abstract class PagesTestSupport extends CoreTestSupport {

	/**
	 * The app's fragment host (BaseActivity, whose screens put their pages in R.id.root), showing
	 * the given page as a tap on an item does (nextFragment).
	 */
	protected static BaseActivity show(Fragment page) throws Exception {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().start().resume().visible().get();
		activity.setContentView(R.layout.entry_activity);
		activity.nextFragment(page);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	protected static void type(View root, int id, String text) {
		View view = root.findViewById(id);
		assertNotNull("view " + id, view);
		((EditText) view).setText(text);
	}

	/** Makes a member through the app's API client (as sign-up does) and returns its id. */
	protected static long member(String name) throws Exception {
		String json = ApiClient2.createUser(name, "JP", 2, "", "cocoppa", name + "@example.com", "secret1",
				"", "", "", "", null, "", 1, 1);
		return new JSONObject(json).getJSONObject("user_data").getLong("user_id");
	}

	/**
	 * Signs the member in as the log-in screen does (token, id and name kept in UserPrefs), after the
	 * log-out that ends the earlier member's session (it also empties the app's in-memory caches).
	 */
	protected static long signIn(String name) throws Exception {
		UserPrefs.clearSession();
		JSONObject login = new JSONObject(ApiClient2.loginUser("cocoppa", name + "@example.com", "secret1", "", "", "", ""));
		if (login.getInt("status") != 1) {
			member(name);
			login = new JSONObject(ApiClient2.loginUser("cocoppa", name + "@example.com", "secret1", "", "", "", ""));
		}
		UserPrefs.setToken(login.getJSONObject("result").getString("login_token"));
		UserPrefs.setUserId(login.getJSONObject("user_data").getLong("user_id"));
		UserPrefs.setUserName(name);
		return UserPrefs.getUserId();
	}

	/** A small PNG, as an uploaded picture. */
	protected static byte[] png() {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	protected static File picture(String name, int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The signed-in member posts one public icon through the app's API client; returns its id. */
	protected static long postIcon(String name) throws Exception {
		String json = ApiClient2.createIcon(name, 1, "", "1", "1", "tag",
				Collections.singletonList(picture(name + ".png", 64, 64).getPath()));
		return new JSONObject(json).getJSONObject("result").getLong("id");
	}

	/** The signed-in member posts one public wallpaper (90 x 160 unless sized) through the app's API client; returns its id. */
	protected static long postWallpaper(String name) throws Exception {
		return postWallpaper(name, 90, 160);
	}

	protected static long postWallpaper(String name, int width, int height) throws Exception {
		String json = ApiClient2.createWp(null, name, 1, "", "1", "1", "tag",
				Collections.singletonList(picture(name + ".png", width, height).getPath()));
		return new JSONObject(json).getJSONObject("result").getLong("id");
	}

	/** The signed-in member posts one public homescreen of the given icon and wallpaper; returns its id. */
	protected static long postHomescreen(String name, long icon, long wallpaper) throws Exception {
		String json = ApiClient2.createHs(name, 1, 0, "", String.valueOf(icon), String.valueOf(wallpaper), "1", "1", "tag",
				Collections.singletonList(picture(name + ".png", 90, 160).getPath()));
		return new JSONObject(json).getJSONObject("result").getLong("id");
	}
}
