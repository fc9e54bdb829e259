/*
 * Binds a click to one dialog: each click calls EntryInfoActivity.handleDialogClick with that
 * dialog and the clicked view, letting the activity tell which dialog was used.
 */
package jp.obtenor.app.cocoppa.entry;

import android.app.Dialog;
import android.view.View;

final class EntryInfoDialogClick implements View.OnClickListener {
  private final EntryInfoActivity activity;
  private final Dialog dialog;

  private EntryInfoDialogClick(EntryInfoActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  public static View.OnClickListener create(EntryInfoActivity activity, Dialog dialog) {
    return new EntryInfoDialogClick(activity, dialog);
  }

  @Override
  public void onClick(View v) {
    activity.handleDialogClick(dialog, v);
  }
}
