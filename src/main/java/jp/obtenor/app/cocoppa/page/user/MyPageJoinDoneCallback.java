/*
 * Hands the resolved value of a jdeferred promise to the fragment's onLoadSucceeded as
 * MultipleResults.
 */
package jp.obtenor.app.cocoppa.page.user;

import org.jdeferred.DoneCallback;
import org.jdeferred.multiple.MultipleResults;

final class MyPageJoinDoneCallback implements DoneCallback {
    private final MyPageFragment fragment;

    private MyPageJoinDoneCallback(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static DoneCallback create(MyPageFragment fragment) {
        return new MyPageJoinDoneCallback(fragment);
    }

    @Override
    public void onDone(Object ignored) {
        // A value of any other type throws ClassCastException here, before the fragment sees it.
        fragment.onLoadSucceeded((MultipleResults) ignored);
    }
}
