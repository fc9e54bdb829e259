/*
 * Binds FeedTopFragment's view fields and its post button to views found in a given source. inject
 * fills five fields by id through the ButterKnife Finder and routes the post button's clicks to
 * target.post, while reset sets the same five fields back to null. inject has to run before any
 * code that reads those fields, such as the setup in onCreateView.
 */
package jp.obtenor.app.cocoppa.feed;

import butterknife.ButterKnife;

public class FeedTopFragment$$ViewInjector {
  /**
   * findRequiredView throws when an id is missing from source; the quoted text names the field or
   * method in that error.
   */
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.feed.FeedTopFragment target, Object source) {
    target.mPullRefreshListView = (com.handmark.pulltorefresh.library.PullToRefreshListView) finder.findRequiredView(source, jp.obtenor.app.cocoppa.R.id.pull_refresh_list, "field 'mPullRefreshListView'");
    target.mFooterFollowLayout = (android.widget.LinearLayout) finder.findRequiredView(source, jp.obtenor.app.cocoppa.R.id.footer_follow_layout, "field 'mFooterFollowLayout'");
    target.mFooterFollowButton = (android.widget.Button) finder.findRequiredView(source, jp.obtenor.app.cocoppa.R.id.footer_follow_button, "field 'mFooterFollowButton'");
    target.mPostLayout = (android.view.View) finder.findRequiredView(source, jp.obtenor.app.cocoppa.R.id.post_layout, "field 'mPostLayout'");
    target.mPostEdit = (android.widget.EditText) finder.findRequiredView(source, jp.obtenor.app.cocoppa.R.id.post_edit, "field 'mPostEdit'");
    finder.findRequiredView(source, jp.obtenor.app.cocoppa.R.id.post_button, "method 'post'")
      .setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(
            android.view.View p0
          ) {
            target.post();
          }
        });
  }

  /**
   * Only the field references are cleared; the click listener stays on the post button view.
   */
  public static void reset(jp.obtenor.app.cocoppa.feed.FeedTopFragment target) {
    target.mPullRefreshListView = null;
    target.mFooterFollowLayout = null;
    target.mFooterFollowButton = null;
    target.mPostLayout = null;
    target.mPostEdit = null;
  }
}
