/*
 * Binds one BlockUser to a click listener that passes each click, with the clicked view, to
 * BlockListAdapter.notifyBlockClick. The private constructor means instances come only from
 * create.
 */
package jp.obtenor.app.cocoppa.extra.setting;

import android.view.View;

import jp.obtenor.app.cocoppa.network.gsonmodel.BlockUser;

final class BlockClickListener implements View.OnClickListener {

  private final BlockListAdapter adapter;
  private final BlockUser user;

  private BlockClickListener(final BlockListAdapter adapter, final BlockUser user) {
    this.adapter = adapter;
    this.user = user;
  }

  public static View.OnClickListener create(final BlockListAdapter adapter, final BlockUser user) {
    return new BlockClickListener(adapter, user);
  }

  @Override
  public void onClick(final View view) {
    adapter.notifyBlockClick(user, view);
  }
}
