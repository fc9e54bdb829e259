package jp.obtenor.app.cocoppa.page.user;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Defers onRefreshFailed until this Runnable is run. The thread is chosen by whoever runs it.
 */
final class MyPageRefreshFailedRunnable implements Runnable {
    private final MyPageFragment fragment;

    private MyPageRefreshFailedRunnable(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MyPageFragment fragment) {
        return new MyPageRefreshFailedRunnable(fragment);
    }

    @Override
	@LambdaForm$Hidden
    public void run() {
        fragment.onRefreshFailed();
    }
}
