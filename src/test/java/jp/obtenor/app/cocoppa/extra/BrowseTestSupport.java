package jp.obtenor.app.cocoppa.extra;


import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.CoreTestSupport;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


/** The API stand-in started for each browse test, and the steps the browse tests share. */
public abstract class BrowseTestSupport extends CoreTestSupport {

	/** The app's fragment host (a BaseActivity with its R.id.root), showing the page with nextFragment. */
	public static BaseActivity show(Fragment page) throws Exception {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().start().resume().visible().get();
		activity.setContentView(R.layout.activity_base);
		activity.nextFragment(page);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The page the host shows now (the one the last nextFragment put in R.id.root). */
	public static Fragment current(BaseActivity host) {
		ShadowLooper.idleMainLooper();
		return host.getSupportFragmentManager().findFragmentById(jp.obtenor.app.ccplcommon.R.id.root);
	}

	/** Every text shown under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** Makes a member through the app's API client (as sign-up does) and returns its id. */
	public static long member(String name) throws Exception {
		String json = ApiClient2.createUser(name, "JP", 2, "", "cocoppa", name + "@example.com", "secret1",
				"", "", "", "", null, "", 1, 1);
		return new JSONObject(json).getJSONObject("user_data").getLong("user_id");
	}

	/** Signs the member in as the log-in screen does (token, id and name kept in UserPrefs). */
	public static long signIn(String name) throws Exception {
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

	public static void signOut() {
		UserPrefs.setToken("");
		UserPrefs.setUserId(0);
	}

	/** A public item of the member (icon, wp or hs) with an image, as a post leaves it; returns its id. */
	public long item(String kind, long owner, String name, String tags, long colorId) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		com.google.gson.JsonObject fields = new com.google.gson.JsonObject();
		fields.addProperty("user_id", owner);
		fields.addProperty("name", name);
		fields.addProperty("tags", tags);
		fields.addProperty("color_id", String.valueOf(colorId));
		fields.addProperty("img_height", 1136);
		String image = server.seedFile(kind + "-" + name + ".png", png.toByteArray());
		fields.addProperty("image", image);
		fields.addProperty("image_full", image);
		return server.seedItem(kind, fields);
	}
}
