package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

/**
 * Forwards clicks to MyPageFragment.scrollToTop and holds the fragment for as long as the view
 * holds this listener.
 */
final class MyPageScrollToTopClickListener implements View.OnClickListener {
    private final MyPageFragment fragment;

    private MyPageScrollToTopClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyPageFragment fragment) {
        return new MyPageScrollToTopClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.scrollToTop(view);
    }
}
