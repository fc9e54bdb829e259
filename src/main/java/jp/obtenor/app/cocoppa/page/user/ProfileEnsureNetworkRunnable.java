package jp.obtenor.app.cocoppa.page.user;

/**
 * Calls ensureNetwork on the fragment it was created with, keeping that fragment referenced.
 */
final class ProfileEnsureNetworkRunnable implements Runnable {
    private final UserDetailFragment owner;

    private ProfileEnsureNetworkRunnable(UserDetailFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(UserDetailFragment owner) {
        return new ProfileEnsureNetworkRunnable(owner);
    }

    @Override
    public void run() {
        this.owner.ensureNetwork();
    }
}
