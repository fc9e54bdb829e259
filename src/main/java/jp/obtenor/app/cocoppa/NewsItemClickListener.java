/*
 * Item click listener for a ListSelectDialog list. It keeps the MenuBuilder and dialog given at
 * creation and forwards them, with the standard click arguments, to the static
 * BaseActivity.onNewsItemClicked, which receives no activity instance.
 */
package jp.obtenor.app.cocoppa;

import android.view.View;
import android.widget.AdapterView;

import jp.obtenor.app.cocoppa.util.MenuUtil.MenuBuilder;
import jp.obtenor.app.cocoppa.widget.ListSelectDialog;

final class NewsItemClickListener implements AdapterView.OnItemClickListener {
  private final MenuBuilder item;

  private final ListSelectDialog host;

  private NewsItemClickListener(MenuBuilder item, ListSelectDialog host) {
    this.item = item;
    this.host = host;
  }

  public static AdapterView.OnItemClickListener create(MenuBuilder item, ListSelectDialog host) {
    return new NewsItemClickListener(item, host);
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    BaseActivity.onNewsItemClicked(item, host, parent, view, position, id);
  }
}
