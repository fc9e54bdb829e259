/*
 * Binds the search screen's pager, four tab click targets, four tab labels and four indicator
 * lines from a source view into a SearchDetailFragment, and clears them again. inject looks up
 * every view as required, so a layout missing one of these ids stops injection instead of leaving
 * a null field. reset nulls the three view fields. All four click targets forward to the same
 * onClickTab, which tells them apart by the clicked view's id.
 */
package jp.obtenor.app.cocoppa.search;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SearchDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624206, "field 'mPager'");
    target.mPager = (ViewPager) view;
    // Each of the four listeners passes the clicked view itself, so one handler can serve every
    // tab.
    view = finder.findRequiredView(source, 2131624805, "method 'onClickTab'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickTab(p0);
        }
      });
    view = finder.findRequiredView(source, 2131624804, "method 'onClickTab'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickTab(p0);
        }
      });
    view = finder.findRequiredView(source, 2131624963, "method 'onClickTab'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickTab(p0);
        }
      });
    view = finder.findRequiredView(source, 2131625037, "method 'onClickTab'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickTab(p0);
        }
      });
    // The argument order fixes the array index: the first label and the first line become index 0,
    // matching pager page 0 in updateTabs.
    target.mTabTexts = ButterKnife.Finder.arrayOf(
        (TextView) finder.findRequiredView(source, 2131625031, "mTabTexts"),
        (TextView) finder.findRequiredView(source, 2131625033, "mTabTexts"),
        (TextView) finder.findRequiredView(source, 2131625035, "mTabTexts"),
        (TextView) finder.findRequiredView(source, 2131625038, "mTabTexts"));
    target.mLines = ButterKnife.Finder.arrayOf(
        finder.findRequiredView(source, 2131625032, "mLines"),
        finder.findRequiredView(source, 2131625034, "mLines"),
        finder.findRequiredView(source, 2131625036, "mLines"),
        finder.findRequiredView(source, 2131625039, "mLines"));
  }

  /**
   * Only the fragment's references are dropped; the click listeners stay attached to their views.
   */
  public static void reset(SearchDetailFragment target) {
    target.mPager = null;
    target.mTabTexts = null;
    target.mLines = null;
  }
}
