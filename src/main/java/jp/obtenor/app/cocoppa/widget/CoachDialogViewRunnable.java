/*
 * Runnable that, when run, calls applyLayoutParams on the CoachDialog.TimerDialog it holds with
 * the view captured at creation. CoachDialogOwnerRunnable does the reverse step through
 * restoreLayoutParams.
 */
package jp.obtenor.app.cocoppa.widget;

import android.view.View;

/**
 * Runnable(view)
 */
final class CoachDialogViewRunnable implements Runnable {
  private final CoachDialog.TimerDialog owner;
  private final View view;

  private CoachDialogViewRunnable(final CoachDialog.TimerDialog owner, final View view) {
    this.owner = owner;
    this.view = view;
  }

  /**
   * factory method
   */
  public static Runnable of(final CoachDialog.TimerDialog owner, final View view) {

    return new CoachDialogViewRunnable(owner, view);
  }

  @Override
  public void run() {
    owner.applyLayoutParams(view);
  }

}
