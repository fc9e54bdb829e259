/*
 * A JDeferred always callback for a multi-promise wait. It passes the state, the MultipleResults
 * and the OneReject to the SearchDetailFragment's onAllFinished.
 */
package jp.obtenor.app.cocoppa.search;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

final class SearchDetailAlwaysCallback implements AlwaysCallback {
    private final SearchDetailFragment fragment;

    private SearchDetailAlwaysCallback(SearchDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static AlwaysCallback create(SearchDetailFragment fragment) {
        return new SearchDetailAlwaysCallback(fragment);
    }

    @Override
    public void onAlways(Promise.State state, Object object, Object object2) {
        // The casts expect the shapes that JDeferred's multi-promise wait produces. Any other type
        // throws ClassCastException here.
        fragment.onAllFinished(state, (MultipleResults)object, (OneReject)object2);
    }
}
