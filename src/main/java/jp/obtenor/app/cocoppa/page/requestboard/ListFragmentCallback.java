package jp.obtenor.app.cocoppa.page.requestboard;

import jp.obtenor.app.cocoppa.util.AppUtils;

/**
 * Forwards each like change as-is to setLike on the held RequestBoardListFragment$13 instance.
 */
final class ListFragmentCallback implements AppUtils.LikeListener {
    private final RequestBoardListFragment$13 listener;

    private ListFragmentCallback(RequestBoardListFragment$13 listener) {
        this.listener = listener;
    }

    public static AppUtils.LikeListener create(RequestBoardListFragment$13 listener) {
        return new ListFragmentCallback(listener);
    }

    @Override
    public void onLikeChanged(boolean like) {
        listener.setLike(like);
    }
}
