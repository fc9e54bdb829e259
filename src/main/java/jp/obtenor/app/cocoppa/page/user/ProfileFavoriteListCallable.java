package jp.obtenor.app.cocoppa.page.user;

import java.util.concurrent.Callable;

/**
 * Shared instance returning UserDetailFragment.fetchFavoriteList(). Any throwable, checked or not,
 * passes through unwrapped.
 */
final class ProfileFavoriteListCallable implements Callable {
    private static final ProfileFavoriteListCallable instance = new ProfileFavoriteListCallable();

    private ProfileFavoriteListCallable() {}

    public static Callable getInstance() {
        return instance;
    }

    @Override
    public Object call() {
        try {
            return UserDetailFragment.fetchFavoriteList();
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
