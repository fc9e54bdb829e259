/*
 * Runnable that calls onNewsResultDone on the stored BaseActivity when run, so that callback can
 * be posted as a task.
 */
package jp.obtenor.app.cocoppa;

final class NewsResultRunnable implements Runnable {
  private final BaseActivity activity;

  private NewsResultRunnable(BaseActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(BaseActivity activity) {
    return new NewsResultRunnable(activity);
  }

  @Override
  public void run() {
    activity.onNewsResultDone();
  }
}
