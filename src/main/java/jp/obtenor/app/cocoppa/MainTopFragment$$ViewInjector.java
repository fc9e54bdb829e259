/*
 * Binds MainTopFragment's views after inflation: inject finds the pager and ally views, stores
 * them in the fragment fields and routes ally clicks to onClickAlly. reset clears both fields.
 */
package jp.obtenor.app.cocoppa;

import android.view.View;

import butterknife.ButterKnife;

public class MainTopFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.MainTopFragment target, Object source) {
    View view;
    // findRequiredView throws when the view is absent; the text names the field in that error.
    view = finder.findRequiredView(source, 2131624206, "field 'mPager'");
    target.mPager = (android.support.v4.view.ViewPager) view;
    view = finder.findRequiredView(source, 2131624539, "field 'mAlly' and method 'onClickAlly'");
    target.mAlly = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClickAlly();
        }
      });
  }

  public static void reset(jp.obtenor.app.cocoppa.MainTopFragment target) {
    target.mPager = null;
    target.mAlly = null;
  }
}
