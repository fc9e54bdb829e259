/*
 * Defers the save action until sign-in: running it calls signinThenDownload, which shows the
 * wallpaper-download sign-in dialog and passes the wrapped task, a DownloadWallpaperTask in this
 * package, along with it.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

final /*package*/ class SigninDownloadWallpaperTask implements Runnable {

    private final WallpaperDetailFragment fragment;
    private final Runnable runnable;

    private SigninDownloadWallpaperTask(WallpaperDetailFragment fragment, Runnable runnable) {
        this.fragment = fragment;
        this.runnable = runnable;
    }

    public static Runnable create(WallpaperDetailFragment fragment, Runnable task) {
        return new SigninDownloadWallpaperTask(fragment, task);
    }

    @Override
    public void run() {
        fragment.signinThenDownload(runnable);
    }
}
