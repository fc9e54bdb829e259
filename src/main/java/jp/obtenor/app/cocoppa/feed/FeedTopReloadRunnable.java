/*
 * Wraps a FeedTopFragment so that running it on any thread or queue calls that fragment's
 * onLoadFinished, and nothing else.
 */
package jp.obtenor.app.cocoppa.feed;

final class FeedTopReloadRunnable implements Runnable {
    private final FeedTopFragment fragment;

    private FeedTopReloadRunnable(FeedTopFragment fragment){
        this.fragment = fragment;
    }

    public static Runnable create(FeedTopFragment fragment){
        return new FeedTopReloadRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.onLoadFinished();
    }
}
