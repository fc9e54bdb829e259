/*
 * Adapts a jdeferred AlwaysCallback to UserEditActivity.onLoadFinished, which runs once the
 * promise settles, resolved or rejected; the arguments are cast to MultipleResults and OneReject,
 * and a null side casts without error.
 */
package jp.obtenor.app.cocoppa.page.user;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

final class UserEditAlwaysCallback implements AlwaysCallback {
    private final UserEditActivity activity;

    private UserEditAlwaysCallback(UserEditActivity activity) {
        this.activity = activity;
    }

    public static AlwaysCallback create(UserEditActivity activity) {
        return new UserEditAlwaysCallback(activity);
    }

    @Override
    public void onAlways(Promise.State state, Object resolved, Object rejected) {
        this.activity.onLoadFinished(state, (MultipleResults) resolved, (OneReject) rejected);
    }
}
