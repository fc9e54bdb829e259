/*
 * Wraps UserSearchFragment.retryFetch as a Runnable, given to processApiException so that a retry
 * runs the search fetch again.
 */
package jp.obtenor.app.cocoppa.extra;

final class RetrySearchRunnable implements Runnable {

    private final UserSearchFragment fragment;

    private RetrySearchRunnable(UserSearchFragment fragment) {
        this.fragment = fragment;
    }

    static Runnable of(UserSearchFragment fragment) {
        return new RetrySearchRunnable(fragment);
    }

    @Override public void run() {
        fragment.retryFetch();
    }

}
