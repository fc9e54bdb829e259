/*
 * Runnable that calls onSecondNewsResultDone on the stored BaseActivity when run, so that callback
 * can be posted as a task.
 */
package jp.obtenor.app.cocoppa;

final class SecondNewsResultRunnable implements Runnable {
  private final BaseActivity activity;

  private SecondNewsResultRunnable(BaseActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(BaseActivity activity) {
    return new SecondNewsResultRunnable(activity);
  }

  @Override
  public void run() {
    activity.onSecondNewsResultDone();
  }
}
