/*
 * Passes a jdeferred promise's resolved value to RequestMaterialActivity.onDataLoaded, cast to
 * MultipleResults. This holds only when the callback is attached to a multiple-promise; otherwise
 * the cast throws.
 */
package jp.obtenor.app.cocoppa.page.request;

import org.jdeferred.DoneCallback;
import org.jdeferred.multiple.MultipleResults;

final class MultipleDoneCallback implements DoneCallback {
    private final RequestMaterialActivity activity;

    private MultipleDoneCallback(RequestMaterialActivity activity) {
        this.activity = activity;
    }

    public static DoneCallback create(RequestMaterialActivity activity) {
        return new MultipleDoneCallback(activity);
    }

    @Override
    public void onDone(Object obj) {
        this.activity.onDataLoaded((MultipleResults) obj);
    }
}
