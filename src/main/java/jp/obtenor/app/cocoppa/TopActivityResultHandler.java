/*
 * jdeferred done callback bound to one MainTopActivity. It casts the resolved value to String and
 * passes it to applyTrialCounts.
 */
package jp.obtenor.app.cocoppa;

import org.jdeferred.DoneCallback;

final class TopActivityResultHandler implements DoneCallback {
  private final MainTopActivity activity;

  private TopActivityResultHandler(MainTopActivity activity) {
    this.activity = activity;
  }

  public static DoneCallback create(MainTopActivity activity) {
    return new TopActivityResultHandler(activity);
  }

  @Override
  public void onDone(Object result) {
    activity.applyTrialCounts((String) result);
  }
}
