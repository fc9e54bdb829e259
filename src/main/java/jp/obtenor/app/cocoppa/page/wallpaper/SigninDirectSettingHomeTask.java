/*
 * Defers the home setting action until sign-in: running it calls signinThenHomeSetting, which
 * shows the wallpaper-download sign-in dialog and passes the wrapped task, a DirectSettingHomeTask
 * in this package, along with it.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

final /*package*/ class SigninDirectSettingHomeTask implements Runnable {

    private final WallpaperDetailFragment fragment;
    private final Runnable runnable;

    private SigninDirectSettingHomeTask(WallpaperDetailFragment fragment, Runnable runnable) {
        this.fragment = fragment;
        this.runnable = runnable;
    }

    public static Runnable create(WallpaperDetailFragment fragment, Runnable task) {
        return new SigninDirectSettingHomeTask(fragment, task);
    }

    @Override
    public void run() {
        fragment.signinThenHomeSetting(runnable);
    }
}
