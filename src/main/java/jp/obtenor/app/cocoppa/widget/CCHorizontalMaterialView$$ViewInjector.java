/*
 * Binds the child views of a CCHorizontalMaterialView to its fields by numeric id through the
 * ButterKnife Finder, casting where a field is typed. reset clears every field to null.
 */
package jp.obtenor.app.cocoppa.widget;

import android.view.View;

import butterknife.ButterKnife;

public class CCHorizontalMaterialView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.widget.CCHorizontalMaterialView target, Object source) {
    View view;
    // One lookup fills two fields, so mReadmore and mReadMore refer to the same view.
    view = finder.findRequiredView(source, 2131625654, "field 'mReadmore' and field 'mReadMore'");
    target.mReadmore = view;
    target.mReadMore = view;
    view = finder.findRequiredView(source, 2131624430, "field 'mMoreButton'");
    target.mMoreButton = view;
    view = finder.findRequiredView(source, 2131625052, "field 'mMaterialLayout'");
    target.mMaterialLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, 2131624630, "field 'mTitle'");
    target.mTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131624629, "field 'mDivider'");
    target.mDivider = view;
    view = finder.findRequiredView(source, 2131625667, "field 'mArrow'");
    target.mArrow = view;
  }

  public static void reset(jp.obtenor.app.cocoppa.widget.CCHorizontalMaterialView target) {
    // Both aliases are cleared along with the other fields.
    target.mReadmore = null;
    target.mReadMore = null;
    target.mMoreButton = null;
    target.mMaterialLayout = null;
    target.mTitle = null;
    target.mDivider = null;
    target.mArrow = null;
  }
}
