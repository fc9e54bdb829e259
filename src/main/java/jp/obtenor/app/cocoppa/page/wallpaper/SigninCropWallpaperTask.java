/*
 * Defers the crop action until sign-in: running it calls signinThenCrop, which shows the
 * wallpaper-download sign-in dialog and passes the wrapped task, a CropWallpaperTask in this
 * package, along with it.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

final /*package*/ class SigninCropWallpaperTask implements Runnable {
    private final WallpaperDetailFragment fragment;
    private final Runnable runnable;

    private SigninCropWallpaperTask(WallpaperDetailFragment fragment, Runnable runnable) {
        this.fragment = fragment;
        this.runnable = runnable;
    }

    public static Runnable create(WallpaperDetailFragment fragment, Runnable task) {
        return new SigninCropWallpaperTask(fragment, task);
    }

    @Override
    public void run() {
        fragment.signinThenCrop(runnable);
    }
}
