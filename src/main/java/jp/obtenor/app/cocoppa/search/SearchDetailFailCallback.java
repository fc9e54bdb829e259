/*
 * A JDeferred fail callback that casts the rejection to OneReject and passes it to the
 * SearchDetailFragment's showLoadError.
 */
package jp.obtenor.app.cocoppa.search;

import org.jdeferred.FailCallback;
import org.jdeferred.multiple.OneReject;

final class SearchDetailFailCallback implements FailCallback {
    private final SearchDetailFragment fragment;

    private SearchDetailFailCallback(SearchDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static FailCallback create(SearchDetailFragment fragment) {
        return new SearchDetailFailCallback(fragment);
    }

    @Override
    public void onFail(Object object) {
        fragment.showLoadError((OneReject)object);
    }
}
