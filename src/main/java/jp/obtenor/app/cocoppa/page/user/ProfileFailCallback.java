/*
 * Passes a jdeferred rejection to UserDetailFragment.onLoadFailed, cast to OneReject, keeping the
 * fragment referenced for as long as the callback is.
 */
package jp.obtenor.app.cocoppa.page.user;

import org.jdeferred.FailCallback;
import org.jdeferred.multiple.OneReject;

final class ProfileFailCallback implements FailCallback {
    private final UserDetailFragment owner;

    private ProfileFailCallback(UserDetailFragment owner) {
        this.owner = owner;
    }

    public static FailCallback create(UserDetailFragment owner) {
        return new ProfileFailCallback(owner);
    }

    @Override
    public void onFail(Object result) {
        this.owner.onLoadFailed((OneReject) result);
    }
}
