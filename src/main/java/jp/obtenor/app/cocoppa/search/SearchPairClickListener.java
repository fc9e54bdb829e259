/*
 * Binds a Pair to a SearchTopFragment. On each click it calls onEventClick with that pair and the
 * clicked view.
 */
package jp.obtenor.app.cocoppa.search;

import android.util.Pair;
import android.view.View;

final class SearchPairClickListener implements View.OnClickListener {
    private final SearchTopFragment owner;
    /**
     * This is a raw Pair, so its element types are not checked here. It is passed unchanged.
     */
    private final Pair pair;

    private SearchPairClickListener(SearchTopFragment owner, Pair pair) {
        this.owner = owner;
        this.pair = pair;
    }

    public static View.OnClickListener create(SearchTopFragment owner, Pair pair) {
        return new SearchPairClickListener(owner, pair);
    }

    @Override
    public void onClick(View view) {
        owner.onEventClick(pair, view);
    }
}
