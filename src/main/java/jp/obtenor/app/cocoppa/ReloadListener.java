package jp.obtenor.app.cocoppa;

/**
 * The reload callback of the error views, under the name that the screens import; the same
 * callback as BaseNavigationFragment.ReloadListener.
 */
public interface ReloadListener extends BaseNavigationFragment.ReloadListener {
}
