/*
 * Hands the rejection of a jdeferred promise to the fragment's onLoadFailed as a OneReject.
 */
package jp.obtenor.app.cocoppa.page.user;

import org.jdeferred.FailCallback;
import org.jdeferred.multiple.OneReject;

final class MyPageJoinFailCallback implements FailCallback {
    private final MyPageFragment fragment;

    private MyPageJoinFailCallback(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static FailCallback create(MyPageFragment fragment) {
        return new MyPageJoinFailCallback(fragment);
    }

    @Override
    public void onFail(Object reject) {
        // A rejection of any other type throws ClassCastException here, before the fragment sees
        // it.
        fragment.onLoadFailed((OneReject) reject);
    }
}
