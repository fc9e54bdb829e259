/*
 * Forwards a resolved jdeferred result, cast to MultipleResults, to UserEditActivity.onDataLoaded,
 * keeping the activity referenced for as long as this callback is.
 */
package jp.obtenor.app.cocoppa.page.user;

import org.jdeferred.DoneCallback;
import org.jdeferred.multiple.MultipleResults;

final class UserEditDoneCallback implements DoneCallback {
    private final UserEditActivity activity;

    private UserEditDoneCallback(UserEditActivity activity) {
        this.activity = activity;
    }

    public static DoneCallback create(UserEditActivity activity) {
        return new UserEditDoneCallback(activity);
    }

    @Override
    public void onDone(Object result) {
        this.activity.onDataLoaded((MultipleResults) result);
    }
}
