/*
 * A JDeferred done callback that casts the resolved value to MultipleResults and passes it to the
 * SearchDetailFragment's onDataLoaded.
 */
package jp.obtenor.app.cocoppa.search;

import org.jdeferred.DoneCallback;
import org.jdeferred.multiple.MultipleResults;

final class SearchDetailDoneCallback implements DoneCallback {
    private final SearchDetailFragment fragment;

    private SearchDetailDoneCallback(SearchDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static DoneCallback create(SearchDetailFragment fragment) {
        return new SearchDetailDoneCallback(fragment);
    }

    @Override
    public void onDone(Object object) {
        fragment.onDataLoaded((MultipleResults)object);
    }
}
