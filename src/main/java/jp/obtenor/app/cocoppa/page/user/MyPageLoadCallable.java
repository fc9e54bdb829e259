/*
 * Calls the fragment's static loadDetailUser and returns its result unchanged; the single shared
 * instance holds no state, so every load can reuse it.
 */
package jp.obtenor.app.cocoppa.page.user;

import java.util.concurrent.Callable;

final class MyPageLoadCallable implements Callable {
    private static final MyPageLoadCallable INSTANCE = new MyPageLoadCallable();

    private MyPageLoadCallable() {}

    public static Callable getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call() throws Exception {
        // Any exception from loadDetailUser propagates to the caller.
        return MyPageFragment.loadDetailUser();
    }
}
