/*
 * Adapts a WallpaperDetailFragment to Runnable for the settings menu; running it calls
 * openLikeList, which saves the wallpaper image locally through ImageLoadTask and shows a
 * confirmation once saved.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

final /*package*/ class DownloadWallpaperTask implements Runnable {

    private final WallpaperDetailFragment fragment;

    private DownloadWallpaperTask(WallpaperDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(WallpaperDetailFragment fragment) {
        return new DownloadWallpaperTask(fragment);
    }

    @Override
    public void run() {
        fragment.openLikeList();
    }
}
