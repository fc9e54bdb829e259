/*
 * Wires the short-comment footer button of the comment screen. Tapping it calls getShortComment on
 * the fragment.
 */
package jp.obtenor.app.cocoppa.page.comment;

import android.view.View;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;

public class CommentListFragment$$ViewInjector {
  /**
   * The view is required, so a layout missing it fails at injection time.
   */
  public static void inject(ButterKnife.Finder finder, final CommentListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_foot_short_comment, "method 'getShortComment'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.getShortComment();
        }
      });
  }

  /**
   * No fields are bound, so there is nothing to clear.
   */
  public static void reset(CommentListFragment target) {
  }
}
