/*
 * Turns a click into a call to EntryInfoActivity.handleDialogCancelClick, passing the dialog
 * captured by create and the clicked view, so each listener instance serves one dialog.
 */
package jp.obtenor.app.cocoppa.entry;

import android.app.Dialog;
import android.view.View;

final class EntryInfoDialogCancelClick implements View.OnClickListener {
  private final EntryInfoActivity activity;
  private final Dialog dialog;

  private EntryInfoDialogCancelClick(EntryInfoActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  public static View.OnClickListener create(EntryInfoActivity activity, Dialog dialog) {
    return new EntryInfoDialogCancelClick(activity, dialog);
  }

  @Override
  public void onClick(View v) {
    activity.handleDialogCancelClick(dialog, v);
  }
}
