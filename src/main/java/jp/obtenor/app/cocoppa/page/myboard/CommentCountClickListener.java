/*
 * Forwards a tap on a board row's comment count to MyboardAdapter.onCommentCountClick. It carries
 * the row's view holder and the list position that were captured when the row was bound.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.view.View;
import android.view.View.OnClickListener;

import jp.obtenor.app.cocoppa.page.myboard.MyboardAdapter.MyboardViewHolder;

final class CommentCountClickListener implements OnClickListener {

    private final MyboardAdapter adapter;
    private final MyboardViewHolder holder;
    private final int position;

    private CommentCountClickListener(MyboardAdapter adapter, MyboardViewHolder holder, int position) {

        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    /**
     * getView builds a new instance on every bind and replaces the previous listener, so the
     * stored position follows the row's current item.
     */
    public static OnClickListener create(MyboardAdapter adapter, MyboardViewHolder holder, int position) {
        return new CommentCountClickListener(adapter, holder, position) ;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is handed on, but the adapter reports the holder's commentCountView,
        // which is the view this listener is attached to.
        adapter.onCommentCountClick(holder, position, view) ;
    }
}
