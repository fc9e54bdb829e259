package jp.obtenor.app.cocoppa.page.request;

import java.util.concurrent.Callable;

/**
 * Holds no state, so one shared instance serves every caller. call() runs
 * RequestMaterialActivity.fetchShortComments.
 */
final class StaticCallable implements Callable {
    private static final StaticCallable instance = new StaticCallable();

    private StaticCallable() {
    }

    public static Callable instance() {
        return instance;
    }

    @Override
    public Object call() throws Exception {
    	return RequestMaterialActivity.fetchShortComments();
    }
}
