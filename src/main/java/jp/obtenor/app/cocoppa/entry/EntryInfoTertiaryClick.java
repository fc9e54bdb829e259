/*
 * Sends each click to EntryInfoActivity through the static access$5100, handing over the activity
 * captured by create and the clicked view.
 */
package jp.obtenor.app.cocoppa.entry;

import android.view.View;

final class EntryInfoTertiaryClick implements View.OnClickListener {
  private final EntryInfoActivity activity;

  private EntryInfoTertiaryClick(EntryInfoActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(EntryInfoActivity activity) {
    return new EntryInfoTertiaryClick(activity);
  }

  @Override
  public void onClick(View v) {
    EntryInfoActivity.access$5100(activity, v);
  }
}
