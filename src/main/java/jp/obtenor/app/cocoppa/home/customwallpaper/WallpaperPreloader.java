/*
 * Decodes every stored wallpaper file into the image loader's memory cache ahead of time, and
 * evicts such entries on request. run() does this only when both the multi-wallpaper and scrolling
 * settings are on. It reads paths from the same wallpaper string set the pager uses and loads each
 * existing file synchronously, so a call blocks until all of them are decoded. clearMemoryCache,
 * which CustomWallpaperPager calls before collecting new paths, removes entries keyed by the same
 * file-URI form.
 */
package jp.obtenor.app.cocoppa.home.customwallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.Collection;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings;

//----------------------------------------------------------------------------
//Pre-loads all wallpapers [Custom / Multi] into the image loader cache.
//----------------------------------------------------------------------------

public class WallpaperPreloader implements Runnable {

	static final String TAG = WallpaperPreloader.class.getSimpleName();
	
	/**
	 * Shared with clearMemoryCache and fetched on first use by either.
	 */
	static ImageLoader imageLoader = null;
	
	/**
	 * Memory-only caching with no size or scale settings, so the cached bitmaps come from the
	 * loader's default decoding.
	 */
	static DisplayImageOptions preloadOptions = null;
	
	public WallpaperPreloader() {
		
	}
	
	@Override
	public void run() {

		try {
			
			MyApplication app = MyApplication.getInstance();

			boolean multimode = Settings.HomeScreenSettings.isWallpaperMultiMode(app);
			boolean scrollMode = Settings.HomeScreenSettings.isWallpaperScrolling(app);
					
			if (multimode && scrollMode) {

				Log.d(TAG, "Pre-Loading wallpapers");
				
				if (imageLoader == null) {
					imageLoader = ImageLoader.getInstance();
				}
									
				if (preloadOptions == null) {
					preloadOptions = new DisplayImageOptions.Builder()
			        .cacheInMemory(true)
			        .cacheOnDisc(false)
			        .build(); 
				}
									
				Collection<String> wallpaperPaths = getWallpaperPaths(app);
				
				if (wallpaperPaths != null) {
					
					for (String wp : wallpaperPaths) {
						
						if (new File(wp).exists()) {
					
							Uri fileUri = Uri.fromFile(new File(wp));
							Log.d(TAG, "Wallpaper Uri : " + fileUri.toString());
							
							// Blocks until the file is decoded; the returned bitmap is discarded
							// because only the cached copy is wanted.
							imageLoader.loadImageSync(fileUri.toString(), preloadOptions);
						}
					} 
					
				} else {
					Log.d(TAG, "No wallpapers to preload");
				}
				
			} else {
				Log.d(TAG, "No need to preload wallpapers");
			}

		} catch (Exception e) {

			// Any exception is printed and ends the preload, skipping the remaining files.
			e.printStackTrace();
		}
	}
	
	//========================================================================
	// Get wallpaper paths from the theme settings
	//========================================================================
	
	public static Collection<String> getWallpaperPaths(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				ThemerPrefs.getPrefsName(),
				Context.MODE_MULTI_PROCESS);

		// Null when the key has never been stored.
		Collection<String> wallpapers = prefs.getStringSet("wallpaper", null);

		return wallpapers;
	}

	//========================================================================
	// Remove the wallpapers from the image loader memory cache.
	//========================================================================

	public static void clearMemoryCache(Collection<String> imgPathList) {
		
		// Null or empty input does nothing.
		if (imgPathList != null && imgPathList.size() != 0) {
		
			if (imageLoader == null) {
				imageLoader = ImageLoader.getInstance();
			}
			
			imageLoader.getMemoryCache();
			for (String item : imgPathList) {
				
				if (item != null) {
					MemoryCacheUtils.removeFromCache(
							Uri.fromFile(new File(item)).toString(),
							ImageLoader.getInstance().getMemoryCache());
				}
			}
		}
	}

}
