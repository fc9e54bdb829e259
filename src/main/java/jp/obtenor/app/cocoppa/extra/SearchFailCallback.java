/*
 * Passes the error of a rejected search promise to UserSearchFragment.handleError, which hands it
 * to processApiException together with a retry runnable.
 */
package jp.obtenor.app.cocoppa.extra;

import org.jdeferred.FailCallback;

final class SearchFailCallback implements FailCallback<Throwable> {

    private final UserSearchFragment fragment;

    private SearchFailCallback(UserSearchFragment fragment) {
        this.fragment = fragment;
    }

    static FailCallback<Throwable> of(UserSearchFragment fragment) {
        return new SearchFailCallback(fragment);
    }

    @Override public void onFail(Throwable e) {
        fragment.handleError(e);
    }

}
