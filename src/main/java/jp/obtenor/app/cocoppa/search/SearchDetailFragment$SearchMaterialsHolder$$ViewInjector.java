/*
 * Binds the eleven views that a SearchMaterialsHolder uses on the icon, wallpaper and home-screen
 * search pages, and wires the narrow-down button to onClickNarrow. Every lookup is required, so
 * the shared page layout must contain each id, even for views the holder later hides for its tab
 * type. reset nulls the eleven fields but leaves the button's listener in place.
 */
package jp.obtenor.app.cocoppa.search;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import jp.obtenor.app.customviews.WrapLayout;

public class SearchDetailFragment$SearchMaterialsHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchDetailFragment.SearchMaterialsHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624779, "field 'mEditText'");
    target.mEditText = (EditText) view;
    view = finder.findRequiredView(source, 2131625043, "field 'mColorLayout'");
    target.mColorLayout = (WrapLayout) view;
    view = finder.findRequiredView(source, 2131624270, "field 'mAddTagLayout'");
    target.mAddTagLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131624269, "field 'mTagLayout'");
    target.mTagLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131625041, "field 'mAppsLayout'");
    target.mAppsLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131624264, "field 'mAddAppLayout'");
    target.mAddAppLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131624265, "field 'mAppArrow'");
    target.mAppArrow = (ImageView) view;
    view = finder.findRequiredView(source, 2131624263, "field 'mIconLayout'");
    target.mIconLayout = (LinearLayout) view;
    // Stored as a plain View with no cast, since the holder only changes its visibility.
    view = finder.findRequiredView(source, 2131625042, "field 'mAppsDivider'");
    target.mAppsDivider = view;
    view = finder.findRequiredView(source, 2131624778, "field 'mWpSizeCheck'");
    target.mWpSizeCheck = (CheckBox) view;
    view = finder.findRequiredView(source, 2131624777, "field 'mWpLayout'");
    target.mWpLayout = (LinearLayout) view;
    // The button view is not kept in a field, and its listener ignores the clicked view, calling
    // onClickNarrow with no arguments.
    view = finder.findRequiredView(source, 2131624781, "method 'onClickNarrow'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickNarrow();
        }
      });
  }

  public static void reset(SearchDetailFragment.SearchMaterialsHolder target) {
    target.mEditText = null;
    target.mColorLayout = null;
    target.mAddTagLayout = null;
    target.mTagLayout = null;
    target.mAppsLayout = null;
    target.mAddAppLayout = null;
    target.mAppArrow = null;
    target.mIconLayout = null;
    target.mAppsDivider = null;
    target.mWpSizeCheck = null;
    target.mWpLayout = null;
  }
}
