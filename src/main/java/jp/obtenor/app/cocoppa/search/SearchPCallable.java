/*
 * A Callable that returns the result of the static SearchTopFragment.fetchTopContents.
 */
package jp.obtenor.app.cocoppa.search;

import java.util.concurrent.Callable;

final class SearchPCallable implements Callable {
    private static final SearchPCallable INSTANCE = new SearchPCallable();

    private SearchPCallable() {
    }

    /**
     * Every call returns the same shared instance, since the class has no fields.
     */
    public static Callable create() {
        return INSTANCE;
    }

    @Override
    public Object call() throws Exception {
        return SearchTopFragment.fetchTopContents();
    }
}
