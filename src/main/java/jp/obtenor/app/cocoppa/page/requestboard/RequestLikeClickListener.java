/*
 * Handles taps on the like control of the board card in RequestBoardListFragment. When the user is
 * logged in, it asks AppUtils to toggle the like on the fragment's current request. setLike stores
 * the new state as 1 or 0 on that request and rebinds the board.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import android.view.View;

import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.util.AppUtils;

class RequestLikeClickListener implements View.OnClickListener {
    final RequestBoardListFragment fragment;

    RequestLikeClickListener(RequestBoardListFragment requestboardlistfragment) {
        fragment = requestboardlistfragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.isLogined(UrgeSigninDialogFragment.Reason.LIKE)) {
            AppUtils.setLiked(fragment.getActivity(), "request", fragment.request.isGood == 0, fragment.request.id, ListFragmentCallback.create(this));
        }
    }

    final void setLike(boolean good) {
        fragment.request.isGood = good ? 1 : 0;
        fragment.bindBoard();
    }
}
