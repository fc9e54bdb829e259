package jp.obtenor.app.cocoppa.page.user;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Defers foldRequestArea until the holder of this Runnable runs it, on whatever thread that is.
 */
final class MyPageFirstRunnable implements Runnable {
    private final MyPageFragment fragment;

    private MyPageFirstRunnable(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MyPageFragment fragment) {
        return new MyPageFirstRunnable(fragment);
    }

    @Override
	@LambdaForm$Hidden
    public void run() {
        fragment.foldRequestArea();
    }
}
