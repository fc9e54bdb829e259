package jp.obtenor.app.cocoppa.network;

/**
 * The result callback of the API tasks, under the name that the screens import; the same
 * callback as ApiTask.ApiCallback.
 */
public interface ApiCallback extends ApiTask.ApiCallback {

    interface ApiCallbackListener extends ApiCallback {
    }
}
