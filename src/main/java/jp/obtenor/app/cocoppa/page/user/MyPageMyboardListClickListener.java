package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

/**
 * Forwards clicks to MyPageFragment.openMyboardList and holds the fragment for as long as the view
 * holds this listener.
 */
final class MyPageMyboardListClickListener implements View.OnClickListener {
    private final MyPageFragment fragment;

    private MyPageMyboardListClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyPageFragment fragment) {
        return new MyPageMyboardListClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.openMyboardList(view);
    }
}
