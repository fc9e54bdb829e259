/*
 * handle keeps nothing between calls, so the one instance from getInstance can serve every
 * fragment. Its behavior is identical to NextFragmentTapHandler, which forwards to the same static
 * method.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

/**
 * Stateless singleton that passes the fragment and view to NoWorkNoDlLikeFragment.openNextFragment.
 */
final class NextFragmentClickHandler implements NoWorkNoDlLikeFragment.ClickHandler {
    private static final NextFragmentClickHandler INSTANCE = new NextFragmentClickHandler();

    private NextFragmentClickHandler() {
    }

    public static NoWorkNoDlLikeFragment.ClickHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(NoWorkNoDlLikeFragment fragment, View view) {
        NoWorkNoDlLikeFragment.openNextFragment(fragment, view);
    }
}
