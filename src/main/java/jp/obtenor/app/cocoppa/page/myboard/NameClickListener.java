/*
 * Forwards a tap on a board row's user name to MyboardAdapter.onNameClick. It carries the row's
 * holder and the position captured at bind time.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.view.View;
import android.view.View.OnClickListener;

import jp.obtenor.app.cocoppa.page.myboard.MyboardAdapter.MyboardViewHolder;

final class NameClickListener implements OnClickListener {

    private final MyboardAdapter adapter;
    private final MyboardViewHolder holder;
    private final int position;

    private NameClickListener(MyboardAdapter adapter, MyboardViewHolder holder, int position) {

        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    /**
     * getView builds one on every bind and replaces the old listener, so position always refers to
     * the item now in the row.
     */
    public static OnClickListener create(MyboardAdapter adapter, MyboardViewHolder holder, int position) {
        return new NameClickListener(adapter, holder, position) ;
    }

    @Override
    public void onClick(View view) {
        // The adapter passes holder.userNameView to the callback instead of this view argument.
        adapter.onNameClick(holder, position, view) ;
    }
}
