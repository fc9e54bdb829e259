package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

/**
 * Forwards clicks to MyPageFragment.openRequestBoardPost and holds the fragment for as long as the view
 * holds this listener.
 */
final class MyPageRequestBoardPostClickListener implements View.OnClickListener {
    private final MyPageFragment fragment;

    private MyPageRequestBoardPostClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyPageFragment fragment) {
        return new MyPageRequestBoardPostClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.openRequestBoardPost(view);
    }
}
