/*
 * Binds CCPlayPresentDialog's mImage to the required view with id image found in source; reset
 * clears that reference so the view can be released.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.view.View;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;

public class CCPlayPresentDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CCPlayPresentDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = view;
  }

  public static void reset(CCPlayPresentDialog target) {
    target.mImage = null;
  }
}
