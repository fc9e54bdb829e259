/*
 * Forwards a resolved jdeferred result to UserDetailFragment.onDataLoaded, cast to
 * MultipleResults, together with the cameFromDifferentWork flag fixed at creation; each create
 * call builds a new instance carrying its own flag value.
 */
package jp.obtenor.app.cocoppa.page.user;

import org.jdeferred.DoneCallback;
import org.jdeferred.multiple.MultipleResults;

final class ProfileDoneCallback implements DoneCallback {
    private final UserDetailFragment owner;

    private final boolean cameFromDifferentWork;

    private ProfileDoneCallback(UserDetailFragment owner, boolean cameFromDifferentWork) {
        this.owner = owner;
        this.cameFromDifferentWork = cameFromDifferentWork;
    }

    public static DoneCallback create(UserDetailFragment owner, boolean cameFromDifferentWork) {
        return new ProfileDoneCallback(owner, cameFromDifferentWork);
    }

    @Override
    public void onDone(Object result) {
        this.owner.onDataLoaded(this.cameFromDifferentWork, (MultipleResults) result);
    }
}
