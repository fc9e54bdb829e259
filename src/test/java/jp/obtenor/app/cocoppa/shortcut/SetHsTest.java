package jp.obtenor.app.cocoppa.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonObject;

import java.util.concurrent.ThreadPoolExecutor;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.page.ItemDetailTest;
import jp.obtenor.app.cocoppa.page.wallpaper.CropWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Setting a homescreen: its wallpaper, and its icons as shortcuts to the apps picked for them. */
@RunWith(RobolectricTestRunner.class)
public class SetHsTest extends ShortcutTestSupport {

	@Test
	public void aHomescreensWallpaperAndIconsAreSet() throws Exception {
		long hs = homescreen();
		signIn("visitor");
		installApp("Notes", "com.example.notes", "com.example.notes.Main");
		// the device's home app is another launcher, so the wallpaper is cropped and set here
		ItemDetailTest.otherHomeApp();
		SetHsActivity screen = Robolectric.buildActivity(SetHsActivity.class, new Intent().putExtra("key_hs_id", hs)).setup().get();
		Fragment apply = screen.getSupportFragmentManager().findFragmentByTag("container");
		ListView list = (ListView) apply.getView().findViewById(R.id.list);
		waitFor("the icons", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

		// the wallpaper is offered first: setting it opens the crop screen
		DialogFragment wallpaper = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
		click(wallpaper.getDialog().getWindow().getDecorView(), R.id.dialog_edit);
		ShadowActivity.IntentForResult setter = Shadows.shadowOf(screen).getNextStartedActivityForResult();
		assertNotNull(setter);
		assertTrue(setter.intent.toUri(0).contains("wp-"));
		// the crop screen's second choice (the wallpaper manager's shape) sets it
		CropWallpaperActivity crop = Robolectric.buildActivity(CropWallpaperActivity.class, setter.intent).setup().get();
		click(crop.getWindow().getDecorView(), R.id.crop_area1);
		waitFor("the wallpaper to be set", () -> {
			crop.findViewById(R.id.set_button).performClick();
			return crop.isFinishing();
		});
		assertNotNull(Shadows.shadowOf(WallpaperManager.getInstance(crop)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		// the first icon is given an app
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.layout_top).performClick();
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SetIconActivity.class.getName(), pick.intent.getComponent().getClassName());
		ActivityController<SetIconActivity> pickerScreen = Robolectric.buildActivity(SetIconActivity.class, pick.intent).setup();
		SetIconActivity picker = pickerScreen.get();
		StaggeredGridView apps = (StaggeredGridView) picker.getSupportFragmentManager().findFragmentByTag("container").getView().findViewById(R.id.grid_view);
		waitFor("the apps", () -> apps.getAdapter().getCount() > apps.getHeaderViewsCount() + apps.getFooterViewsCount());
		pickApp(apps, "Notes");
		click(picker.getSupportFragmentManager().findFragmentByTag("container").getView(), R.id.button_create_shortcut);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
		Shadows.shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
		pickerScreen.pause().stop().destroy(); // the finished picker closes, as on a device

		// only one of the two icons has an app: the screen asks, then sets that one
		click(apply.getView(), R.id.btn_homescreen_apply);
		DialogFragment ask = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
		click(ask.getDialog().getWindow().getDecorView(), R.id.btn_ack);
		waitFor("the shortcut", () -> requestedShortcut(screen) != null);
		// once the icon downloads are answered, the screen's own notice is still the last dialog (no error)
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("the downloads answered", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
		ShadowLooper.idleMainLooper();
		assertEquals(((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog(), ShadowDialog.getLatestDialog());
	}

	/** An open homescreen with a wallpaper and two icons, posted by another member. */
	private long homescreen() throws Exception {
		long owner = signIn("maker");
		JsonObject wp = new JsonObject();
		wp.addProperty("name", "Sea");
		wp.addProperty("user_id", owner);
		wp.addProperty("image", image("wp-sea.png", Color.BLUE));
		wp.addProperty("img_width", 8);
		wp.addProperty("img_height", 8);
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
}
