/*
 * Click listener that forwards each click, with the clicked view and a visible flag fixed at
 * creation, to MainTopActivity.openApollo, so listeners made with different flags share one
 * handler.
 */
package jp.obtenor.app.cocoppa;

import android.view.View;

final class MainTopClickListener implements View.OnClickListener {
  private final MainTopActivity activity;

  private final boolean visible;

  private MainTopClickListener(MainTopActivity activity, boolean visible) {
    this.activity = activity;
    this.visible = visible;
  }

  public static View.OnClickListener create(MainTopActivity activity, boolean visible) {
    return new MainTopClickListener(activity, visible);
  }

  @Override
  public void onClick(View view) {
    activity.openApollo(visible, view);
  }
}
