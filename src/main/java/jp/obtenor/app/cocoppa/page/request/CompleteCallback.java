/*
 * Forwards a jdeferred promise's final outcome, whether resolved or rejected, to
 * RequestMaterialActivity.onLoadFinished. The casts assume a multiple-promise, whose resolve value
 * is MultipleResults and whose reject value is OneReject; any other promise would throw
 * ClassCastException.
 */
package jp.obtenor.app.cocoppa.page.request;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

final class CompleteCallback implements AlwaysCallback {
    private final RequestMaterialActivity activity;

    private CompleteCallback(RequestMaterialActivity activity) {
        this.activity = activity;
    }

    public static AlwaysCallback create(RequestMaterialActivity activity) {
        return new CompleteCallback(activity);
    }

    @Override
    public void onAlways(Promise.State state, Object obj, Object obj2) {
        this.activity.onLoadFinished(state, (MultipleResults) obj, (OneReject) obj2);
    }
}
