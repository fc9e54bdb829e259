/*
 * Routes a row click in a list-select dialog to RequestMaterialActivity.onSourceSelected. It adds
 * the dialog that owns the list to the usual click arguments, so the activity knows which dialog
 * the choice came from. The activity and dialog are fixed when create is called, and position and
 * id pass through unchanged.
 */
package jp.obtenor.app.cocoppa.page.request;

import android.view.View;
import android.widget.AdapterView;

import jp.obtenor.app.cocoppa.widget.ListSelectDialog;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final RequestMaterialActivity activity;
    private final ListSelectDialog dialog;

    private ItemClickListener(RequestMaterialActivity activity, ListSelectDialog listSelectDialog) {
        this.activity = activity;
        this.dialog = listSelectDialog;
    }

    public static AdapterView.OnItemClickListener create(RequestMaterialActivity activity, ListSelectDialog listSelectDialog) {
        return new ItemClickListener(activity, listSelectDialog);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        this.activity.onSourceSelected(this.dialog, adapterView, view, position, id);
    }
}
