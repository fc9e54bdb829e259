package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Forwards every click to openLikeList with the clicked view, and keeps the fragment referenced
 * while the listener lives.
 */
final class MyPageSecondClickListener2 implements View.OnClickListener {
    private final MyPageFragment fragment;

    private MyPageSecondClickListener2(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyPageFragment fragment) {
        return new MyPageSecondClickListener2(fragment);
    }

    @Override
	@LambdaForm$Hidden
    public void onClick(View v) {
        fragment.openLikeList(v);
    }
}
