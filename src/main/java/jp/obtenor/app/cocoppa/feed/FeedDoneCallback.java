/*
 * Success callback for one feed page load: it keeps the refresh flag and the items chosen when the
 * load began and, once the promise resolves, passes them with the response to
 * FeedTopFragment.onFeedsLoaded.
 */
package jp.obtenor.app.cocoppa.feed;

import java.util.List;

import org.jdeferred.DoneCallback;

final class FeedDoneCallback implements DoneCallback {
    private final FeedTopFragment fragment;
    private final boolean refresh;
    private final List items;

    private FeedDoneCallback(FeedTopFragment feedTopFragment, boolean refresh, List items) {
        fragment = feedTopFragment;
        this.refresh = refresh;
        this.items = items;
    }

    public static DoneCallback create(FeedTopFragment fragment, boolean refresh, List items) {
        return new FeedDoneCallback(fragment, refresh, items);
    }

    @Override
    public void onDone(Object o) {
        // The resolved value is cast to String, so the promise must carry the raw response text
        // that FeedPageCallable returned; any other type fails here with a ClassCastException.
        fragment.onFeedsLoaded(refresh, items, (String) o);
    }
}
