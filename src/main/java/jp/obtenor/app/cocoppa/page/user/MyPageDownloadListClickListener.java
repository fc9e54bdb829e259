package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

/**
 * Forwards clicks to MyPageFragment.openDownloadList and holds the fragment for as long as the view
 * holds this listener.
 */
final class MyPageDownloadListClickListener implements View.OnClickListener {
    private final MyPageFragment fragment;

    private MyPageDownloadListClickListener(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyPageFragment fragment) {
        return new MyPageDownloadListClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.openDownloadList(view);
    }
}
