/*
 * Routes a click to EntryTopFragment through the static access$5100, passing the fragment, the
 * PasswordDialogFragment chosen at creation and the clicked view, so the handler knows which
 * dialog the click belongs to.
 */
package jp.obtenor.app.cocoppa.entry;

import android.view.View;

import jp.obtenor.app.cocoppa.widget.PasswordDialogFragment;

final class EntryTopWidgetClick implements View.OnClickListener {
  private final EntryTopFragment fragment;
  private final PasswordDialogFragment widget;

  private EntryTopWidgetClick(EntryTopFragment fragment, PasswordDialogFragment widget) {
    this.fragment = fragment;
    this.widget = widget;
  }

  public static View.OnClickListener create(EntryTopFragment fragment, PasswordDialogFragment widget) {
    return new EntryTopWidgetClick(fragment, widget);
  }

  @Override
  public void onClick(View v) {
    EntryTopFragment.access$5100(fragment, widget, v);
  }
}
