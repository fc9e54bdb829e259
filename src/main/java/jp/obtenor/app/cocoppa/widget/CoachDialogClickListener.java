/*
 * Click listener that passes each click, with the clicked view, to onRootClick of the CoachDialog
 * given to the static of factory, the only way to build one.
 */
package jp.obtenor.app.cocoppa.widget;

import android.view.View;

/**
 * click listener
 */
final class CoachDialogClickListener implements View.OnClickListener {
  private final CoachDialog dialog;

  private CoachDialogClickListener(final CoachDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener of(final CoachDialog dialog) {
    return new CoachDialogClickListener(dialog);
  }

  @Override
  public void onClick(final View view) {
    dialog.onRootClick(view);
  }
}
