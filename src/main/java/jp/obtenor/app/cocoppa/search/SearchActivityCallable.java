/*
 * Runs the TabPage's requestNextPage and returns its result. Any exception it throws propagates
 * out of call.
 */
package jp.obtenor.app.cocoppa.search;

import java.util.concurrent.Callable;

final class SearchActivityCallable implements Callable {
    private final SearchCcphWidgetActivity.TabPage loader;

    private SearchActivityCallable(SearchCcphWidgetActivity.TabPage page) {
        this.loader = page;
    }

    public static Callable create(SearchCcphWidgetActivity.TabPage page) {
        return new SearchActivityCallable(page);
    }

    @Override
    public Object call() throws Exception {
        return loader.requestNextPage();
    }
}
