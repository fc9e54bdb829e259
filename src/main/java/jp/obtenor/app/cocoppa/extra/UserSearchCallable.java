/*
 * Lets AndroidDeferredManager.when run UserSearchFragment.fetchSearchResponse, so the returned
 * string resolves the promise and a thrown exception rejects it.
 */
package jp.obtenor.app.cocoppa.extra;

import java.util.concurrent.Callable;

final class UserSearchCallable implements Callable<String> {

    private final UserSearchFragment fragment;

    private UserSearchCallable(UserSearchFragment fragment) {
        this.fragment = fragment;
    }

    static Callable<String> of(UserSearchFragment fragment) {
        return new UserSearchCallable(fragment);
    }

    @Override public String call() throws Exception {
        return fragment.fetchSearchResponse();
    }

}
