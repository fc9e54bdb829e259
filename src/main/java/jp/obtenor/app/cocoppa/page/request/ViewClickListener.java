/*
 * Handles a click by calling RequestMaterialActivity.removeColor with the view captured at create
 * time and the view that was clicked, so each listener instance serves one fixed target view.
 */
package jp.obtenor.app.cocoppa.page.request;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {
    private final RequestMaterialActivity activity;
    private final View target;

    private ViewClickListener(RequestMaterialActivity activity, View view) {
        this.activity = activity;
        this.target = view;
    }

    public static View.OnClickListener create(RequestMaterialActivity activity, View view) {
        return new ViewClickListener(activity, view);
    }

    @Override
    public void onClick(View view) {
        this.activity.removeColor(this.target, view);
    }
}
