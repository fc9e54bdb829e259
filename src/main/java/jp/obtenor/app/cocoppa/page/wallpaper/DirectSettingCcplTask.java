/*
 * Adapts a WallpaperDetailFragment to Runnable for the settings menu; running it calls
 * setWallpaperWithCcplSetting, which starts the separately installed ccpl setting activity with
 * the image URL under request code 1990.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

final /*package*/ class DirectSettingCcplTask implements Runnable {

    private final WallpaperDetailFragment fragment;

    private DirectSettingCcplTask(WallpaperDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(WallpaperDetailFragment fragment) {
        return new DirectSettingCcplTask(fragment);
    }

    @Override
    public void run() {
        fragment.setWallpaperWithCcplSetting();
    }
}
