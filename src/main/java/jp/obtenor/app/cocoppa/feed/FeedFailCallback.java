/*
 * Failure callback for a feed page load that casts the rejection value to Throwable and hands it
 * to FeedTopFragment.handleLoadError.
 */
package jp.obtenor.app.cocoppa.feed;

import org.jdeferred.FailCallback;

final class FeedFailCallback implements FailCallback {
    private final FeedTopFragment fragment;

    private FeedFailCallback(FeedTopFragment feedTopFragment) {
        fragment = feedTopFragment;
    }

    public static FailCallback create(FeedTopFragment fragment) {
        return new FeedFailCallback(fragment);
    }

    @Override
    public void onFail(Object o) {
        // The cast holds because the rejection value is the exception thrown by the background
        // Callable.
        fragment.handleLoadError((Throwable) o);
    }
}
