/*
 * Forwards the jdeferred always callback to UserSearchFragment.onFetchFinished. It runs once the
 * search promise settles, whether it resolved or was rejected, and hides the loading dialog.
 */
package jp.obtenor.app.cocoppa.extra;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

final class SearchAlwaysCallback implements AlwaysCallback<String, Throwable> {

    private final UserSearchFragment fragment;

    private SearchAlwaysCallback(UserSearchFragment fragment) {
        this.fragment = fragment;
    }

    static AlwaysCallback<String, Throwable> of(UserSearchFragment fragment) {
        return new SearchAlwaysCallback(fragment);
    }

    @Override public void onAlways(Promise.State state, String result, Throwable e) {
        fragment.onFetchFinished(state, result, e);
    }

}
