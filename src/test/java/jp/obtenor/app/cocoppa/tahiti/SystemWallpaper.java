package jp.obtenor.app.cocoppa.tahiti;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper as these tests see it. Robolectric 4.18.1's own shadow of
 * WallpaperManager names a class of a later SDK (WallpaperDescription) and cannot load on SDK 35,
 * so this one takes its place: it keeps the last bitmap the app sets, for a 1920 px tall screen.
 */
@Implements(WallpaperManager.class)
public class SystemWallpaper {

	static Bitmap current;

	@Implementation
	protected void setBitmap(Bitmap bitmap) {
		current = bitmap;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return 1920;
	}
}
