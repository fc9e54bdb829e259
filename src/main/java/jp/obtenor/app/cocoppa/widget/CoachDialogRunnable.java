/*
 * Runnable that calls dismissInternal on the CoachDialog passed to of; the private constructor
 * leaves that factory as the only way to create one.
 */
package jp.obtenor.app.cocoppa.widget;

/**
 * Runnable
 */
final class CoachDialogRunnable implements Runnable {
  private final CoachDialog dialog;

  private CoachDialogRunnable(final CoachDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * factory method
   */
  public static Runnable of(final CoachDialog dialog) {
    return new CoachDialogRunnable(dialog);
  }

  @Override
  public void run() {
    this.dialog.dismissInternal();
  }

}
