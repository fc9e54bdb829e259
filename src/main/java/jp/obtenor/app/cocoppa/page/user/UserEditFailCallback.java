/*
 * Passes a jdeferred rejection, cast to OneReject, to UserEditActivity.onLoadFailed, keeping the
 * activity referenced for as long as this callback is referenced.
 */
package jp.obtenor.app.cocoppa.page.user;

import org.jdeferred.FailCallback;
import org.jdeferred.multiple.OneReject;

final class UserEditFailCallback implements FailCallback {
    private final UserEditActivity activity;

    private UserEditFailCallback(UserEditActivity activity) {
        this.activity = activity;
    }

    public static FailCallback create(UserEditActivity activity) {
        return new UserEditFailCallback(activity);
    }

    @Override
    public void onFail(Object result) {
        this.activity.onLoadFailed((OneReject) result);
    }
}
