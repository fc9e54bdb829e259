/*
 * Ties a LinearLayout and a tag string to a SearchMaterialsHolder. On each click it asks the
 * holder to remove that tag through removeTag.
 */
package jp.obtenor.app.cocoppa.search;

import android.view.View;
import android.widget.LinearLayout;

final class MaterialTextClickListener implements View.OnClickListener {
    private final SearchDetailFragment.SearchMaterialsHolder holder;
    private final LinearLayout layout;
    private final String text;

    private MaterialTextClickListener(
            final SearchDetailFragment.SearchMaterialsHolder holder,
            final LinearLayout layout,
            final String text
    ) {
        this.holder = holder;
        this.layout = layout;
        this.text = text;
    }

    public static View.OnClickListener create(
            final SearchDetailFragment.SearchMaterialsHolder holder,
            final LinearLayout layout,
            final String text
    ) {
        return new MaterialTextClickListener(holder, layout, text);
    }

    @Override
    public void onClick(View view) {
        // The layout and text captured at creation come before the clicked view in the call.
        holder.removeTag(layout, text, view);
    }
}
