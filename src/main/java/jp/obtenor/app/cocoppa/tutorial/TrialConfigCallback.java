/*
 * A single stateless instance receives the device-key response when the promise resolves and
 * passes the string straight to TutorialActivity.applyTrialConfig.
 */
package jp.obtenor.app.cocoppa.tutorial;

import org.jdeferred.DoneCallback;

final class TrialConfigCallback implements DoneCallback<String> {

  private static final TrialConfigCallback INSTANCE = new TrialConfigCallback();

  private TrialConfigCallback() {}

  public static DoneCallback<String> getInstance() {
    return INSTANCE;
  }

  @Override
  public void onDone(String result) {
    TutorialActivity.applyTrialConfig(result);
  }
}
