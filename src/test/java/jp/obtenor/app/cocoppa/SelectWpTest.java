package jp.obtenor.app.cocoppa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.etsy.android.grid.StaggeredGridView;

import java.io.File;
import java.util.List;

import jp.obtenor.app.cocoppa.intent.SelectWpActivity;
import jp.obtenor.app.cocoppa.page.wallpaper.CropWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Picking a wallpaper for another app: the list comes from the API and the chosen picture is saved for the caller. */
@RunWith(RobolectricTestRunner.class)
public class SelectWpTest extends CoreTestSupport {

	/** Wallpapers in the grid (its header row aside; the loading footer goes once all are in). */
	private static int listed(SelectWpActivity screen) {
		StaggeredGridView grid = (StaggeredGridView) screen.findViewById(R.id.list);
		return grid.getAdapter().getCount() - grid.getHeaderViewsCount() - grid.getFooterViewsCount();
	}

	@Test
	public void pickedWallpaperIsSavedForTheCaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long owner = signIn("painter");
		long sea = item("wp", owner, "Sea");
		item("wp", owner, "Forest");
		final SelectWpActivity pick = Robolectric.buildActivity(SelectWpActivity.class,
				new Intent(Intent.ACTION_PICK).setType("image/*")).setup().get();
		waitFor("the wallpaper list", () -> listed(pick) == 2);

		pick.onClickItem("wp", sea, "", 0);
		waitFor("the saved picture", () -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		List<String> saved = new java.util.ArrayList<String>(ShadowMediaScannerConnection.getSavedPaths());
		File file = new File(saved.get(0));
		assertTrue(file.getPath(), file.getPath().endsWith("wp.jpg"));
		assertEquals(8, BitmapFactory.decodeFile(file.getPath()).getWidth());
	}

	@Test
	public void openedWithoutPickGoesToCrop() throws Exception {
		long owner = signIn("painter2");
		long sea = item("wp", owner, "Sea");
		final SelectWpActivity open = Robolectric.buildActivity(SelectWpActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		waitFor("the wallpaper list", () -> listed(open) == 1);
		open.onClickItem("wp", sea, "", 0);
		Intent crop = Shadows.shadowOf(open).getNextStartedActivity();
		assertEquals(CropWallpaperActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(sea, crop.getIntExtra("id", -1));
		assertEquals(1136, crop.getIntExtra("_args_height_", -1));
		assertTrue(crop.getStringExtra("url").contains("Sea"));
		assertTrue(open.isFinishing());
	}
}
