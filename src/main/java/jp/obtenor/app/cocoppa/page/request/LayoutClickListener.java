/*
 * Handles a click by calling RequestMaterialActivity.removeApp with the LinearLayout captured at
 * create time and the view that was clicked. Because of that, each listener instance serves one
 * layout only.
 */
package jp.obtenor.app.cocoppa.page.request;

import android.view.View;
import android.widget.LinearLayout;

final class LayoutClickListener implements View.OnClickListener {
    private final RequestMaterialActivity activity;
    private final LinearLayout layout;

    private LayoutClickListener(RequestMaterialActivity activity, LinearLayout linearLayout) {
        this.activity = activity;
        this.layout = linearLayout;
    }

    public static View.OnClickListener create(RequestMaterialActivity activity, LinearLayout linearLayout) {
        return new LayoutClickListener(activity, linearLayout);
    }

    @Override
    public void onClick(View view) {
        this.activity.removeApp(this.layout, view);
    }
}
