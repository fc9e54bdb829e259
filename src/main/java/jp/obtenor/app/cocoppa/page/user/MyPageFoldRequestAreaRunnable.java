package jp.obtenor.app.cocoppa.page.user;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Defers foldRequestArea until the holder of this Runnable runs it, on whatever thread that is.
 */
final class MyPageFoldRequestAreaRunnable implements Runnable {
    private final MyPageFragment fragment;

    private MyPageFoldRequestAreaRunnable(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MyPageFragment fragment) {
        return new MyPageFoldRequestAreaRunnable(fragment);
    }

    @Override
	@LambdaForm$Hidden
    public void run() {
        fragment.foldRequestArea();
    }
}
