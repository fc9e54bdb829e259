/*
 * Forwards each click to the fragment's openFolderSearch with the clicked view, and keeps the
 * fragment referenced while the listener lives.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

final class MyPageActionClickListener implements View.OnClickListener {
    private final MyPageFragment fragment;

    private MyPageActionClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyPageFragment fragment) {
        return new MyPageActionClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.openFolderSearch(v);
    }
}
