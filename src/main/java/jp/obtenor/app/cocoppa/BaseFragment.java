package jp.obtenor.app.cocoppa;

/**
 * The navigation fragment under the name that some screens extend; the same base as
 * BaseNavigationFragment.
 */
public class BaseFragment extends BaseNavigationFragment {

    public interface FragmentEventListener extends jp.obtenor.app.cocoppa.listener.FragmentEventListener {
    }
}
