/*
 * Binds the child views of a CCBoardView to its public fields and clears them again. inject asks
 * the ButterKnife Finder for each view by numeric id inside source, casts it to the field's
 * declared type and stores it. The quoted text names the field in the error raised when a required
 * view is missing. reset sets every field back to null. The ids must be present in whichever
 * layout the board inflated, or inject fails.
 */
package jp.obtenor.app.cocoppa.widget;

import android.view.View;

import butterknife.ButterKnife;

public class CCBoardView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.widget.CCBoardView target, Object source) {
    View view;
    // findRequiredView fails instead of returning null, so every field is non-null once inject
    // returns.
    view = finder.findRequiredView(source, 2131624495, "field 'board'");
    target.board = view;
    view = finder.findRequiredView(source, 2131624359, "field 'ccUser'");
    // A view with this id but of another class throws ClassCastException at this cast.
    target.ccUser = (jp.obtenor.app.cocoppa.widget.CCUserImageView) view;
    view = finder.findRequiredView(source, 2131624498, "field 'ccMaterial'");
    target.ccMaterial = (jp.obtenor.app.cocoppa.widget.CCMaterialImageView) view;
    view = finder.findRequiredView(source, 2131624504, "field 'ccTranslate'");
    target.ccTranslate = (jp.obtenor.app.cocoppa.widget.CCTranslateImageView) view;
    view = finder.findRequiredView(source, 2131624360, "field 'textUser'");
    target.textUser = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131624496, "field 'textDate'");
    target.textDate = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131624497, "field 'textReply'");
    target.textReply = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131624499, "field 'text'");
    target.text = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131624500, "field 'textLikeCount'");
    target.textLikeCount = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131624501, "field 'textCommentCount'");
    target.textCommentCount = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131624503, "field 'like'");
    target.like = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, 2131624505, "field 'comment'");
    target.comment = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, 2131624502, "field 'delete'");
    target.delete = (android.widget.ImageView) view;
  }

  public static void reset(jp.obtenor.app.cocoppa.widget.CCBoardView target) {
    // Drops all view references, so the target no longer holds its former children.
    target.board = null;
    target.ccUser = null;
    target.ccMaterial = null;
    target.ccTranslate = null;
    target.textUser = null;
    target.textDate = null;
    target.textReply = null;
    target.text = null;
    target.textLikeCount = null;
    target.textCommentCount = null;
    target.like = null;
    target.comment = null;
    target.delete = null;
  }
}
