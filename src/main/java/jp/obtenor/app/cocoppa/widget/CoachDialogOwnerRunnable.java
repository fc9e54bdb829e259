/*
 * Runnable that, when run, calls restoreLayoutParams on the CoachDialog.TimerDialog it holds with
 * the view captured at creation. Its counterpart CoachDialogViewRunnable calls applyLayoutParams
 * with the same kind of pair.
 */
package jp.obtenor.app.cocoppa.widget;

import android.view.View;

/**
 * Runnable(owner)
 */
final class CoachDialogOwnerRunnable implements Runnable {
  private final CoachDialog.TimerDialog owner;
  private final View view;

  private CoachDialogOwnerRunnable(final CoachDialog.TimerDialog owner, final View view) {
    this.owner = owner;
    this.view = view;
  }

  /**
   * factory method
   */
  public static Runnable of(final CoachDialog.TimerDialog owner, final View view) {
    return new CoachDialogOwnerRunnable(owner, view);
  }

  @Override
  public void run() {
    owner.restoreLayoutParams(view);
  }
}
