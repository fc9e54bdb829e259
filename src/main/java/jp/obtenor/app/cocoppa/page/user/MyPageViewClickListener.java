package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

/**
 * Forwards every click to the fragment's openRequestBoardList with the clicked view, and keeps the
 * fragment referenced while the listener lives.
 */
final class MyPageViewClickListener implements View.OnClickListener {
    private final MyPageFragment fragment;

    private MyPageViewClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyPageFragment fragment) {
        return new MyPageViewClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.openRequestBoardList(v);
    }
}
