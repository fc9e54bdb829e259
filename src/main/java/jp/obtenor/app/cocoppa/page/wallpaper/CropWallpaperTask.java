/*
 * Adapts a WallpaperDetailFragment to Runnable so the settings menu can store it as an action;
 * running it calls cropWallpaper, which opens CropWallpaperActivity for this wallpaper under
 * request code 1990.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

final /*package*/ class CropWallpaperTask implements Runnable {

    private final WallpaperDetailFragment fragment;

    private CropWallpaperTask(WallpaperDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(WallpaperDetailFragment fragment) {
        return new CropWallpaperTask(fragment);
    }

    @Override
    public void run() {
        fragment.cropWallpaper();
    }
}
