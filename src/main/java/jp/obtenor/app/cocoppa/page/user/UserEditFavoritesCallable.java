package jp.obtenor.app.cocoppa.page.user;

import java.util.concurrent.Callable;

/**
 * Shared instance returning UserEditActivity.fetchMyFavorites(). Any throwable, checked or not,
 * reaches the caller unwrapped.
 */
final class UserEditFavoritesCallable implements Callable {
    private static final UserEditFavoritesCallable instance = new UserEditFavoritesCallable();

    private UserEditFavoritesCallable() {}

    public static Callable getInstance() {
        return instance;
    }

    @Override
    public Object call() {
        try {
            return UserEditActivity.fetchMyFavorites();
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
