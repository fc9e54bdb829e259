/*
 * Runnable that hands the stored ListTask to MyFirebaseInstanceIdService.executeRegistration when
 * run, so the registration can be queued wherever a Runnable is accepted.
 */
package jp.obtenor.app.cocoppa;

import jp.obtenor.app.cocoppa.network.request.ListTask;

final class FirebaseTokenRunnable implements Runnable {
  private final ListTask request;

  private FirebaseTokenRunnable(ListTask request) {
    this.request = request;
  }

  public static Runnable create(ListTask request) {
    return new FirebaseTokenRunnable(request);
  }

  @Override
  public void run() {
    MyFirebaseInstanceIdService.executeRegistration(request);
  }
}
