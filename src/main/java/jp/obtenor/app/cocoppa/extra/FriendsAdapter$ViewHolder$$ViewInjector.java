/*
 * Binds the six view fields of a FriendsAdapter row holder to views looked up by id in a given
 * source, and clears them again. The holder constructor calls inject through ButterKnife.
 */
package jp.obtenor.app.cocoppa.extra;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.ccplcommon.R;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class FriendsAdapter$ViewHolder$$ViewInjector {
  /**
   * Each view is found by id and cast to its field's type; the quoted text names the field in the
   * failure raised when a required view is absent.
   */
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.extra.FriendsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624713, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, 2131625437, "field 'pName'");
    target.pName = (TextView) view;
    view = finder.findRequiredView(source, 2131625006, "field 'button'");
    target.button = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131625222, "field 'textFollow'");
    target.textFollow = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_main, "field 'main'");
    target.main = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131624359, "field 'ccUserImageView'");
    target.ccUserImageView = (CCUserImageView) view;
  }

  /**
   * Sets all six fields to null so the holder no longer refers to the row's views.
   */
  public static void reset(jp.obtenor.app.cocoppa.extra.FriendsAdapter.ViewHolder target) {
    target.name = null;
    target.pName = null;
    target.button = null;
    target.textFollow = null;
    target.main = null;
    target.ccUserImageView = null;
  }
}
