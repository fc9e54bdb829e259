/*
 * Runnable that calls retryLoad on the UserEditActivity given to create, holding that activity
 * while the runnable is referenced.
 */
package jp.obtenor.app.cocoppa.page.user;

final class UserEditRunnable implements Runnable {
    private final UserEditActivity activity;

    private UserEditRunnable(UserEditActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(UserEditActivity activity) {
        return new UserEditRunnable(activity);
    }

    @Override
    public void run() {
        this.activity.retryLoad();
    }
}
