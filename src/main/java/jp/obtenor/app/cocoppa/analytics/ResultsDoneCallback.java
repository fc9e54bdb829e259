/*
 * Single shared DoneCallback for prefetchAll: onDone casts the value to MultipleResults and hands
 * it to AppPrefs.storeResults, which parses and stores each search.
 */
package jp.obtenor.app.cocoppa.analytics;

import org.jdeferred.DoneCallback;
import org.jdeferred.multiple.MultipleResults;

final class ResultsDoneCallback implements DoneCallback {
  private static final ResultsDoneCallback instance = new ResultsDoneCallback();

  private ResultsDoneCallback() { }

  public static DoneCallback getInstance() {
    return instance;
  }

  @Override
  public void onDone(Object o) {
    AppPrefs.storeResults((MultipleResults) o);
  }
}
