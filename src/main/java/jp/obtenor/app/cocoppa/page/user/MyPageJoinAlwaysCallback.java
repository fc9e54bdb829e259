/*
 * Passes the final state of a jdeferred promise to the fragment's onLoadAlways, casting the
 * resolved value to MultipleResults and the rejected value to OneReject.
 */
package jp.obtenor.app.cocoppa.page.user;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

final class MyPageJoinAlwaysCallback implements AlwaysCallback {
    private final MyPageFragment fragment;

    private MyPageJoinAlwaysCallback(MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public static AlwaysCallback create(MyPageFragment fragment) {
        return new MyPageJoinAlwaysCallback(fragment);
    }

    @Override
    public void onAlways(Promise.State state, Object ignored, Object reject) {
        // Casting null succeeds, so an empty side of the outcome reaches the fragment as null.
        fragment.onLoadAlways(state, (MultipleResults) ignored, (OneReject) reject);
    }
}
