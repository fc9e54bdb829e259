/*
 * Defers a call to EntryInfoActivity$2.handleDelayed until run, keeping the id array and dialog
 * given to create; the array reference itself is kept, so later changes to its elements are seen
 * when run fires.
 */
package jp.obtenor.app.cocoppa.entry;

import android.app.Dialog;

final class EntryInfoDelayedRunnable implements Runnable {
  private final EntryInfoActivity$2 activity;
  private final int[] ids;
  private final Dialog dialog;

  private EntryInfoDelayedRunnable(EntryInfoActivity$2 activity, int[] ids, Dialog dialog) {
    this.activity = activity;
    this.ids = ids;
    this.dialog = dialog;
  }

  public static Runnable create(EntryInfoActivity$2 activity, int[] ids, Dialog dialog) {
    return new EntryInfoDelayedRunnable(activity, ids, dialog);
  }

  @Override
  public void run() {
    activity.handleDelayed(ids, dialog);
  }
}
