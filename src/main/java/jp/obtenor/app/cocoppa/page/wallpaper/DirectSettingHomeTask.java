/*
 * Adapts a WallpaperDetailFragment to Runnable for the settings menu; running it calls
 * openDownloadList, which starts the home DirectWallpaperSettingActivity with the image URL under
 * request code 1990.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

final /*package*/ class DirectSettingHomeTask implements Runnable {

    private final WallpaperDetailFragment fragment;

    private DirectSettingHomeTask(WallpaperDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(WallpaperDetailFragment fragment) {
        return new DirectSettingHomeTask(fragment);
    }

    @Override
    public void run() {
        fragment.openDownloadList();
    }
}
