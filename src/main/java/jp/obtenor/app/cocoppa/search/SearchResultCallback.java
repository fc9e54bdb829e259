/*
 * A JDeferred done callback that casts the resolved value to MultipleResults and passes it to the
 * SearchTopFragment's onDataLoaded.
 */
package jp.obtenor.app.cocoppa.search;

import org.jdeferred.DoneCallback;
import org.jdeferred.multiple.MultipleResults;

final class SearchResultCallback implements DoneCallback {
    private final SearchTopFragment owner;

    private SearchResultCallback(SearchTopFragment owner) {
        this.owner = owner;
    }

    public static DoneCallback create(SearchTopFragment owner) {
        return new SearchResultCallback(owner);
    }

    @Override
    public void onDone(Object object) {
        owner.onDataLoaded((MultipleResults)object);
    }
}
