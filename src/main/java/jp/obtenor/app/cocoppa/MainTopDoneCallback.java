/*
 * jdeferred done callback that casts the promise result to String and passes it, with the key
 * captured at creation, to MainTopActivity.handlePopupResponse; a non-String result throws
 * ClassCastException.
 */
package jp.obtenor.app.cocoppa;

import org.jdeferred.DoneCallback;

final class MainTopDoneCallback implements DoneCallback {
  private final MainTopActivity activity;

  private final String key;

  private MainTopDoneCallback(MainTopActivity activity, String key) {
    this.activity = activity;
    this.key = key;
  }

  public static DoneCallback create(MainTopActivity activity, String key) {
    return new MainTopDoneCallback(activity, key);
  }

  @Override
  public void onDone(Object result) {
    activity.handlePopupResponse(key, (String) result);
  }
}
