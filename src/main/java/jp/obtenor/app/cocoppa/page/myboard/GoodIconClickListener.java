/*
 * Forwards a tap on a board row's like icon to MyboardAdapter.onGoodIconClick. It carries the
 * row's holder and the position stored at bind time.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.view.View;
import android.view.View.OnClickListener;

import jp.obtenor.app.cocoppa.page.myboard.MyboardAdapter.MyboardViewHolder;

final class GoodIconClickListener implements OnClickListener {

    private final MyboardAdapter adapter;
    private final MyboardViewHolder holder;
    private final int position;

    private GoodIconClickListener(MyboardAdapter adapter, MyboardViewHolder holder, int position) {

        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    /**
     * getView calls this on every bind and replaces the old listener, so the captured position
     * tracks the row's current post.
     */
    public static OnClickListener create(MyboardAdapter adapter, MyboardViewHolder holder, int position) {
        return new GoodIconClickListener(adapter, holder, position) ;
    }

    @Override
    public void onClick(View view) {
        // The callback receives holder.goodIconView, not the view argument, so implementations can
        // match it against that holder field.
        adapter.onGoodIconClick(holder, position, view) ;
    }
}
