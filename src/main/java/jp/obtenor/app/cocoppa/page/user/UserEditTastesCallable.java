package jp.obtenor.app.cocoppa.page.user;

import java.util.concurrent.Callable;

/**
 * Shared instance returning UserEditActivity.fetchUserTastes(). Any throwable, checked or not,
 * passes through unwrapped.
 */
final class UserEditTastesCallable implements Callable {
    private static final UserEditTastesCallable instance = new UserEditTastesCallable();

    private UserEditTastesCallable() {}

    public static Callable getInstance() {
        return instance;
    }

    @Override
    public Object call() {
        try {
            return UserEditActivity.fetchUserTastes();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the same throwable object is thrown as is.
        throw (T) thrown;
    }
}
