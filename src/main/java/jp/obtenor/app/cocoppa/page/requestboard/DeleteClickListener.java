/*
 * Forwards a tap on a row's delete control to RequestBoardAdapter.onDeleteClick, using the holder
 * and position stored when getView created it.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
    private final RequestBoardAdapter adapter;
    private final RequestBoardAdapter.ViewHolder holder;
    private final int position;

    private DeleteClickListener(RequestBoardAdapter adapter, RequestBoardAdapter.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    /**
     * The adapter attaches one of these to the delete view in both board types, whenever it has an
     * item-action listener.
     */
    public static View.OnClickListener create(RequestBoardAdapter adapter, RequestBoardAdapter.ViewHolder holder, int position) {
        return new DeleteClickListener(adapter, holder, position);
    }

    @Override
    public void onClick(View view) {
        adapter.onDeleteClick(holder, position, view);
    }
}
