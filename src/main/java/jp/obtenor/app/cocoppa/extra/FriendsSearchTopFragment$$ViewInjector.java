/*
 * Binds the search text field of FriendsSearchTopFragment to the view found by id, and clears it
 * again.
 */
package jp.obtenor.app.cocoppa.extra;

import android.view.View;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class FriendsSearchTopFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.extra.FriendsSearchTopFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624944, "field 'mSearchEditText'");
    target.mSearchEditText = (ClearableEditText) view;
  }

  /**
   * Drops the fragment's reference to the search field.
   */
  public static void reset(jp.obtenor.app.cocoppa.extra.FriendsSearchTopFragment target) {
    target.mSearchEditText = null;
  }
}
