package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

/**
 * Forwards clicks to MyPageFragment.openWorkList and holds the fragment for as long as the view
 * holds this listener.
 */
final class MyPageWorkListClickListener implements View.OnClickListener {
    private final MyPageFragment fragment;

    private MyPageWorkListClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyPageFragment fragment) {
        return new MyPageWorkListClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.openWorkList(view);
    }
}
