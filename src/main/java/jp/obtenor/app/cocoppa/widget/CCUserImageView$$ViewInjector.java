/*
 * Binds the three child views behind CCUserImageView's fields mImage, mCover and mCountry. inject
 * looks each one up in source as a required view and casts it to the field's type, and reset sets
 * the same fields back to null.
 */
package jp.obtenor.app.cocoppa.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import jp.obtenor.app.customviews.ScaleImageView;

public class CCUserImageView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.widget.CCUserImageView target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624512, "field 'mImage'");
    target.mImage = (ScaleImageView) view;
    view = finder.findRequiredView(source, 2131624513, "field 'mCover'");
    target.mCover = (ImageView) view;
    view = finder.findRequiredView(source, 2131624514, "field 'mCountry'");
    target.mCountry = (ImageView) view;
  }

  public static void reset(jp.obtenor.app.cocoppa.widget.CCUserImageView target) {
    target.mImage = null;
    target.mCover = null;
    target.mCountry = null;
  }
}
