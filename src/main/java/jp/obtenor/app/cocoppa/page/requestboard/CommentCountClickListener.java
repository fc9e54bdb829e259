/*
 * Forwards a tap on a row's comment-count text to RequestBoardAdapter.onCommentCountClick with the
 * holder and position captured at bind time.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import android.view.View;

final class CommentCountClickListener implements View.OnClickListener {
    private final RequestBoardAdapter adapter;
    private final RequestBoardAdapter.ViewHolder holder;
    private final int position;

    private CommentCountClickListener(RequestBoardAdapter adapter, RequestBoardAdapter.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    /**
     * Only called when the adapter has an item-action listener; in COMMENT mode the count text is
     * hidden but still gets this listener.
     */
    public static View.OnClickListener create(RequestBoardAdapter adapter, RequestBoardAdapter.ViewHolder holder, int position) {
        return new CommentCountClickListener(adapter, holder, position);
    }

    @Override
    public void onClick(View view) {
        adapter.onCommentCountClick(holder, position, view);
    }
}
