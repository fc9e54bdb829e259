/*
 * Binds the back view and two animated images of LoadingDialog, all required so inject fails if
 * any is missing; reset drops the three references.
 */
package jp.obtenor.app.cocoppa.widget;

import android.support.v4.R;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class LoadingDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.widget.LoadingDialog target, Object source) {
    target.mBack = finder.findRequiredView(source, R.id.back, "field 'mBack'");
    target.mAlly = (ImageView) finder.findRequiredView(source, R.id.ally_animation, "field 'mAlly'");
    target.mText = (ImageView) finder.findRequiredView(source, R.id.text, "field 'mText'");
  }

  public static void reset(jp.obtenor.app.cocoppa.widget.LoadingDialog target) {
    target.mBack = null;
    target.mAlly = null;
    target.mText = null;
  }
}
