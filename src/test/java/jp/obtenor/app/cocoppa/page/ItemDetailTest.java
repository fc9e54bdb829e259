/*
 * Robolectric tests that drive the detail pages of icons, wallpapers and homescreens against the
 * API that the test base class starts. Each test posts items while one member is signed in, then
 * signs in a second member, so the likes and settings come from someone other than the poster.
 * Pages are shown with show(), tapped with click(), and each effect is checked twice: on screen,
 * and on the server through likes(), which reads the count back through ApiClient2. Screens that a
 * page starts are caught with nextStarted() and, where the test follows them further, built with
 * Robolectric from that same intent.
 */
package jp.obtenor.app.cocoppa.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.extra.share.ShareOptionsFragment;
import jp.obtenor.app.cocoppa.home.themestore.ApplyCocoPPaThemeActivity;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.page.expand.ImageExpansionActivity;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.CropWallpaperActivity;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.shortcut.SetIconActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: an item's page: open it, like it, set it, report it, share it. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest extends PagesTestSupport {

	@Test
	public void iconIsOpenedLikedSetReportedAndShared() throws Exception {
		// A posted icon passes review (status 2): only those are enlarged and shared.
		signIn("painter");
		// The icon is posted while "painter" is signed in, so it belongs to that member; the
		// signIn just after switches the session before the page opens.
		long icon = postIcon("Blue");
		signIn("viewer");
		final BaseActivity activity = show(IconDetailFragment.openItemPage(icon));
		// The page fills in after it loads, so the test waits for the poster's name in
		// R.id.user_name_view; R.id.userName_textView holds the item's own name.
		waitFor("the icon's page", () -> "painter".equals(text(activity, R.id.user_name_view)));
		assertEquals("Blue", text(activity, R.id.userName_textView));

		click(activity.findViewById(android.R.id.content), R.id.like_button);
		// The condition also needs the button enabled again, so the next tap lands on a settled
		// page rather than one still handling the first like.
		waitFor("the like to count", () -> likes("icon", icon) == 1 && activity.findViewById(R.id.like_button).isEnabled());
		click(activity.findViewById(android.R.id.content), R.id.like_button);
		// A second tap on the same button takes the like back, so the count goes from 1 to 0.
		waitFor("the like to be taken back", () -> likes("icon", icon) == 0 && activity.findViewById(R.id.like_button).isEnabled());

		// The icon enlarged (page/expand), liked there too.
		click(activity.findViewById(android.R.id.content), R.id.item_image_view);
		// Tapping the image starts a separate activity; its intent is built into a real
		// ImageExpansionActivity so the like control there can be tapped too.
		Intent enlarge = nextStarted(activity);
		final ImageExpansionActivity expansion = Robolectric.buildActivity(ImageExpansionActivity.class, enlarge).setup().get();
		assertNotNull(expansion.findViewById(R.id.surface_layout));
		expansion.findViewById(R.id.like_txt).performClick();
		waitFor("the like from the enlarged icon", () -> likes("icon", icon) == 1 && expansion.findViewById(R.id.like_txt).isEnabled());
		expansion.findViewById(R.id.like_txt).performClick();
		// No enabled check here, because no further tap on the enlarged view follows.
		waitFor("the like to be taken back again", () -> likes("icon", icon) == 0);

		click(activity.findViewById(android.R.id.content), R.id.set_button);
		Intent set = nextStarted(activity);
		assertEquals(SetIconActivity.class.getName(), set.getComponent().getClassName());
		// The default of -1 cannot equal a posted id, so a missing "key_icon_id" extra fails the
		// assertion.
		assertEquals(icon, set.getLongExtra("key_icon_id", -1));

		click(activity.findViewById(android.R.id.content), R.id.others_button);
		// getLatestDialog returns the dialog shown most recently, which is the one the others
		// button just opened.
		Dialog report = ShadowDialog.getLatestDialog();
		assertNotNull(report);
		assertEquals(activity.getString(R.string.label_alert), ((TextView) report.findViewById(R.id.title)).getText().toString());
		report.dismiss();

		// The page's menu shares it.
		Menu menu = new RoboMenu(activity);
		// The options menu is built on a RoboMenu by calling onCreatePanelMenu directly, and the
		// item with id 1 is then selected as if it were tapped.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(1));
		// The share page takes the place of the item page under the "container" tag.
		waitFor("the share page", () -> activity.getSupportFragmentManager().findFragmentByTag("container") instanceof ShareOptionsFragment);
	}

	@Test
	public void wallpaperIsOpenedLikedAndSet() throws Exception {
		signIn("painter");
		// Without a size, postWallpaper uploads a 90 x 160 picture.
		long wallpaper = postWallpaper("Sky");
		signIn("viewer");
		// The device's home app is another launcher, so the wallpaper is cropped and set here.
		otherHomeApp();
		final BaseActivity activity = show(WallpaperDetailFragment.openItemPage(wallpaper));
		waitFor("the wallpaper's page", () -> "Sky".equals(text(activity, R.id.userName_textView)));

		click(activity.findViewById(android.R.id.content), R.id.like_button);
		waitFor("the like to count", () -> likes("wp", wallpaper) == 1 && activity.findViewById(R.id.like_button).isEnabled());

		click(activity.findViewById(android.R.id.content), R.id.set_button);
		// The set button opens a dialog of choices; the first one is taken, and with otherHomeApp
		// in place it leads to the crop screen that the assertions below check.
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		Shadows.shadowOf(choices).performItemClick(0);
		Intent crop = nextStarted(activity);
		assertEquals(CropWallpaperActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(wallpaper, crop.getLongExtra("id", -1));
		// The picture's URL must point at the test server's base URL, so the cropper loads the
		// image from that server.
		assertTrue(crop.getStringExtra("url").startsWith(server.baseUrl()));

		final CropWallpaperActivity cropper = Robolectric.buildActivity(CropWallpaperActivity.class, crop).setup().get();
		// The tap sits inside the condition, so it is repeated each time the condition is checked
		// again, until the cropper is finishing.
		waitFor("the wallpaper to be set", () -> {
			cropper.findViewById(R.id.set_button).performClick();
			return cropper.isFinishing();
		});
		assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(cropper).getResultCode());
		// The wallpaper manager's shadow keeps the bitmap that was set for FLAG_SYSTEM; a non-null
		// bitmap shows that the crop reached the system wallpaper.
		assertNotNull(Shadows.shadowOf(WallpaperManager.getInstance(cropper)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	/** A landscape wallpaper, drawn stretched in the square crop view, is cropped and set too. */
	@Test
	public void landscapeWallpaperIsSet() throws Exception {
		signIn("painter");
		// 160 x 90 is wider than it is tall, the reverse of the default 90 x 160.
		long wallpaper = postWallpaper("Dune", 160, 90);
		signIn("viewer");
		otherHomeApp();
		final BaseActivity activity = show(WallpaperDetailFragment.openItemPage(wallpaper));
		waitFor("the wallpaper's page", () -> "Dune".equals(text(activity, R.id.userName_textView)));
		click(activity.findViewById(android.R.id.content), R.id.set_button);
		Shadows.shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(0);
		final CropWallpaperActivity cropper = Robolectric.buildActivity(CropWallpaperActivity.class, nextStarted(activity)).setup().get();
		waitFor("the wallpaper to be set", () -> {
			cropper.findViewById(R.id.set_button).performClick();
			return cropper.isFinishing();
		});
	}

	@Test
	public void homescreenIsOpenedLikedAndSet() throws Exception {
		signIn("painter");
		long icon = postIcon("Blue");
		long wallpaper = postWallpaper("Sky");
		// The homescreen names the icon and the wallpaper posted just before it, both by id.
		long homescreen = postHomescreen("Calm", icon, wallpaper);
		signIn("viewer");
		final BaseActivity activity = show(HsDetailFragment.openItemPage(homescreen));
		waitFor("the homescreen's page", () -> "painter".equals(text(activity, R.id.user_name_view)));

		click(activity.findViewById(android.R.id.content), R.id.like_button);
		waitFor("the like to count", () -> likes("hs", homescreen) == 1 && activity.findViewById(R.id.like_button).isEnabled());

		click(activity.findViewById(android.R.id.content), R.id.set_button);
		// The app's own theme applier takes the homescreen (its icons and wallpaper) as JSON.
		Intent set = nextStarted(activity);
		assertEquals(ApplyCocoPPaThemeActivity.class.getName(), set.getComponent().getClassName());
		// The theme JSON must contain the wallpaper's id as a decimal string.
		assertTrue(set.getStringExtra("key_cocoppa_theme_json").contains(String.valueOf(wallpaper)));
	}

	/** A phone-sized wallpaper and eight icons liked: the homescreen guide shows the icons' tiles. */
	@Test
	public void eightLikedIconsAndAWallpaperShowTheHomescreenGuide() throws Exception {
		signIn("painter");
		// 640 x 1136 is the size used here for a phone-sized wallpaper.
		long wallpaper = postWallpaper("Night", 640, 1136);
		long[] icons = new long[8];
		// Eight icons, each with its own name and picture file.
		for (int i = 0; i < icons.length; i++) icons[i] = postIcon("Icon" + i);
		signIn("viewer");
		final BaseActivity page = show(WallpaperDetailFragment.openItemPage(wallpaper));
		waitFor("the wallpaper's page", () -> "Night".equals(text(page, R.id.userName_textView)));
		click(page.findViewById(android.R.id.content), R.id.like_button);
		waitFor("the like to count", () -> likes("wp", wallpaper) == 1 && page.findViewById(R.id.like_button).isEnabled());
		for (long icon : icons) {
			// Each icon page is shown in a new host activity, and its like is counted on the
			// server before the next icon is opened.
			final BaseActivity iconPage = show(IconDetailFragment.openItemPage(icon));
			waitFor("the icon's page", () -> "painter".equals(text(iconPage, R.id.user_name_view)));
			click(iconPage.findViewById(android.R.id.content), R.id.like_button);
			waitFor("the like to count", () -> likes("icon", icon) == 1 && iconPage.findViewById(R.id.like_button).isEnabled());
		}
		// Single-element arrays let the lambda below store the dialog and grid it finds, since a
		// lambda can only capture effectively final locals.
		final Dialog[] guide = new Dialog[1];
		final GridView[] tiles = new GridView[1];
		// The guide lays its tiles out as the screen draws its next frame.
		waitFor("the guide's tiles", () -> {
			// Each check advances the main looper by 200 ms, so callbacks posted for the next
			// frame get to run.
			ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
			return (guide[0] = ShadowDialog.getLatestDialog()) != null
					&& (tiles[0] = (GridView) guide[0].findViewById(R.id.grid)) != null && tiles[0].isLaidOut();
		});
		assertTrue(guide[0].isShowing());
		// One tile for each of the eight liked icons.
		assertEquals(8, tiles[0].getAdapter().getCount());
	}

	/**
	 * Makes another app the answer to a home-screen query: a package is installed and a
	 * ResolveInfo for ACTION_MAIN with CATEGORY_HOME points at an activity in that package.
	 */
	public static void otherHomeApp() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.name = "com.example.home.Home";
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		PackageInfo installed = new PackageInfo();
		installed.packageName = home.activityInfo.packageName;
		// The package is installed before the ResolveInfo is added, so the resolved activity
		// belongs to an app the package manager knows.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, home);
	}

	static String text(BaseActivity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		// Returns null while the view is not there yet, so the waiting conditions just see a
		// mismatch ("painter".equals(null) is false) instead of throwing.
		return view == null ? null : view.getText().toString();
	}

	/** The like count that the API gives for the item. */
	static int likes(String kind, long id) throws Exception {
		// "icon" and "wp" pick their own detail calls; any other kind, such as "hs", reads a
		// homescreen. The numeric arguments are passed as they stand.
		String json = "icon".equals(kind) ? ApiClient2.getIconDetail(id, 5, 5, 4)
				: "wp".equals(kind) ? ApiClient2.getWpDetail(id, 4) : ApiClient2.getHsDetail(id, 0, 4);
		// The like count is the "goods" field of the response's "result" object.
		return new JSONObject(json).getJSONObject("result").getInt("goods");
	}

	static Intent nextStarted(BaseActivity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call to nextStarted
		// consumes one started screen, and two calls in a row need two starts.
		waitFor("a screen to start", () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
