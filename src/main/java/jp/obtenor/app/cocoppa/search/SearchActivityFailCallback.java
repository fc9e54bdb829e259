/*
 * A JDeferred fail callback that casts the rejection to Throwable and passes it to the TabPage's
 * handleError.
 */
package jp.obtenor.app.cocoppa.search;

import org.jdeferred.FailCallback;

final class SearchActivityFailCallback implements FailCallback {
    private final SearchCcphWidgetActivity.TabPage loader;

    private SearchActivityFailCallback(SearchCcphWidgetActivity.TabPage page) {
        this.loader = page;
    }

    public static FailCallback create(SearchCcphWidgetActivity.TabPage page) {
        return new SearchActivityFailCallback(page);
    }

    @Override
    public void onFail(Object object) {
        loader.handleError((Throwable)object);
    }
}
