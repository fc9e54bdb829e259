package jp.obtenor.app.cocoppa.listener;

/**
 * A screen that shows a reload button when a request fails: a tap on it passes back the name of
 * the request to send again.
 */
public interface FragmentEventListener {

	void onReloadBtnClick(String name);
}
