/*
 * Fills the six view arrays of MyboardPostConfirmDialogFragment by looking up two required views
 * each, and clears them again. In every array the first lookup becomes index 0 and the second
 * index 1, following the order of the id lists in the fragment's @InjectViews annotations, so one
 * index points to the same entry slot in all six arrays. reset sets every array back to null so
 * the fragment no longer holds those views.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.widget.CCMaterialImageView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class MyboardPostConfirmDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MyboardPostConfirmDialogFragment target, Object source) {
    // Unlike the other arrays, these views are stored as plain View without a cast.
    target.mMyboards = ButterKnife.Finder.arrayOf(
        finder.findRequiredView(source, 2131624764, "mMyboards"),
        finder.findRequiredView(source, 2131624770, "mMyboards")
    );
    target.mCCcUserImageViews = ButterKnife.Finder.arrayOf(new CCUserImageView[] {
        (CCUserImageView) finder.findRequiredView(source, 2131624765, "mCCcUserImageViews"),
        (CCUserImageView) finder.findRequiredView(source, 2131624771, "mCCcUserImageViews")
    });
    target.mTextUsers = ButterKnife.Finder.arrayOf(new TextView[] {
        (TextView) finder.findRequiredView(source, 2131624766, "mTextUsers"),
        (TextView) finder.findRequiredView(source, 2131624772, "mTextUsers")
    });
    target.mButtonComments = ButterKnife.Finder.arrayOf(new Button[] {
        (Button) finder.findRequiredView(source, 2131624767, "mButtonComments"),
        (Button) finder.findRequiredView(source, 2131624773, "mButtonComments")
    });
    target.mCCcMaterialImageViews = ButterKnife.Finder.arrayOf(new CCMaterialImageView[] {
        (CCMaterialImageView) finder.findRequiredView(source, 2131624768, "mCCcMaterialImageViews"),
        (CCMaterialImageView) finder.findRequiredView(source, 2131624774, "mCCcMaterialImageViews")
    });
    target.mTextComments = ButterKnife.Finder.arrayOf(new TextView[] {
        (TextView) finder.findRequiredView(source, 2131624769, "mTextComments"),
        (TextView) finder.findRequiredView(source, 2131624775, "mTextComments")
    });
  }

  public static void reset(MyboardPostConfirmDialogFragment target) {
    target.mMyboards = null;
    target.mCCcUserImageViews = null;
    target.mTextUsers = null;
    target.mButtonComments = null;
    target.mCCcMaterialImageViews = null;
    target.mTextComments = null;
  }
}
