/*
 * Wraps a FeedTopFragment so that running it on any thread or queue calls that fragment's
 * completeRefresh, and nothing else.
 */
package jp.obtenor.app.cocoppa.feed;

final class FeedTopUpdateRunnable implements Runnable {
    private final FeedTopFragment fragment;

    private FeedTopUpdateRunnable(FeedTopFragment fragment){
        this.fragment = fragment;
    }

    public static Runnable create(FeedTopFragment fragment){
        return new FeedTopUpdateRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.completeRefresh();
    }
}
