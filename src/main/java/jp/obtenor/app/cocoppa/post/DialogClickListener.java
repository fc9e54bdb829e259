/*
 * Adapts a dialog click to BasePostActivity.onDialogItemClick, passing on the MenuBuilder captured
 * at creation along with the dialog and the clicked index. The constructor is private, so each
 * instance, one per builder, comes from create.
 */
package jp.obtenor.app.cocoppa.post;

import android.content.DialogInterface;

import jp.obtenor.app.cocoppa.util.ViewHelpers;

final class DialogClickListener implements DialogInterface.OnClickListener {
  private final ViewHelpers.MenuBuilder builder;

  private DialogClickListener(ViewHelpers.MenuBuilder builder) {
    this.builder = builder;
  }

  public static DialogInterface.OnClickListener create(ViewHelpers.MenuBuilder builder) {
    return new DialogClickListener(builder);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    BasePostActivity.onDialogItemClick(builder, dialog, which);
  }
}
