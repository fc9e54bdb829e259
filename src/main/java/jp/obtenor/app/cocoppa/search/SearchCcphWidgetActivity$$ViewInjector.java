/*
 * Binds SearchCcphWidgetActivity's views for ButterKnife. inject fills mPager, wires the four tab
 * buttons to onClickTab and builds the tab-text and underline arrays; reset clears those fields.
 * ButterKnife.inject(this) in the activity's onCreate reaches inject through this class's name,
 * with the activity as the source. For that reason it has to run after setContentView.
 */
package jp.obtenor.app.cocoppa.search;

import android.view.View;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;

public class SearchCcphWidgetActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.search.SearchCcphWidgetActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source; the quoted text names the
    // field or method in that failure message.
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = (android.support.v4.view.ViewPager) view;
    // Each tab button gets its own listener that forwards the clicked view, so onClickTab tells
    // the buttons apart by id; the order in which they are bound has no effect.
    view = finder.findRequiredView(source, R.id.tab_button_index_3, "method 'onClickTab'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickTab(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tab_button_index_0, "method 'onClickTab'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickTab(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tab_button_index_1, "method 'onClickTab'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickTab(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tab_button_index_2, "method 'onClickTab'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickTab(p0);
        }
      });
    // Array slots follow the index suffix 0 to 3, so mTabTexts[i] and mLines[i] belong to pager
    // page i, as updateTabs expects.
    target.mTabTexts = ButterKnife.Finder.arrayOf(((android.widget.TextView) finder.findRequiredView(source, R.id.tab_text_index_0, "mTabTexts")), ((android.widget.TextView) finder.findRequiredView(source, R.id.tab_text_index_1, "mTabTexts")), ((android.widget.TextView) finder.findRequiredView(source, R.id.tab_text_index_2, "mTabTexts")), ((android.widget.TextView) finder.findRequiredView(source, R.id.tab_text_index_3, "mTabTexts")));
    target.mLines = ButterKnife.Finder.arrayOf(finder.findRequiredView(source, R.id.line_index_0, "mLines"), finder.findRequiredView(source, R.id.line_index_1, "mLines"), finder.findRequiredView(source, R.id.line_index_2, "mLines"), finder.findRequiredView(source, R.id.line_index_3, "mLines"));
  }

  /**
   * Drops the view references; the click listeners set by inject stay on the buttons.
   */
  public static void reset(jp.obtenor.app.cocoppa.search.SearchCcphWidgetActivity target) {
    target.mPager = null;
    target.mTabTexts = null;
    target.mLines = null;
  }
}
