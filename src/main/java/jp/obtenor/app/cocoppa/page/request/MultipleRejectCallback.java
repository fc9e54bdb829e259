/*
 * Passes a jdeferred promise's rejection to RequestMaterialActivity.onLoadFailed, cast to
 * OneReject. This holds only when the callback is attached to a multiple-promise; otherwise the
 * cast throws.
 */
package jp.obtenor.app.cocoppa.page.request;

import org.jdeferred.FailCallback;
import org.jdeferred.multiple.OneReject;

final class MultipleRejectCallback implements FailCallback {
    private final RequestMaterialActivity activity;

    private MultipleRejectCallback(RequestMaterialActivity activity) {
        this.activity = activity;
    }

    public static FailCallback create(RequestMaterialActivity activity) {
        return new MultipleRejectCallback(activity);
    }

    @Override
    public void onFail(Object obj) {
        this.activity.onLoadFailed((OneReject) obj);
    }
}
