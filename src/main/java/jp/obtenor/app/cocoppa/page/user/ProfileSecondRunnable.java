package jp.obtenor.app.cocoppa.page.user;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Calls reload on the fragment it was created with, keeping that fragment referenced.
 */
final class ProfileSecondRunnable implements Runnable {
    private final UserDetailFragment owner;

    private ProfileSecondRunnable(UserDetailFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(UserDetailFragment owner) {
        return new ProfileSecondRunnable(owner);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.owner.reload();
    }
}
