package jp.obtenor.app.cocoppa.home.themestore.api;

/**
 * Result of a store API request: the response (usually its JSON string) or a failure code.
 */
public interface ApiCallback {

	void onSuccess(Object response);

	void onFailure(int code);
}
