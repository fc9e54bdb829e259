/*
 * Adapts a RequestLikeClickListener to AppUtils.LikeListener so code that reports like changes can
 * drive it directly.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import jp.obtenor.app.cocoppa.util.AppUtils;

/**
 * Forwards each like change as-is to setLike on the held RequestLikeClickListener instance.
 */
final class ListFragmentCallback implements AppUtils.LikeListener {
    private final RequestLikeClickListener listener;

    private ListFragmentCallback(RequestLikeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each call wraps the given listener in a new instance; no wrapper is shared between
     * listeners.
     */
    public static AppUtils.LikeListener create(RequestLikeClickListener listener) {
        return new ListFragmentCallback(listener);
    }

    @Override
    public void onLikeChanged(boolean like) {
        listener.setLike(like);
    }
}
