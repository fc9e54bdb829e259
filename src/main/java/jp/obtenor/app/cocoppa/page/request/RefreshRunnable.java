/*
 * Calls RequestMaterialActivity.retryLoad when run, so a reload can be scheduled anywhere a plain
 * Runnable is accepted.
 */
package jp.obtenor.app.cocoppa.page.request;

final class RefreshRunnable implements Runnable {
    private final RequestMaterialActivity activity;

    private RefreshRunnable(RequestMaterialActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(RequestMaterialActivity activity) {
        return new RefreshRunnable(activity);
    }

    @Override
    public void run() {
        this.activity.retryLoad();
    }
}
