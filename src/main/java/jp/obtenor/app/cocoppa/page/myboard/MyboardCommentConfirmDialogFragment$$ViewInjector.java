/*
 * Binds the dialog fragment's seven view fields by looking each one up in source through the
 * ButterKnife finder and casting it to the field's type. reset clears the same fields again.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class MyboardCommentConfirmDialogFragment$$ViewInjector {
  /**
   * findRequiredView throws when an id is not found in source, so the view passed in must contain
   * all seven views.
   */
  public static void inject(ButterKnife.Finder finder, final MyboardCommentConfirmDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624759, "field 'mLayoutFollow'");
    target.mLayoutFollow = view;
    view = finder.findRequiredView(source, 2131624359, "field 'mCcUserImageView'");
    target.mCcUserImageView = (CCUserImageView)view;
    view = finder.findRequiredView(source, 2131624360, "field 'mTextUserName'");
    target.mTextUserName = (TextView)view;
    view = finder.findRequiredView(source, 2131624760, "field 'mViewFollow'");
    target.mViewFollow = (LinearLayout)view;
    view = finder.findRequiredView(source, 2131624761, "field 'mTextFollow'");
    target.mTextFollow = (TextView)view;
    view = finder.findRequiredView(source, 2131624762, "field 'mLayoutNormal'");
    target.mLayoutNormal = view;
    view = finder.findRequiredView(source, 2131624763, "field 'mButtonOk'");
    target.mButtonOk = (Button)view;
  }

  /**
   * Nulls every bound field so the fragment keeps no view references after its views are released.
   */
  public static void reset(MyboardCommentConfirmDialogFragment target) {
    target.mLayoutFollow = null;
    target.mCcUserImageView = null;
    target.mTextUserName = null;
    target.mViewFollow = null;
    target.mTextFollow = null;
    target.mLayoutNormal = null;
    target.mButtonOk = null;
  }
}
