/*
 * Forwards a tap on a row's board area to RequestBoardAdapter.onBoardClick, carrying the holder
 * and row position captured when the adapter bound the row.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import android.view.View;

final class BoardClickListener implements View.OnClickListener {
    private final RequestBoardAdapter adapter;
    private final RequestBoardAdapter.ViewHolder holder;
    private final int position;

    private BoardClickListener(RequestBoardAdapter adapter, RequestBoardAdapter.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    /**
     * getView makes a fresh instance on every bind, so a recycled row never keeps a stale
     * position.
     */
    public static View.OnClickListener create(RequestBoardAdapter adapter, RequestBoardAdapter.ViewHolder holder, int position) {
        return new BoardClickListener(adapter, holder, position);
    }

    @Override
    public void onClick(View view) {
        adapter.onBoardClick(holder, position, view);
    }
}
