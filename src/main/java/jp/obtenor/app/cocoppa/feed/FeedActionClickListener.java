/*
 * Click listener that pins one Feed and its FeedAdapter when it is created and, on a click, passes
 * that feed and the clicked view to the adapter's commentClicked method.
 */
package jp.obtenor.app.cocoppa.feed;

import android.view.View;

import jp.obtenor.app.cocoppa.network.gsonmodel.Feed;

final class FeedActionClickListener implements View.OnClickListener {
    private final FeedAdapter adapter;
    private final Feed feed;

    private FeedActionClickListener(FeedAdapter adapter, Feed feed) {
        this.adapter = adapter;
        this.feed = feed;
    }

    /**
     * The feed is fixed here, so a row that shows a different feed needs a new listener from this
     * factory.
     */
    public static View.OnClickListener create(FeedAdapter hodler, Feed feed) {
        return new FeedActionClickListener(hodler, feed);
    }

    @Override
    public void onClick(View view) {
        adapter.commentClicked(feed, view);
    }
}
