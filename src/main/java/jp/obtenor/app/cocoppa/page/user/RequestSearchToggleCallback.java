/*
 * Ties one request search item to the fragment, so a like toggle reports back through
 * onRequestLikeChanged with that item and the new like value.
 */
package jp.obtenor.app.cocoppa.page.user;

import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList;
import jp.obtenor.app.cocoppa.util.AppUtils;

final class RequestSearchToggleCallback implements AppUtils.LikeListener {
    private final MyPageFragment fragment;
    /**
     * Fixed when the listener is made, so each request search item needs its own listener.
     */
    private final RequestSearchList.RequestSearch requestSearch;

    private RequestSearchToggleCallback(MyPageFragment fragment, RequestSearchList.RequestSearch requestSearch) {
        this.fragment = fragment;
        this.requestSearch = requestSearch;
    }

    public static AppUtils.LikeListener create(MyPageFragment fragment, RequestSearchList.RequestSearch requestSearch) {
        return new RequestSearchToggleCallback(fragment, requestSearch);
    }

    @Override
    public void onLikeChanged(boolean newValue) {
        fragment.onRequestLikeChanged(requestSearch, newValue);
    }
}
