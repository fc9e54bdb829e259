/*
 * Binds CCTranslateImageView's image view into mImage, and reset sets it back to null.
 */
package jp.obtenor.app.cocoppa.widget;

import android.widget.ImageView;

import butterknife.ButterKnife;

public class CCTranslateImageView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, CCTranslateImageView target, Object source) {
    target.mImage = (ImageView) finder.findRequiredView(source, 2131624511, "field 'mImage'");
  }

  public static void reset(CCTranslateImageView target) {
    target.mImage = null;
  }
}
