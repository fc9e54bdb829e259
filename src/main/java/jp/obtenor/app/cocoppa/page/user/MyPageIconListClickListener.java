/*
 * Forwards each click to the fragment's openIconList with the clicked view, and keeps the fragment
 * referenced while the listener lives.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

final class MyPageIconListClickListener implements View.OnClickListener {
    private final MyPageFragment fragment;

    private MyPageIconListClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyPageFragment fragment) {
        return new MyPageIconListClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.openIconList(v);
    }
}
