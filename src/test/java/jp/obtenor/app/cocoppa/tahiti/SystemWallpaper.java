package jp.obtenor.app.cocoppa.tahiti;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Part of the host, not of the app: the device's wallpaper manager, registered for every run in
 * robolectric.properties. Robolectric's own shadow keeps the wallpapers set; the device adds the
 * wallpaper's desired width and height, for a 1080 x 1920 px screen whose home scrolls the
 * wallpaper over two screen widths (without them the hints are 0).
 */
@Implements(WallpaperManager.class)
public class SystemWallpaper extends ShadowWallpaperManager {

	@Implementation
	protected int getDesiredMinimumWidth() {
		return 2160;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return 1920;
	}
}
