package jp.obtenor.app.cocoppa.entry;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Click listener bound to one EntryInfoActivity. Each click goes to EntryInfoActivity.access$4900
 * with the clicked view.
 */
final class EntryInfoSecondaryClick implements View.OnClickListener {
  private final EntryInfoActivity activity;

  private EntryInfoSecondaryClick(EntryInfoActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(EntryInfoActivity activity) {
    return new EntryInfoSecondaryClick(activity);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View v) {
    EntryInfoActivity.access$4900(activity, v);
  }
}
