/*
 * handle holds no per-call data, so the single instance from getInstance can serve any fragment.
 * It differs from the next-fragment handlers only in calling startPostActivity instead of
 * openNextFragment.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

/**
 * Stateless singleton that passes the fragment and view to NoWorkNoDlLikeFragment.startPostActivity.
 */
final class PostClickHandler implements NoWorkNoDlLikeFragment.ClickHandler {
    private static final PostClickHandler INSTANCE = new PostClickHandler();

    private PostClickHandler() {
    }

    public static NoWorkNoDlLikeFragment.ClickHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handle(NoWorkNoDlLikeFragment fragment, View view) {
        NoWorkNoDlLikeFragment.startPostActivity(fragment, view);
    }
}
