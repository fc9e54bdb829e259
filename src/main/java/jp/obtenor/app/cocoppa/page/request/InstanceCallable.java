/*
 * Wraps RequestMaterialActivity.fetchUserDetail as a Callable so it can be queued as a task. Its
 * result is returned unchanged, and exceptions propagate out of call.
 */
package jp.obtenor.app.cocoppa.page.request;

import java.util.concurrent.Callable;

final class InstanceCallable implements Callable {
    private final RequestMaterialActivity activity;

    private InstanceCallable(RequestMaterialActivity activity) {
        this.activity = activity;
    }

    public static Callable create(RequestMaterialActivity activity) {
        return new InstanceCallable(activity);
    }

    @Override
    public Object call() throws Exception {
        return this.activity.fetchUserDetail();
    }
}
