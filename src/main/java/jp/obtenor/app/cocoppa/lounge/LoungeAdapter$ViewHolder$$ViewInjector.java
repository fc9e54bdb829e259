/*
 * Binds each LoungeAdapter.ViewHolder field to the child view found in source by resource id and
 * casts it to the field's type; reset clears those fields again.
 */
package jp.obtenor.app.cocoppa.lounge;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import jp.obtenor.app.cocoppa.widget.CCUserImageView;
import jp.obtenor.app.customviews.ScaleImageView;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class LoungeAdapter$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final LoungeAdapter.ViewHolder target, Object source) {
    View view;
    // The quoted text names the field for the Finder's error report when no view with that id
    // exists in source.
    view = finder.findRequiredView(source, 2131625361, "field 'image'");
    target.image = (ScaleImageView) view;
    view = finder.findRequiredView(source, 2131625340, "field 'sponsoredTextView'");
    target.sponsoredTextView = (TextView) view;
    view = finder.findRequiredView(source, 2131624936, "field 'btnLayout'");
    target.btnLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131625362, "field 'userNameTextView'");
    target.userNameTextView = (TextView) view;
    view = finder.findRequiredView(source, 2131624611, "field 'likeButton'");
    target.likeButton = (ImageView) view;
    view = finder.findRequiredView(source, 2131624228, "field 'dlButton'");
    target.dlButton = (ImageView) view;
    view = finder.findRequiredView(source, 2131624359, "field 'ccUserImageView'");
    target.ccUserImageView = (CCUserImageView) view;
  }

  /**
   * Sets every field bound in inject back to null, so the holder keeps no references to the row's
   * views.
   */
  public static void reset(LoungeAdapter.ViewHolder target) {
    target.image = null;
    target.sponsoredTextView = null;
    target.btnLayout = null;
    target.userNameTextView = null;
    target.likeButton = null;
    target.dlButton = null;
    target.ccUserImageView = null;
  }
}
