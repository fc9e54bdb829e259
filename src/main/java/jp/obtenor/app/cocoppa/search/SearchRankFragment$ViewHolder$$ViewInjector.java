/*
 * Fills a SearchRankFragment.ViewHolder from one row view: five views are required and three are
 * optional. findOptionalView leaves a field null when the row layout lacks that id. That is why
 * RankAdapter.getView checks those three fields before using them. reset clears all eight fields.
 */
package jp.obtenor.app.cocoppa.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.ccplcommon.R;
import jp.obtenor.app.cocoppa.widget.CCMaterialImageView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class SearchRankFragment$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchRankFragment.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_main, "field 'mainLayout'");
    target.mainLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131625434, "field 'rankTextView'");
    target.rankTextView = (TextView) view;
    view = finder.findRequiredView(source, 2131624616, "field 'userNameTextView'");
    target.userNameTextView = (TextView) view;
    view = finder.findRequiredView(source, 2131625416, "field 'countryImageView'");
    target.countryImageView = (ImageView) view;
    view = finder.findRequiredView(source, 2131624359, "field 'ccUserImageView'");
    target.ccUserImageView = (CCUserImageView) view;
    // The optional lookups come last; a missing id gives null here instead of an error.
    view = finder.findOptionalView(source, 2131624498);
    target.ccMaterialImageView = (CCMaterialImageView) view;
    view = finder.findOptionalView(source, 2131624246);
    target.titleTextView = (TextView) view;
    view = finder.findOptionalView(source, 2131624608);
    target.descriptionTextView = (TextView) view;
  }

  /**
   * Clears every field so the holder no longer refers to the row's views.
   */
  public static void reset(SearchRankFragment.ViewHolder target) {
    target.mainLayout = null;
    target.rankTextView = null;
    target.userNameTextView = null;
    target.countryImageView = null;
    target.ccUserImageView = null;
    target.ccMaterialImageView = null;
    target.titleTextView = null;
    target.descriptionTextView = null;
  }
}
