/*
 * Click listener that pins one Feed and its FeedAdapter when it is created; a click forwards that
 * feed and the clicked view to the adapter's likeClicked method, whichever view was clicked.
 */
package jp.obtenor.app.cocoppa.feed;

import android.view.View;

import jp.obtenor.app.cocoppa.network.gsonmodel.Feed;

final class FeedAvatarClickListener implements View.OnClickListener {
    private final FeedAdapter adapter;
    private final Feed feed;

    private FeedAvatarClickListener(FeedAdapter adapter, Feed feed) {
        this.adapter = adapter;
        this.feed = feed;
    }

    /**
     * The declared return type is the plain View.OnClickListener, so callers never see this class;
     * each call makes a fresh instance for the given feed.
     */
    public static View.OnClickListener create(FeedAdapter adapter, Feed feed) {
        return new FeedAvatarClickListener(adapter, feed);
    }

    @Override
    public void onClick(View view) {
        adapter.likeClicked(feed, view);
    }
}
