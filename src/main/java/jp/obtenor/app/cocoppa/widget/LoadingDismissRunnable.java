/*
 * Wraps a LoadingDialog so that running the returned Runnable calls its dismissImmediately; the
 * private constructor leaves create as the only way to build one.
 */
package jp.obtenor.app.cocoppa.widget;

/**
 * {@link LoadingDialog#dismissImmediately()}を呼び出す{@link Runnable}を表すクラス。
 */
final class LoadingDismissRunnable implements Runnable {
    private final LoadingDialog dialog;

    private LoadingDismissRunnable(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * {@link Runnable}を生成して返す。
     *
     * @param dialog ダイアログ
     * @return {@code Runnable}
     */
    public static Runnable create(LoadingDialog dialog) {
        return new LoadingDismissRunnable(dialog);
    }

    @Override
    public void run() {
        dialog.dismissImmediately();
    }
}
