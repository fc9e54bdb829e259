/*
 * Passes a rejected promise's value, cast to Throwable, to EntryInfoActivity through the static
 * access$4600 together with the activity instance.
 */
package jp.obtenor.app.cocoppa.entry;

import org.jdeferred.FailCallback;

final class EntryInfoFailCallback implements FailCallback {
  private final EntryInfoActivity activity;

  private EntryInfoFailCallback(EntryInfoActivity activity) {
    this.activity = activity;
  }

  public static FailCallback create(EntryInfoActivity activity) {
    return new EntryInfoFailCallback(activity);
  }

  @Override
  public void onFail(Object result) {
    EntryInfoActivity.access$4600(activity, (Throwable) result);
  }
}
