/*
 * Background task for one feed page: it calls FeedTopFragment.fetchPage and returns the response
 * text, and it lets any exception escape unchanged so the deferred manager rejects its promise
 * with that exception.
 */
package jp.obtenor.app.cocoppa.feed;

import java.util.concurrent.Callable;

final class FeedPageCallable implements Callable {
    private final FeedTopFragment fragment;

    private FeedPageCallable(FeedTopFragment fragment) {
        this.fragment = fragment;
    }

    public static Callable create(FeedTopFragment fragment) {
        return new FeedPageCallable(fragment);
    }

    @Override
    public Object call() {
        try {
            return fragment.fetchPage();
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw keyword here only meets Java's return rules,
            // and the original Throwable reaches the caller unwrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to the type parameter T is erased at run time, so it never fails and lets a checked
     * Throwable leave a method that declares none.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
