/*
 * Binds an ImageView, a list and a SearchContent to a SearchMaterialsHolder. On each click it
 * calls toggleColor with those three values, followed by the clicked view.
 */
package jp.obtenor.app.cocoppa.search;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

import jp.obtenor.app.cocoppa.network.gsonmodel.SearchContent;

final class MaterialImageClickListener implements View.OnClickListener {
    private final SearchDetailFragment.SearchMaterialsHolder holder;
    private final ImageView imageView;
    /**
     * This is a raw List, so its element type is not checked here. It is passed unchanged to
     * toggleColor.
     */
    private final List list;
    private final SearchContent content;

    private MaterialImageClickListener(
            final SearchDetailFragment.SearchMaterialsHolder holder,
            final ImageView imageView,
            final List list,
            final SearchContent content
    ) {
        this.holder = holder;
        this.imageView = imageView;
        this.list = list;
        this.content = content;
    }

    public static View.OnClickListener create(
            final SearchDetailFragment.SearchMaterialsHolder holder,
            final ImageView imageView,
            final List list,
            final SearchContent content
    ) {
        return new MaterialImageClickListener(holder, imageView, list, content);
    }

    @Override
    public void onClick(View view) {
        // The captured imageView and the clicked view can be different objects, so both are
        // passed.
        holder.toggleColor(imageView, list, content, view);
    }
}
