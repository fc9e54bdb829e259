package jp.obtenor.app.cocoppa.page.user;

/**
 * Calls reload on the fragment it was created with, keeping that fragment referenced.
 */
final class ProfileReloadRunnable implements Runnable {
    private final UserDetailFragment owner;

    private ProfileReloadRunnable(UserDetailFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(UserDetailFragment owner) {
        return new ProfileReloadRunnable(owner);
    }

    @Override
    public void run() {
        this.owner.reload();
    }
}
