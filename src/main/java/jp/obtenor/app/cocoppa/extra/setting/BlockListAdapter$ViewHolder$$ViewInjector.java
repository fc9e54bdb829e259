/*
 * Binds and unbinds the seven views of one block-list row for BlockListAdapter.ViewHolder. inject
 * looks up each view by id in the given source through the ButterKnife finder and casts it to the
 * field's type, and reset clears the same fields to null.
 */
package jp.obtenor.app.cocoppa.extra.setting;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.widget.SingleLineTextView;
import jp.obtenor.app.customviews.ScaleImageView;

public class BlockListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, BlockListAdapter.ViewHolder target, Object source) {
    // The quoted field description is what findRequiredView reports when the id is absent from the
    // source. Each cast must match the view type in the row layout, or a ClassCastException
    // follows.
    target.mainLayout = (LinearLayout) finder.findRequiredView(source, R.id.layout_main, "field 'mainLayout'");
    target.userImageView = (ScaleImageView) finder.findRequiredView(source, R.id.user_image_view, "field 'userImageView'");
    target.userTextView = (TextView) finder.findRequiredView(source, R.id.user_text_view, "field 'userTextView'");
    target.userCodeTextView = (TextView) finder.findRequiredView(source, R.id.user_code_text_view, "field 'userCodeTextView'");
    target.blockButton = (LinearLayout) finder.findRequiredView(source, R.id.block_button, "field 'blockButton'");
    target.blockImageView = (ImageView) finder.findRequiredView(source, R.id.block_image_view, "field 'blockImageView'");
    target.blockTextView = (SingleLineTextView) finder.findRequiredView(source, R.id.block_text_view, "field 'blockTextView'");
  }

  /**
   * Dropping the references stops the holder from keeping the row's views alive; inject must run
   * again before any field is used.
   */
  public static void reset(BlockListAdapter.ViewHolder target) {
    target.mainLayout = null;
    target.userImageView = null;
    target.userTextView = null;
    target.userCodeTextView = null;
    target.blockButton = null;
    target.blockImageView = null;
    target.blockTextView = null;
  }
}
