/*
 * A JDeferred callback that passes a settled promise's state, result and rejection to the
 * TabPage's onDone.
 */
package jp.obtenor.app.cocoppa.search;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

final class SearchActivityAlwaysCallback implements AlwaysCallback {
    private final SearchCcphWidgetActivity.TabPage loader;

    private SearchActivityAlwaysCallback(SearchCcphWidgetActivity.TabPage page) {
        this.loader = page;
    }

    public static AlwaysCallback create(SearchCcphWidgetActivity.TabPage page) {
        return new SearchActivityAlwaysCallback(page);
    }

    @Override
    public void onAlways(Promise.State state, Object object, Object object2) {
        // The casts expect a String result and a Throwable rejection. A value of any other type
        // throws ClassCastException here.
        loader.onDone(state, (String)object, (Throwable)object2);
    }
}
