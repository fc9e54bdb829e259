package jp.obtenor.app.cocoppa.page.user;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Defers retryLoad until run. The thread is chosen by whoever runs it.
 */
final class MyPageThirdRunnable implements Runnable {
    private final MyPageFragment fragment;

    private MyPageThirdRunnable(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MyPageFragment fragment) {
        return new MyPageThirdRunnable(fragment);
    }

    @Override
	@LambdaForm$Hidden
    public void run() {
        fragment.retryLoad();
    }
}
