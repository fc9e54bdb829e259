/*
 * Shared stateless jdeferred done callback that casts the resolved value to String and passes it
 * to MainTopActivity.saveCountryList.
 */
package jp.obtenor.app.cocoppa;

import org.jdeferred.DoneCallback;

final class StaticTopResultHandler implements DoneCallback {
  private static final StaticTopResultHandler instance = new StaticTopResultHandler();

  private StaticTopResultHandler() {}

  public static DoneCallback getInstance() {
    return instance;
  }

  @Override
  public void onDone(Object result) {
    MainTopActivity.saveCountryList((String) result);
  }
}
