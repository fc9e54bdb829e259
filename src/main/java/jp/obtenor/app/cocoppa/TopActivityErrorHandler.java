/*
 * jdeferred fail callback bound to one MainTopActivity. It casts the rejection value to Throwable
 * and hands it to that activity's handleDeferredError; instances come only from create.
 */
package jp.obtenor.app.cocoppa;

import org.jdeferred.FailCallback;

final class TopActivityErrorHandler implements FailCallback {
  private final MainTopActivity activity;

  private TopActivityErrorHandler(MainTopActivity activity) {
    this.activity = activity;
  }

  public static FailCallback create(MainTopActivity activity) {
    return new TopActivityErrorHandler(activity);
  }

  @Override
  public void onFail(Object result) {
    activity.handleDeferredError((Throwable) result);
  }
}
