/*
 * Passes the response string of a resolved search promise to UserSearchFragment.handleResponse,
 * which parses it and appends the users to the list.
 */
package jp.obtenor.app.cocoppa.extra;

import org.jdeferred.DoneCallback;

final class SearchDoneCallback implements DoneCallback<String> {

    private final UserSearchFragment fragment;

    private SearchDoneCallback(UserSearchFragment fragment) {
        this.fragment = fragment;
    }

    static DoneCallback<String> of(UserSearchFragment fragment) {
        return new SearchDoneCallback(fragment);
    }

    @Override public void onDone(String result) {
        fragment.handleResponse(result);
    }

}
