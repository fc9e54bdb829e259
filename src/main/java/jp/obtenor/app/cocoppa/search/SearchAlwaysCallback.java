/*
 * A JDeferred always callback for a multi-promise wait. It passes the state, the MultipleResults
 * and the OneReject to the SearchTopFragment's onAllDone.
 */
package jp.obtenor.app.cocoppa.search;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

final class SearchAlwaysCallback implements AlwaysCallback {
    private final SearchTopFragment owner;

    private SearchAlwaysCallback(SearchTopFragment owner) {
        this.owner = owner;
    }

    public static AlwaysCallback create(SearchTopFragment owner) {
        return new SearchAlwaysCallback(owner);
    }

    @Override
    public void onAlways(Promise.State state, Object object, Object object2) {
        // A value of any other type than MultipleResults or OneReject throws ClassCastException
        // here.
        owner.onAllDone(state, (MultipleResults)object, (OneReject)object2);
    }
}
