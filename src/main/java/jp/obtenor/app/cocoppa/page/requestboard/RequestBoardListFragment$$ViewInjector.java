/*
 * Binds the views of a RequestBoardListFragment. inject looks up each view by resource id through
 * the finder, casts it and stores it in the matching field of the target. For three of those views
 * (the temporary-image delete icon, the submit area and the short-comment layout) it also installs
 * click listeners that call clearTmp, onSubmit and getShortComment on the target. reset nulls the
 * same eleven fields that inject fills. inject has to run before any code in the fragment reads
 * those fields.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import android.view.View;

import butterknife.ButterKnife;

public class RequestBoardListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.page.requestboard.RequestBoardListFragment target, Object source) {
    // findRequiredView fails with the given description when the source has no view with that id,
    // so a layout missing one of these views stops injection here.
    target.mCCMaterialSelectView = (jp.obtenor.app.cocoppa.widget.CCMaterialSelectView) finder.findRequiredView(source, 2131624999, "field 'mCCMaterialSelectView'");
    target.mCommentArea = (android.widget.RelativeLayout) finder.findRequiredView(source, 2131624314, "field 'mCommentArea'");
    target.mCommentAreaCover = (android.widget.FrameLayout) finder.findRequiredView(source, 2131625030, "field 'mCommentAreaCover'");
    target.mEditText = (android.widget.EditText) finder.findRequiredView(source, 2131624306, "field 'mEditText'");
    target.mTmpLayout = (android.widget.RelativeLayout) finder.findRequiredView(source, 2131624307, "field 'mTmpLayout'");
    target.mTmpImage = (jp.obtenor.app.cocoppa.widget.CCMaterialImageView) finder.findRequiredView(source, 2131624498, "field 'mTmpImage'");
    View view;
    // The description names both the field and the click method, so a failure reports both. target
    // is declared final because each listener below captures it.
    view = finder.findRequiredView(source, 2131624313, "field 'mTmpDelete' and method 'clearTmp'");
    target.mTmpDelete = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.clearTmp();
        }
      });
    target.mPlus = (android.widget.ImageView) finder.findRequiredView(source, 2131624315, "field 'mPlus'");
    target.mTranslate = (jp.obtenor.app.cocoppa.widget.CCTranslateImageView) finder.findRequiredView(source, 2131624504, "field 'mTranslate'");
    view = finder.findRequiredView(source, 2131624916, "field 'mSubmit' and method 'onSubmit'");
    target.mSubmit = (android.widget.RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onSubmit();
        }
      });
    view = finder.findRequiredView(source, 2131624357, "field 'mShortCommentLayout' and method 'getShortComment'");
    target.mShortCommentLayout = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.getShortComment();
        }
      });
  }

  public static void reset(jp.obtenor.app.cocoppa.page.requestboard.RequestBoardListFragment target) {
    target.mCCMaterialSelectView = null;
    target.mCommentArea = null;
    target.mCommentAreaCover = null;
    target.mEditText = null;
    target.mTmpLayout = null;
    target.mTmpImage = null;
    target.mTmpDelete = null;
    target.mPlus = null;
    target.mTranslate = null;
    target.mSubmit = null;
    target.mShortCommentLayout = null;
  }
}
