/*
 * Binds a click to a fixed index and callback chosen at creation: each click calls
 * EntryInfoActivity$2.handleIndexedClick with the index, the Runnable and the clicked view,
 * letting one handler serve many views.
 */
package jp.obtenor.app.cocoppa.entry;

import android.view.View;

final class EntryInfoIndexedClick implements View.OnClickListener {
  private final EntryInfoActivity$2 activity;
  private final int index;
  private final Runnable callback;

  private EntryInfoIndexedClick(EntryInfoActivity$2 activity, int index, Runnable callback) {
    this.activity = activity;
    this.index = index;
    this.callback = callback;
  }

  public static View.OnClickListener create(EntryInfoActivity$2 activity, int index, Runnable callback) {
    return new EntryInfoIndexedClick(activity, index, callback);
  }

  @Override
  public void onClick(View v) {
    activity.handleIndexedClick(index, callback, v);
  }
}
