/*
 * Wraps EntryInfoActivity.runDelayedAction as a Runnable so it can be scheduled and run later
 * against the held activity.
 */
package jp.obtenor.app.cocoppa.entry;

final class EntryInfoRunnable implements Runnable {
  private final EntryInfoActivity activity;

  private EntryInfoRunnable(EntryInfoActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(EntryInfoActivity activity) {
    return new EntryInfoRunnable(activity);
  }

  @Override
  public void run() {
    activity.runDelayedAction();
  }
}
