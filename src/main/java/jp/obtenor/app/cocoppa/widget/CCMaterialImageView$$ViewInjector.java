/*
 * Copies the five child views of CCMaterialImageView from the inflated layout into its public
 * fields, casting each one to the field's type, and reset sets them all back to null.
 * findRequiredView is given a description naming the field, which it uses when no view with that
 * id is found.
 */
package jp.obtenor.app.cocoppa.widget;

import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import jp.obtenor.app.customviews.ScaleImageView;

public class CCMaterialImageView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, CCMaterialImageView target, Object source) {
    target.mIconLayout = (SquareLayout) finder.findRequiredView(source, 2131624506, "field 'mIconLayout'");
    target.mHsWpLayout = (RelativeLayout) finder.findRequiredView(source, 2131624509, "field 'mHsWpLayout'");
    target.mIcon = (ScaleImageView) finder.findRequiredView(source, 2131624507, "field 'mIcon'");
    target.mHsWp = (ScaleImageView) finder.findRequiredView(source, 2131624510, "field 'mHsWp'");
    target.mIconCover = (RelativeLayout) finder.findRequiredView(source, 2131624508, "field 'mIconCover'");
  }

  public static void reset(CCMaterialImageView target) {
    target.mIconLayout = null;
    target.mHsWpLayout = null;
    target.mIcon = null;
    target.mHsWp = null;
    target.mIconCover = null;
  }
}
