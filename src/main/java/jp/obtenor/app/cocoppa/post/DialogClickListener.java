package jp.obtenor.app.cocoppa.post;

import android.content.DialogInterface;

import jp.obtenor.app.cocoppa.util.ViewHelpers;

/**
 * Forwards dialog clicks, with the builder captured at creation, to the static
 * BasePostActivity.onDialogItemClick handler.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
  private final ViewHelpers.MenuBuilder listener;

  private DialogClickListener(ViewHelpers.MenuBuilder listener) {
    this.listener = listener;
  }

  public static DialogInterface.OnClickListener create(ViewHelpers.MenuBuilder listener) {
    return new DialogClickListener(listener);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    BasePostActivity.onDialogItemClick(listener, dialog, which);
  }
}
