package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

/**
 * Forwards clicks to MyPageFragment.showRequestBoardHelp and holds the fragment for as long as the view
 * holds this listener.
 */
final class MyPageRequestBoardHelpClickListener implements View.OnClickListener {
    private final MyPageFragment fragment;

    private MyPageRequestBoardHelpClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyPageFragment fragment) {
        return new MyPageRequestBoardHelpClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.showRequestBoardHelp(view);
    }
}
