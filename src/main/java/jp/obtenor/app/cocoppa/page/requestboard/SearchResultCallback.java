package jp.obtenor.app.cocoppa.page.requestboard;

import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList;
import jp.obtenor.app.cocoppa.util.AppUtils;

/**
 * Ties a like change to one search item, so the fragment's setGood knows which item changed
 * and in which direction.
 */
final class SearchResultCallback implements AppUtils.LikeListener {
    private final RequestBoardListFragment fragment;
    private final RequestSearchList.RequestSearch search;

    private SearchResultCallback(RequestBoardListFragment fragment, RequestSearchList.RequestSearch search) {
        this.fragment = fragment;
        this.search = search;
    }

    public static AppUtils.LikeListener create(RequestBoardListFragment fragment, RequestSearchList.RequestSearch search) {
        return new SearchResultCallback(fragment, search);
    }

    @Override
    public void onLikeChanged(boolean like) {
        fragment.setGood(search, like);
    }
}
