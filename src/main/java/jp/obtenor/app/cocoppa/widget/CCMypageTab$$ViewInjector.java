/*
 * Binds CCMypageTab's divider, root and text views into its fields, and reset sets them back to
 * null. The root and text ids come from the ccplcommon and support library R classes, not from the
 * app's own R class.
 */
package jp.obtenor.app.cocoppa.widget;

import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.ccplcommon.R;

public class CCMypageTab$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, CCMypageTab target, Object source) {
    target.mDivider = finder.findRequiredView(source, 2131624629, "field 'mDivider'");
    target.mRoot = finder.findRequiredView(source, R.id.root, "field 'mRoot'");
    target.mTextView = (TextView) finder.findRequiredView(source, android.support.v4.R.id.text, "field 'mTextView'");
  }

  public static void reset(CCMypageTab target) {
    target.mDivider = null;
    target.mRoot = null;
    target.mTextView = null;
  }
}
