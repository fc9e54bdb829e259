/*
 * Sends every click to the holder's onAddAppClick along with the clicked view. Instances come only
 * from create, because the constructor is private.
 */
package jp.obtenor.app.cocoppa.search;

import android.view.View;

final class MaterialBoundClickListener implements View.OnClickListener {
    private final SearchDetailFragment.SearchMaterialsHolder holder;

    private MaterialBoundClickListener(SearchDetailFragment.SearchMaterialsHolder holder) {
        this.holder = holder;
    }

    public static View.OnClickListener create(SearchDetailFragment.SearchMaterialsHolder holder) {
        return new MaterialBoundClickListener(holder);
    }

    @Override
    public void onClick(View view) {
        holder.onAddAppClick(view);
    }
}
