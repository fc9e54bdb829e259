/*
 * Forwards a click to SearchMaterialsHolder.toggleApp together with the view and ContentApp
 * captured when the listener was created.
 */
package jp.obtenor.app.cocoppa.search;

import android.view.View;

import jp.obtenor.app.cocoppa.network.gsonmodel.ContentApp;

final class MaterialAppClickListener implements View.OnClickListener {
    private final SearchDetailFragment.SearchMaterialsHolder holder;
    private final View view;
    private final ContentApp app;

    private MaterialAppClickListener(
            final SearchDetailFragment.SearchMaterialsHolder holder,
            final View view,
            final ContentApp app
    ) {
        this.holder = holder;
        this.view = view;
        this.app = app;
    }

    public static View.OnClickListener create(
            final SearchDetailFragment.SearchMaterialsHolder holder,
            final View view,
            final ContentApp app
    ) {
        return new MaterialAppClickListener(holder, view, app);
    }

    @Override
    public void onClick(View view) {
        // Two views are passed: this.view is the one captured at creation, and the parameter is
        // the view that was actually clicked. They go after the app, in that order.
        holder.toggleApp(this.view, app, view);
    }
}
