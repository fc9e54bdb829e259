package jp.obtenor.app.cocoppa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import com.google.gson.JsonObject;

import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ApiServer;

/** The API stand-in started for each test that talks to the API, and the waits and taps the tests share. */
public abstract class CoreTestSupport {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("api.base", server.baseUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("api.base");
		server.stop();
	}

	/** A plain screen of the app's base activity holding the fragment container. */
	public static class Host extends BaseActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			root.setId(R.id.root);
			setContentView(root);
		}
	}

	/** Makes the device answer the intent with an app's activity under the given label. */
	public static ResolveInfo resolvesTo(Intent intent, String packageName, String activity, String label) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = activity;
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = packageName;
		app.nonLocalizedLabel = label;
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
		return app;
	}

	/** Idles the main looper until the condition holds (background work posts its results). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Whether the image view shows a picture of this colour. */
	public static boolean shows(ImageView view, int colour) {
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) == colour;
	}

	public static void click(View root, int id) {
		View view = root.findViewById(id);
		assertNotNull("view " + id, view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Signs a new member in as the log-in screen does (token and id kept in UserPrefs). */
	protected static long signIn(String name) throws Exception {
		String mail = name + "@mail.example";
		ApiClient2.createUser(name, "JP", 2, "", "cocoppa", mail, "secret1", "", "", "", "", null, "", 1, 1);
		JSONObject login = new JSONObject(ApiClient2.loginUser("cocoppa", mail, "secret1", "", "", "", ""));
		UserPrefs.setToken(login.getJSONObject("result").getString("login_token"));
		UserPrefs.setUserId(login.getJSONObject("user_data").getLong("user_id"));
		UserPrefs.setUserName(login.getJSONObject("user_data").getString("user_name"));
		return UserPrefs.getUserId();
	}

	/** An open item of a kind (icon, wp...) posted by the member, as the server keeps it. */
	protected long item(String kind, long owner, String name) {
		JsonObject fields = new JsonObject();
		fields.addProperty("name", name);
		fields.addProperty("user_id", owner);
		fields.addProperty("image", server.seedFile(name.replace(' ', '_') + ".png", png()));
		fields.addProperty("img_width", 640);
		fields.addProperty("img_height", 1136);
		return server.seedItem(kind, fields);
	}

	/** A small picture as PNG bytes. */
	protected static byte[] png() {
		return png(8, 14);
	}

	protected static byte[] png(int width, int height) {
		return png(width, height, Color.MAGENTA);
	}

	/** A picture of one colour as PNG bytes. */
	public static byte[] png(int width, int height, int colour) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The next activity that the given one starts, waiting for it. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
