/*
 * Exercises the shake and recommended-icon features against the launcher's favourites table.
 * Before each test, the sample provider is registered under ISAIUtil.AUTHORITY and two home icons
 * are inserted, Mail and Maps, and Mail's row id is kept. Applying a set or an icon shows on that
 * row as iconType "1" with an icon blob, together with a reload broadcast; clearing shows as
 * iconType "0". The services are run by calling onHandleIntent directly, so their work is done by
 * the next line.
 */
package jp.obtenor.app.cocoppa.tahiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;

import java.io.File;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.store.StoreTestSupport;
import jp.obtenor.app.cocoppa.store.info.StoreInfoActivity;
import jp.obtenor.app.cocoppa.tahiti.util.ContentProviderSample;
import jp.obtenor.app.cocoppa.tahiti.util.ISAIUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shake and recommended icons on the partner home launcher: sets downloaded from the API, applied
 * to the launcher's favourites and cleared again, and one icon replaced by a recommended one. The
 * launcher's favourites provider is the app's own sample provider (its schema ships in assets),
 * registered under the launcher's authority as the device would have it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest extends StoreTestSupport {

	private Application app;
	/**
	 * This is the row id of the Mail icon, the row the tests check.
	 */
	private long mailApp;

	@Before
	public void launcher() {
		app = RuntimeEnvironment.getApplication();
		ProviderInfo info = new ProviderInfo();
		info.authority = ISAIUtil.AUTHORITY;
		// Creating the provider with this info registers it under the launcher's authority, so the
		// favourites URIs resolve to it.
		Robolectric.buildContentProvider(ContentProviderSample.class).create(info);
		mailApp = homeIcon("Mail", "com.example.mail", 0);
		homeIcon("Maps", "com.example.maps", 1);
	}

	@Test
	public void aShakeShowsTheDownloadedSetsAndAppliesThePickedOne() throws Exception {
		homescreen();
		// Downloads the set of the homescreen seeded just before, and its files go in a directory
		// named after a homescreen id.
		Robolectric.buildIntentService(GetImageService.class).create().get().onHandleIntent(new Intent());
		long hsId = ISAIUtil.getRandomHsId();
		assertTrue(new File(ISAIUtil.ISAI_DIR_PATH + hsId, "cocoppawp.png").exists());
		assertTrue(new File(ISAIUtil.ISAI_DIR_PATH + hsId, "icon1.png").exists());

		// with the preview on (the first setting), a shake opens the preview of the sets
		Robolectric.buildIntentService(ShakeService.class).create().get().onHandleIntent(new Intent());
		Intent preview = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ShakeActivity.class.getName(), preview.getComponent().getClassName());
		// The permission is granted before the activity is built; the test of OK while the
		// permission is still being asked covers the other case.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class, preview).setup().get();
		assertEquals(1, ((ViewPager) shake.findViewById(R.id.shake_viewPager)).getAdapter().getCount());
		click(shake.getWindow().getDecorView(), R.id.shake_ok_button);
		assertTrue(shake.isFinishing());
		// The application of the set is waited for rather than assumed: Mail's iconType must turn
		// "1" and the reload broadcast must have been sent.
		waitFor("the set on the home screen", () -> "1".equals(iconType(mailApp)) && reloadAsked());
		assertNotNull(icon(mailApp));
		// the wallpaper as tall as the device asks for
		assertEquals(1920, Shadows.shadowOf(android.app.WallpaperManager.getInstance(app)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM).getHeight());

		// the launcher asks for its icons back
		Robolectric.buildIntentService(ClearIconService.class).create().get().onHandleIntent(new Intent());
		// Clearing returns Mail to iconType "0" and removes its stored icon picture.
		assertEquals("0", iconType(mailApp));
		assertNull(icon(mailApp));
	}

	@Test
	public void withThePreviewOffAShakeAppliesASetAtOnceAndTheSettingsClearIt() throws Exception {
		homescreen();
		Robolectric.buildIntentService(GetImageService.class).create().get().onHandleIntent(new Intent());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((RadioButton) setting.findViewById(R.id.next_radio)).setChecked(true);
		assertFalse(ISAIUtil.getIsPreview());

		Robolectric.buildIntentService(ShakeService.class).create().get().onHandleIntent(new Intent());
		// The set is applied at once, with no preview activity before Mail's iconType turns "1".
		assertEquals("1", iconType(mailApp));
		assertTrue(reloadAsked());

		StoreInfoActivity host = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
		host.nextFragment(new TahitiSettingFragment());
		ShadowLooper.idleMainLooper();
		View settings = host.getSupportFragmentManager().findFragmentById(jp.obtenor.app.ccplcommon.R.id.root).getView();
		// The settings fragment shows the shake section and reflects the preview-off choice made
		// above.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tahiti_isai_layout).getVisibility());
		assertTrue(((RadioButton) settings.findViewById(R.id.tahiti_preview_off)).isChecked());
		click(settings, R.id.tahiti_isai_clear_button);
		assertEquals("0", iconType(mailApp));
	}

	@Test
	public void aNewSetKeepsTheSetDownloadedBefore() throws Exception {
		long first = homescreen();
		Robolectric.buildIntentService(GetImageService.class).create().get().onHandleIntent(new Intent());
		// A second homescreen, seeded and downloaded after the first, must leave the first set's
		// files in place.
		long second = homescreen();
		Robolectric.buildIntentService(GetImageService.class).create().get().onHandleIntent(new Intent());
		assertTrue(new File(ISAIUtil.ISAI_DIR_PATH + second, "cocoppawp.png").exists());
		assertTrue(new File(ISAIUtil.ISAI_DIR_PATH + first, "cocoppawp.png").exists());
	}

	@Test
	public void okWhileTheStoragePermissionIsAskedClosesTheScreen() throws Exception {
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		click(shake.getWindow().getDecorView(), R.id.shake_ok_button);
		assertTrue(shake.isFinishing());
	}

	@Test
	public void aRecommendedIconReplacesTheLauncherIcon() throws Exception {
		JsonObject icon = new JsonObject();
		icon.addProperty("name", "Star");
		icon.addProperty("user_id", signIn("painter"));
		icon.addProperty("image", image("star.png", Color.MAGENTA));
		// Star is the only icon seeded, so it is the first row of the ranking.
		server.seedItem("icon", icon);

		RecommendIconActivity screen = Robolectric.buildActivity(RecommendIconActivity.class,
				new Intent().putExtra("launcher_icon_id", mailApp)).setup().get();
		ListView grid = (ListView) screen.findViewById(R.id.isai_grid);
		waitFor("the ranking", () -> grid.getAdapter().getCount() > grid.getFooterViewsCount());
		View row = grid.getAdapter().getView(0, null, grid);
		// Tapping the first row's picture applies Star to Mail and closes the screen.
		row.findViewById(R.id.scaleView).performClick();

		assertTrue(screen.isFinishing());
		assertEquals("1", iconType(mailApp));
		assertNotNull(icon(mailApp));
		assertTrue(reloadAsked());
	}

	/** An app on the launcher's home screen. */
	private long homeIcon(String title, String pkg, int cellX) {
		ContentValues row = new ContentValues();
		row.put("title", title);
		row.put("intent", "#Intent;component=" + pkg + "/.Main;end");
		row.put("packageName", pkg);
		row.put("container", -100);
		row.put("screen", 0);
		row.put("cellX", cellX);
		row.put("cellY", 0);
		row.put("itemType", 0);
		row.put("iconType", 0);
		app.getContentResolver().insert(ISAIUtil.CONTENT_URI_FAVORITES_NONOTIFY, row);
		try (Cursor c = app.getContentResolver().query(ISAIUtil.CONTENT_URI_FAVORITES_NONOTIFY, null, "title = ?",
				new String[] {title}, null)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	/** An open homescreen with a wallpaper and two icons, as a member would post it. */
	private long homescreen() throws Exception {
		long owner = signIn("maker");
		JsonObject wp = new JsonObject();
		wp.addProperty("name", "Sea");
		wp.addProperty("user_id", owner);
		wp.addProperty("image", image("sea.png", Color.BLUE));
		long wpId = server.seedItem("wp", wp);
		StringBuilder icons = new StringBuilder();
		for (int i = 0; i < 2; i++) {
			JsonObject icon = new JsonObject();
			icon.addProperty("name", "Shell " + i);
			icon.addProperty("user_id", owner);
			icon.addProperty("image", image("shell" + i + ".png", Color.WHITE));
			icons.append(i == 0 ? "" : ",").append(server.seedItem("icon", icon));
		}
		JsonObject hs = new JsonObject();
		hs.addProperty("name", "Seaside");
		hs.addProperty("user_id", owner);
		hs.addProperty("wp_id", wpId);
		hs.addProperty("icon_ids", icons.toString());
		return server.seedItem("hs", hs);
	}

	/**
	 * Reads the iconType of the row with the given id as a string, and expects that row to exist.
	 */
	private String iconType(long id) {
		try (Cursor c = app.getContentResolver().query(ISAIUtil.CONTENT_URI_FAVORITES_NONOTIFY, null, "_id = " + id, null, null)) {
			c.moveToFirst();
			return c.getString(c.getColumnIndex("iconType"));
		}
	}

	private byte[] icon(long id) {
		try (Cursor c = app.getContentResolver().query(ISAIUtil.CONTENT_URI_FAVORITES_NONOTIFY, null, "_id = " + id, null, null)) {
			c.moveToFirst();
			return c.getBlob(c.getColumnIndex("icon"));
		}
	}

	/**
	 * Returns true if any broadcast sent during the test carries the launcher's reload action, so
	 * one sent earlier in the same test also counts.
	 */
	private boolean reloadAsked() {
		for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
			if ("com.lge.launcher2.FORCERELOAD_HOME".equals(sent.getAction())) {
				return true;
			}
		}
		return false;
	}
}
