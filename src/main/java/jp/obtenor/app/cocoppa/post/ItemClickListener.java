/*
 * Routes list item taps to BasePostActivity.onMenuItemSelected, adding the MenuBuilder and
 * ListSelectDialog captured at creation to the adapter's own arguments. The builder and dialog are
 * fixed for each instance, so every dialog needs its own listener, built by create.
 */
package jp.obtenor.app.cocoppa.post;

import android.view.View;
import android.widget.AdapterView;

import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.widget.ListSelectDialog;

final class ItemClickListener implements AdapterView.OnItemClickListener {
  private final ViewHelpers.MenuBuilder builder;
  private final ListSelectDialog dialog;

  private ItemClickListener(ViewHelpers.MenuBuilder builder, ListSelectDialog dialog) {
    this.builder = builder;
    this.dialog = dialog;
  }

  public static AdapterView.OnItemClickListener create(ViewHelpers.MenuBuilder builder,
      ListSelectDialog dialog) {
    return new ItemClickListener(builder, dialog);
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    BasePostActivity.onMenuItemSelected(builder, dialog, parent, view, position, id);
  }
}
