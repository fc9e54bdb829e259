/*
 * Binds the fragment's two injected views from the source by resource id; findRequiredView fails
 * if either is absent. A click on the short-comment layout calls getShortComment on the fragment.
 * reset sets both fields back to null so the fragment no longer holds those views.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.widget.CCMaterialSelectView;

public class MyboardDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MyboardDetailFragment target, Object source) {
    View view;
    target.mCCMaterialSelectView = (CCMaterialSelectView) finder.findRequiredView(source, 2131624999, "field 'mCCMaterialSelectView'");
    view = finder.findRequiredView(source, 2131624357, "field 'mShortCommentLayout' and method 'getShortComment'");
    target.mShortCommentLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View view) {
          target.getShortComment();
        }
      });
  }

  public static void reset(MyboardDetailFragment target) {
    target.mCCMaterialSelectView = null;
    target.mShortCommentLayout = null;
  }
}
