/*
 * Adapts a jdeferred AlwaysCallback to UserDetailFragment.onLoadFinished, which runs once the
 * promise settles, resolved or rejected; the arguments are cast to MultipleResults and OneReject,
 * and a null side casts without error.
 */
package jp.obtenor.app.cocoppa.page.user;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

final class ProfileAlwaysCallback implements AlwaysCallback {
    private final UserDetailFragment owner;

    private ProfileAlwaysCallback(UserDetailFragment owner) {
        this.owner = owner;
    }

    public static AlwaysCallback create(UserDetailFragment owner) {
        return new ProfileAlwaysCallback(owner);
    }

    @Override
    public void onAlways(Promise.State state, Object resolved, Object rejected) {
        this.owner.onLoadFinished(state, (MultipleResults) resolved, (OneReject) rejected);
    }
}
