package jp.obtenor.app.cocoppa.page.user;

import java.util.concurrent.Callable;

/**
 * Unlike ProfileTastesListCallable and ProfileFavoriteListCallable, this needs a fragment instance,
 * so create() builds a new object per call instead of sharing one.
 */
final class ProfileUserCallable implements Callable {
    private final UserDetailFragment owner;

    private ProfileUserCallable(UserDetailFragment owner) {
        this.owner = owner;
    }

    public static Callable create(UserDetailFragment owner) {
        return new ProfileUserCallable(owner);
    }

    @Override
    public Object call() {
        try {
            return this.owner.fetchUser();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked, erased cast throws the original object with its original type.
        throw (T) thrown;
    }
}
