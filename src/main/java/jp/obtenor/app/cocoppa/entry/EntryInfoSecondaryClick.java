/*
 * Sends each click to EntryInfoActivity through the static access$4900, handing over the activity
 * captured by create and the clicked view.
 */
package jp.obtenor.app.cocoppa.entry;

import android.view.View;

final class EntryInfoSecondaryClick implements View.OnClickListener {
  private final EntryInfoActivity activity;

  private EntryInfoSecondaryClick(EntryInfoActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(EntryInfoActivity activity) {
    return new EntryInfoSecondaryClick(activity);
  }

  @Override
  public void onClick(View v) {
    EntryInfoActivity.access$4900(activity, v);
  }
}
