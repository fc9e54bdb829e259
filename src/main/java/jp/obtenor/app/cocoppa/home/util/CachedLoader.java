/*
 * Keeps the last delivered result so that a restarted loader hands it back at once. It reloads
 * only when it has no result or its content changed, and a reset cancels any running load and
 * drops the result.
 */
package jp.obtenor.app.cocoppa.home.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class CachedLoader<D> extends AsyncTaskLoader<D> {

    private D result;

    public CachedLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) return;

        result = data;

        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }

        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        result = null;
    }
}
