package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

/**
 * Forwards clicks to MyPageFragment.onTabSelected and holds the fragment for as long as the view
 * holds this listener.
 */
final class MyPageTabClickListener implements View.OnClickListener {
    private final MyPageFragment fragment;

    private MyPageTabClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyPageFragment fragment) {
        return new MyPageTabClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onTabSelected(view);
    }
}
