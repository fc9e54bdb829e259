/*
 * A JDeferred fail callback that casts the rejection to OneReject and passes it to the
 * SearchTopFragment's onLoadFailed.
 */
package jp.obtenor.app.cocoppa.search;

import org.jdeferred.FailCallback;
import org.jdeferred.multiple.OneReject;

final class SearchRejectCallback implements FailCallback {
    private final SearchTopFragment owner;

    private SearchRejectCallback(SearchTopFragment owner) {
        this.owner = owner;
    }

    public static FailCallback create(SearchTopFragment owner) {
        return new SearchRejectCallback(owner);
    }

    @Override
    public void onFail(Object object) {
        owner.onLoadFailed((OneReject)object);
    }
}
