/*
 * Defers the ccpl setting action until sign-in: running it calls signinThenCcplSetting, which
 * shows the wallpaper-download sign-in dialog and passes the wrapped task, a DirectSettingCcplTask
 * in this package, along with it.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

final /*package*/ class SigninDirectSettingCcplTask implements Runnable {

    private final WallpaperDetailFragment fragment;
    private final Runnable runnable;

    private SigninDirectSettingCcplTask(WallpaperDetailFragment fragment, Runnable runnable) {
        this.fragment = fragment;
        this.runnable = runnable;
    }

    public static Runnable create(WallpaperDetailFragment fragment, Runnable task) {
        return new SigninDirectSettingCcplTask(fragment, task);
    }

    @Override
    public void run() {
        fragment.signinThenCcplSetting(runnable);
    }
}
