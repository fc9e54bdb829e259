/*
 * Routes clicks on the view it is attached to into EntryInfoActivity through the static
 * access$4400, passing the held activity and the clicked view.
 */
package jp.obtenor.app.cocoppa.entry;

import android.view.View;

final class EntryInfoPrimaryClick implements View.OnClickListener {
  private final EntryInfoActivity activity;

  private EntryInfoPrimaryClick(EntryInfoActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(EntryInfoActivity activity) {
    return new EntryInfoPrimaryClick(activity);
  }

  @Override
  public void onClick(View v) {
    EntryInfoActivity.access$4400(activity, v);
  }
}
