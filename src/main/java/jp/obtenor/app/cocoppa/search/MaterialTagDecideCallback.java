/*
 * Receives the tag list decided in a TagDialogFragment and passes it to onTagsDecided on the
 * SearchDetailFragment$SearchMaterialsHolder$1 object given at creation.
 */
package jp.obtenor.app.cocoppa.search;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.list.TagDialogFragment;

final class MaterialTagDecideCallback implements TagDialogFragment.DecideCallback {
    private final SearchDetailFragment$SearchMaterialsHolder$1 outer;

    private MaterialTagDecideCallback(SearchDetailFragment$SearchMaterialsHolder$1 outer) {
        this.outer = outer;
    }

    public static TagDialogFragment.DecideCallback create(SearchDetailFragment$SearchMaterialsHolder$1 outer) {
        return new MaterialTagDecideCallback(outer);
    }

    @Override
    public void onClickButton(ArrayList list) {
        outer.onTagsDecided(list);
    }
}
