/*
 * Forwards a settled jdeferred promise to EntryInfoActivity.handleAlways, passing the state, the
 * resolved value cast to String and the rejection cast to Throwable.
 */
package jp.obtenor.app.cocoppa.entry;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

final class EntryInfoAlwaysCallback implements AlwaysCallback {
  private final EntryInfoActivity activity;

  private EntryInfoAlwaysCallback(EntryInfoActivity activity) {
    this.activity = activity;
  }

  public static AlwaysCallback create(EntryInfoActivity activity) {
    return new EntryInfoAlwaysCallback(activity);
  }

  @Override
  public void onAlways(Promise.State state, Object resolved, Object rejected) {
    activity.handleAlways(state, (String) resolved, (Throwable) rejected);
  }
}
