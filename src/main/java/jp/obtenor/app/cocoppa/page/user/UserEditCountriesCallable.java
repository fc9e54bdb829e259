package jp.obtenor.app.cocoppa.page.user;

import java.util.concurrent.Callable;

/**
 * Shared instance returning UserEditActivity.fetchCountries(). Any throwable, checked or not,
 * passes through unwrapped.
 */
final class UserEditCountriesCallable implements Callable {
    private static final UserEditCountriesCallable instance = new UserEditCountriesCallable();

    private UserEditCountriesCallable() {}

    public static Callable getInstance() {
        return instance;
    }

    @Override
    public Object call() {
        try {
            return UserEditActivity.fetchCountries();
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
