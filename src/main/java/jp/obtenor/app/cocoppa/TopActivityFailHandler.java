/*
 * jdeferred fail callback bound to one MainTopActivity. It casts the rejection value to Throwable
 * and forwards it to that activity's handleApiError; instances come only from create.
 */
package jp.obtenor.app.cocoppa;

import org.jdeferred.FailCallback;

final class TopActivityFailHandler implements FailCallback {
  private final MainTopActivity activity;

  private TopActivityFailHandler(MainTopActivity activity) {
    this.activity = activity;
  }

  public static FailCallback create(MainTopActivity activity) {
    return new TopActivityFailHandler(activity);
  }

  @Override
  public void onFail(Object result) {
    activity.handleApiError((Throwable) result);
  }
}
