/*
 * Binds CcphAlertDialogFragment's views: inject looks up the check box as a required view and
 * attaches click listeners to two optional views, each forwarding the click to target.onClick;
 * reset clears only the check-box field.
 */
package jp.obtenor.app.cocoppa.page.homescreen;

import android.view.View;

import butterknife.ButterKnife;

public class CcphAlertDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.page.homescreen.CcphAlertDialogFragment target, Object source) {
    target.mCheck = (android.widget.CheckBox) finder.findRequiredView(source, 2131624279, "field 'mCheck'");
    View view;
    // An optional lookup can return null when the layout lacks that view, and then no listener is
    // attached.
    view = finder.findOptionalView(source, 2131624638);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            View p0
          ) {
            target.onClick(p0);
          }
        });
    }
    view = finder.findOptionalView(source, 2131624637);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            View p0
          ) {
            target.onClick(p0);
          }
        });
    }
  }

  public static void reset(jp.obtenor.app.cocoppa.page.homescreen.CcphAlertDialogFragment target) {
    target.mCheck = null;
  }
}
