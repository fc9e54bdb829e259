/*
 * Calls the fragment's retryLoad when run, so a retry can be handed as a Runnable to whatever code
 * schedules it.
 */
package jp.obtenor.app.cocoppa.page.user;

final class MyPageRetryLoadRunnable implements Runnable {
    private final MyPageFragment fragment;

    private MyPageRetryLoadRunnable(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MyPageFragment fragment) {
        return new MyPageRetryLoadRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.retryLoad();
    }
}
