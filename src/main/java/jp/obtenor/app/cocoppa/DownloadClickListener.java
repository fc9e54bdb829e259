/*
 * Adapts a list item click into a call to BaseNavigationFragment.onCampaignWpItemClick, passing
 * the stored MenuBuilder and ListSelectDialog along with the click's parent, view, position and id
 * unchanged. Instances come only from create, since the constructor is private.
 */
package jp.obtenor.app.cocoppa;

import android.view.View;
import android.widget.AdapterView;

import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.widget.ListSelectDialog;

final class DownloadClickListener implements AdapterView.OnItemClickListener {
  private final ViewHelpers.MenuBuilder callback;
  private final ListSelectDialog adapter;

  private DownloadClickListener(ViewHelpers.MenuBuilder callback, ListSelectDialog adapter) {
    this.callback = callback;
    this.adapter = adapter;
  }

  public static AdapterView.OnItemClickListener create(ViewHelpers.MenuBuilder callback, ListSelectDialog adapter) {
    return new DownloadClickListener(callback, adapter);
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    BaseNavigationFragment.onCampaignWpItemClick(callback, adapter, parent, view, position, id);
  }
}
