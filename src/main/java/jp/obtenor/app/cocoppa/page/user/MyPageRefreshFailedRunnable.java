/*
 * Calls the fragment's onRefreshFailed when run, so that step can be handed as a Runnable to
 * whatever code schedules it.
 */
package jp.obtenor.app.cocoppa.page.user;

final class MyPageRefreshFailedRunnable implements Runnable {
    private final MyPageFragment fragment;

    private MyPageRefreshFailedRunnable(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MyPageFragment fragment) {
        return new MyPageRefreshFailedRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.onRefreshFailed();
    }
}
