/*
 * Ties one Material to a click: create builds a listener that remembers an adapter and a material,
 * and onClick forwards both, plus the clicked view, to CcphMaterialListAdapter.openMaterial.
 */
package jp.obtenor.app.cocoppa.search;

import android.view.View;

import jp.obtenor.library.ccphlibrary.model.Material;

final class MaterialClickListener implements View.OnClickListener {

    // region Fields

    private final CcphMaterialListAdapter adapter;
    private final Material material;

    // endregion

    // region Constructors

    private MaterialClickListener(
            final CcphMaterialListAdapter adapter,
            final Material material) {
        this.adapter = adapter;
        this.material = material;
    }

    // endregion

    // region Public methods

    public static View.OnClickListener create(final CcphMaterialListAdapter adapter, final Material material) {
        // The constructor is private, so this factory is the only way to build one, and callers
        // see only the View.OnClickListener type.
        return new MaterialClickListener(adapter, material);
    }

    // endregion

    // region View.OnClickListener implementation

    @Override
    public void onClick(final View view) {
        adapter.openMaterial(material, view);
    }

    // endregion
}
