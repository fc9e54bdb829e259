/*
 * Bridges a CoachDialog's dismiss event to a CoachDialogSequence, so closing one coach dialog asks
 * the sequence to show its next one.
 */
package jp.obtenor.app.cocoppa;

import jp.obtenor.app.cocoppa.widget.CoachDialog;

final class CoachDismissCallback implements CoachDialog.OnDismissListener {
  private final CoachDialogSequence target;

  private CoachDismissCallback(CoachDialogSequence target) {
    this.target = target;
  }

  public static CoachDialog.OnDismissListener create(CoachDialogSequence target) {
    return new CoachDismissCallback(target);
  }

  @Override
  public void onDismiss() {
    target.showNext();
  }
}
