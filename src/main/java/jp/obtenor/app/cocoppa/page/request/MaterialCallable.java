package jp.obtenor.app.cocoppa.page.request;

import java.util.concurrent.Callable;

/**
 * Wraps this activity's postRequest as a Callable. Exceptions propagate out of call().
 */
final class MaterialCallable implements Callable {
    private final RequestMaterialActivity activity;

    private MaterialCallable(RequestMaterialActivity activity) {
        this.activity = activity;
    }

    public static Callable create(RequestMaterialActivity activity) {
        return new MaterialCallable(activity);
    }

    @Override
    public Object call() throws Exception {
        return this.activity.postRequest();
    }
}
