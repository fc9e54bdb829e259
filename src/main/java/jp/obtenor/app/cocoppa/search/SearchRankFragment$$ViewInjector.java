/*
 * Binds SearchRankFragment's views from a layout root: the list view, four tab layouts whose
 * clicks all go to target.onClick, and four tab labels. The four ids used for the click bindings
 * are looked up again to fill mButtons in the same order. That lets onClick tell tabs apart by
 * comparing the clicked view with mButtons entries by identity. reset nulls the three fields once
 * the view is gone.
 */
package jp.obtenor.app.cocoppa.search;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.MultiButtonListView;

public class SearchRankFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchRankFragment target, Object source) {
    View view;
    // The quoted text names the field or method in the error raised when a required view is
    // missing.
    view = finder.findRequiredView(source, 2131624297, "field 'mListView'");
    target.mListView = (MultiButtonListView) view;
    view = finder.findRequiredView(source, 2131624805, "method 'onClick'");
    // Each tab gets its own listener object, but each one only forwards to target.onClick, which
    // decides which tab was hit.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, 2131624804, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, 2131624963, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, 2131625037, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onClick(clicked);
        }
      });
    // The array order here fixes each tab's index in onClick.
    target.mButtons = ButterKnife.Finder.arrayOf(new LinearLayout[]{(LinearLayout) finder.findRequiredView(source, 2131624805, "mButtons"), (LinearLayout) finder.findRequiredView(source, 2131624804, "mButtons"), (LinearLayout) finder.findRequiredView(source, 2131624963, "mButtons"), (LinearLayout) finder.findRequiredView(source, 2131625037, "mButtons")});
    // Labels follow the same tab order as mButtons, so index i of both arrays is the same tab, as
    // highlightTab expects.
    target.mTexts = ButterKnife.Finder.arrayOf(new TextView[]{(TextView) finder.findRequiredView(source, 2131625031, "mTexts"), (TextView) finder.findRequiredView(source, 2131625033, "mTexts"), (TextView) finder.findRequiredView(source, 2131625035, "mTexts"), (TextView) finder.findRequiredView(source, 2131625038, "mTexts")});
  }

  /**
   * Drops the references so the destroyed view hierarchy is no longer held; the fields stay null
   * until the next inject.
   */
  public static void reset(SearchRankFragment target) {
    target.mListView = null;
    target.mButtons = null;
    target.mTexts = null;
  }
}
