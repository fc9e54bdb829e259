/*
 * Forwards a tap on a row's like control to RequestBoardAdapter.onLikeClick with the holder and
 * position captured at bind time.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import android.view.View;

final class LikeClickListener implements View.OnClickListener {
    private final RequestBoardAdapter adapter;
    private final RequestBoardAdapter.ViewHolder holder;
    private final int position;

    private LikeClickListener(RequestBoardAdapter adapter, RequestBoardAdapter.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    public static View.OnClickListener create(RequestBoardAdapter adapter, RequestBoardAdapter.ViewHolder holder, int position) {
        return new LikeClickListener(adapter, holder, position);
    }

    @Override
    public void onClick(View view) {
        // The adapter passes the holder's like view, not this view argument, on to its
        // OnItemActionListener.
        adapter.onLikeClick(holder, position, view);
    }
}
