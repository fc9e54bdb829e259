/*
 * Hands a resolved jdeferred promise's value to EntryInfoActivity.handleResult, casting it to
 * String, so the promise must resolve with a String or null.
 */
package jp.obtenor.app.cocoppa.entry;

import org.jdeferred.DoneCallback;

final class EntryInfoDoneCallback implements DoneCallback {
  private final EntryInfoActivity activity;

  private EntryInfoDoneCallback(EntryInfoActivity activity) {
    this.activity = activity;
  }

  public static DoneCallback create(EntryInfoActivity activity) {
    return new EntryInfoDoneCallback(activity);
  }

  @Override
  public void onDone(Object result) {
    activity.handleResult((String) result);
  }
}
