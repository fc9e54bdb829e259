/*
 * Runnable bound to one MainTopActivity whose run calls that activity's retryLoad; instances come
 * only from create.
 */
package jp.obtenor.app.cocoppa;

final class TopActivityRefresher implements Runnable {
  private final MainTopActivity activity;

  private TopActivityRefresher(MainTopActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(MainTopActivity activity) {
    return new TopActivityRefresher(activity);
  }

  @Override
  public void run() {
    activity.retryLoad();
  }
}
