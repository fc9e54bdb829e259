package jp.obtenor.app.cocoppa.page.user;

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
    public void run() {
        fragment.foldRequestArea();
    }
}
