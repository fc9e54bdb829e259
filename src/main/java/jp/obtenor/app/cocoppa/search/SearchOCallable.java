/*
 * A Callable that returns the result of the static SearchTopFragment.getNothing.
 */
package jp.obtenor.app.cocoppa.search;

import java.util.concurrent.Callable;

final class SearchOCallable implements Callable {
    private static final SearchOCallable INSTANCE = new SearchOCallable();

    private SearchOCallable() {
    }

    /**
     * Every call returns the same shared instance, since the class has no fields.
     */
    public static Callable create() {
        return INSTANCE;
    }

    @Override
    public Object call() throws Exception {
        return SearchTopFragment.getNothing();
    }
}
