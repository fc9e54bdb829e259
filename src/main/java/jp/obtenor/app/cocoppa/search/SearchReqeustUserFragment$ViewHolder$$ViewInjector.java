/*
 * Fills a SearchReqeustUserFragment.ViewHolder from one row view. All five lookups are required,
 * so a row layout missing any of them fails at injection. mRequestButton is kept as a plain View
 * with no cast. reset nulls all five fields.
 */
package jp.obtenor.app.cocoppa.search;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.widget.CCHorizontalMaterialView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class SearchReqeustUserFragment$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchReqeustUserFragment.ViewHolder target, Object source) {
    View view;
    // The quoted text names the field in the error raised for a missing view.
    view = finder.findRequiredView(source, 2131624616, "field 'mUserName'");
    target.mUserName = (TextView) view;
    view = finder.findRequiredView(source, 2131624344, "field 'mUserImage'");
    target.mUserImage = (CCUserImageView) view;
    view = finder.findRequiredView(source, 2131625316, "field 'mRequestButton'");
    target.mRequestButton = view;
    view = finder.findRequiredView(source, 2131625705, "field 'mIcons'");
    target.mIcons = (CCHorizontalMaterialView) view;
    view = finder.findRequiredView(source, 2131625706, "field 'mWps'");
    target.mWps = (CCHorizontalMaterialView) view;
  }

  public static void reset(SearchReqeustUserFragment.ViewHolder target) {
    target.mUserName = null;
    target.mUserImage = null;
    target.mRequestButton = null;
    target.mIcons = null;
    target.mWps = null;
  }
}
