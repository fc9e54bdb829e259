package jp.obtenor.app.cocoppa.page.user;

import java.util.concurrent.Callable;

/**
 * Shared instance returning UserDetailFragment.fetchTastesList(). Any throwable, checked or not,
 * passes through unwrapped.
 */
final class ProfileTastesListCallable implements Callable {
    private static final ProfileTastesListCallable instance = new ProfileTastesListCallable();

    private ProfileTastesListCallable() {}

    public static Callable getInstance() {
        return instance;
    }

    @Override
    public Object call() {
        try {
            return UserDetailFragment.fetchTastesList();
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
