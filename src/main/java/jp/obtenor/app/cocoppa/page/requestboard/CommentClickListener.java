/*
 * Forwards a tap on a row's comment button to RequestBoardAdapter.onCommentClick, passing along
 * the holder and position fixed at creation.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import android.view.View;

final class CommentClickListener implements View.OnClickListener {
    private final RequestBoardAdapter adapter;
    private final RequestBoardAdapter.ViewHolder holder;
    private final int position;

    private CommentClickListener(RequestBoardAdapter adapter, RequestBoardAdapter.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    public static View.OnClickListener create(RequestBoardAdapter adapter, RequestBoardAdapter.ViewHolder holder, int position) {
        return new CommentClickListener(adapter, holder, position);
    }

    @Override
    public void onClick(View view) {
        // The tapped view is passed on too, but the adapter reports the holder's comment view to
        // its listener instead.
        adapter.onCommentClick(holder, position, view);
    }
}
