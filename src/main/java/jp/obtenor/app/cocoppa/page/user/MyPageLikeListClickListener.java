/*
 * Forwards each click to the fragment's openLikeList with the clicked view, and keeps the fragment
 * referenced while the listener lives.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

final class MyPageLikeListClickListener implements View.OnClickListener {
    private final MyPageFragment fragment;

    private MyPageLikeListClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyPageFragment fragment) {
        return new MyPageLikeListClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.openLikeList(v);
    }
}
