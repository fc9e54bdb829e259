/*
 * Runs the device-key request as a Callable, so the tutorial screen can hand it to a deferred
 * manager and run it off the calling thread.
 */
package jp.obtenor.app.cocoppa.tutorial;

import java.util.concurrent.Callable;

final class DeviceKeyCallable implements Callable<String> {

  private final TutorialActivity activity;

  private DeviceKeyCallable(TutorialActivity activity) {
    this.activity = activity;
  }

  public static Callable<String> create(TutorialActivity activity) {
    return new DeviceKeyCallable(activity);
  }

  @Override
  public String call() throws Exception {
    return activity.buildDeviceKey();
  }
}
