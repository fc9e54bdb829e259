/*
 * Click listener bound to one DownloadedConfirmDialogFragment and one SimpleUser2. On click it
 * calls the fragment's openUserPage with that user and the clicked view. Its private constructor
 * leaves the static of factory as the only way to build one.
 */
package jp.obtenor.app.cocoppa.widget;

import android.view.View;

import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;

final class DownloadedConfirmClickListener implements View.OnClickListener {
  private final DownloadedConfirmDialogFragment fragment;
  private final SimpleUser2 user;

  private DownloadedConfirmClickListener(final DownloadedConfirmDialogFragment fragment, final SimpleUser2 user) {
    this.fragment = fragment;
    this.user = user;
  }

  /**
   * factory method
   */
  public static View.OnClickListener of(final DownloadedConfirmDialogFragment fragment, final SimpleUser2 user) {
    return new DownloadedConfirmClickListener(fragment, user);
  }

  @Override
  public void onClick(final View v) {
    fragment.openUserPage(user, v);
  }
}
