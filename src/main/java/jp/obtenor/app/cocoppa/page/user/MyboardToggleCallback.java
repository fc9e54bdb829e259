/*
 * Ties one myboard item to the fragment, so a like toggle reports back through
 * onMyboardLikeChanged with that item and the new like value.
 */
package jp.obtenor.app.cocoppa.page.user;

import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;
import jp.obtenor.app.cocoppa.util.AppUtils;

final class MyboardToggleCallback implements AppUtils.LikeListener {
    private final MyPageFragment fragment;
    /**
     * Fixed when the listener is made, so each board needs its own listener.
     */
    private final MyboardList.Myboard myboard;

    private MyboardToggleCallback(MyPageFragment fragment, MyboardList.Myboard myboard) {
        this.fragment = fragment;
        this.myboard = myboard;
    }

    public static AppUtils.LikeListener create(MyPageFragment fragment, MyboardList.Myboard myboard) {
        return new MyboardToggleCallback(fragment, myboard);
    }

    @Override
    public void onLikeChanged(boolean newValue) {
        fragment.onMyboardLikeChanged(myboard, newValue);
    }
}
