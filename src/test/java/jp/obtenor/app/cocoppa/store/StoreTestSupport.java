package jp.obtenor.app.cocoppa.store;


import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

import jp.obtenor.app.cocoppa.CoreTestSupport;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;

import org.json.JSONObject;


/** The API stand-in started for each store, shortcut, campaign and tahiti test, and their shared steps. */
public abstract class StoreTestSupport extends CoreTestSupport {

	/** Signs a member in as the log-in screen does (made first through the app's API client). */
	protected static long signIn(String name) throws Exception {
		String mail = name + "@example.com";
		ApiClient2.createUser(name, "JP", 2, "", "cocoppa", mail, "secret1", "", "", "", "", null, "", 1, 1);
		JSONObject login = new JSONObject(ApiClient2.loginUser("cocoppa", mail, "secret1", "", "", "", ""));
		UserPrefs.setToken(login.getJSONObject("result").getString("login_token"));
		UserPrefs.setUserId(login.getJSONObject("user_data").getLong("user_id"));
		UserPrefs.setUserName(name);
		UserPrefs.setMailAddress(mail);
		UserPrefs.setPassword("secret1");
		return UserPrefs.getUserId();
	}

	/** A solid PNG served by the stand-in at the address it returns. */
	protected String image(String name, int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return server.seedFile(name, out.toByteArray());
	}

	/** A kisekae sold by the seller, with two wallpapers (home and lock) and two icons. */
	protected long kisekae(long seller, String name, int price) {
		JsonObject k = new JsonObject();
		k.addProperty("name", name);
		k.addProperty("user_id", seller);
		k.addProperty("price", price);
		k.addProperty("image", image(name + ".png", Color.BLUE));
		k.addProperty("image_home", image(name + "-home.png", Color.GREEN));
		k.addProperty("image_lock", image(name + "-lock.png", Color.YELLOW));
		k.addProperty("image_wp", image(name + "-wp.png", Color.CYAN));
		k.addProperty("description", "A " + name + " set");
		k.addProperty("copyright", "(c) " + name);
		long id = server.seedItem("kisekae", k);
		for (String kind : new String[] {"wp", "wp", "icon", "icon"}) {
			JsonObject part = new JsonObject();
			part.addProperty("name", name + " " + kind);
			part.addProperty("user_id", seller);
			part.addProperty("kisekae_id", id);
			part.addProperty("image", image(name + "-" + kind + System.nanoTime() + ".png", Color.RED));
			server.seedItem(kind, part);
		}
		return id;
	}
}
