/*
 * Callable bound to one MainTopActivity that returns its buildRequestKey() result; exceptions
 * propagate to the caller running it.
 */
package jp.obtenor.app.cocoppa;

import java.util.concurrent.Callable;

final class TopActivityLoader implements Callable {
  private final MainTopActivity activity;

  private TopActivityLoader(MainTopActivity activity) {
    this.activity = activity;
  }

  public static Callable create(MainTopActivity activity) {
    return new TopActivityLoader(activity);
  }

  @Override
  public Object call() throws Exception {
    return activity.buildRequestKey();
  }
}
