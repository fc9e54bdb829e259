/*
 * Binds a comment row's views to a holder and unbinds them. inject looks up eight child views of a
 * row by id, casts each one and stores it in the matching holder field. reset clears the same
 * eight fields. The adapter calls inject once for each newly inflated row.
 */
package jp.obtenor.app.cocoppa.page.comment;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class CommentListAdapter$ViewHolder$$ViewInjector {
  /**
   * Every lookup is required, so a row layout that lacks any of these ids fails here rather than
   * later with a null field.
   */
  public static void inject(ButterKnife.Finder finder, CommentListAdapter.ViewHolder target, Object source) {
    target.userName = (TextView) finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.replyUserName = (TextView) finder.findRequiredView(source, R.id.reply_user_name, "field 'replyUserName'");
    target.comment = (TextView) finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.date = (TextView) finder.findRequiredView(source, R.id.date, "field 'date'");
    target.translate = (ImageView) finder.findRequiredView(source, R.id.translate, "field 'translate'");
    target.reply = (ImageView) finder.findRequiredView(source, R.id.reply, "field 'reply'");
    target.delete = (ImageView) finder.findRequiredView(source, R.id.delete, "field 'delete'");
    target.ccUserImageView = (CCUserImageView) finder.findRequiredView(source, R.id.icon, "field 'ccUserImageView'");
  }

  /**
   * Clears only the view references; the holder's saved colour list is left unchanged.
   */
  public static void reset(CommentListAdapter.ViewHolder target) {
    target.userName = null;
    target.replyUserName = null;
    target.comment = null;
    target.date = null;
    target.translate = null;
    target.reply = null;
    target.delete = null;
    target.ccUserImageView = null;
  }
}
