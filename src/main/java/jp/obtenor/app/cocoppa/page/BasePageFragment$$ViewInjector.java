/*
 * Binds each view field of BasePageFragment to a view looked up by its numeric id under a given
 * source, and can set the same fields back to null. BasePageFragment.initView calls
 * ButterKnife.inject with the freshly inflated root view, which reaches inject here, so the
 * fragment's fields hold real views from then on. inject and reset cover the same 32 fields in the
 * same order, and keeping the two lists matched keeps reset complete.
 */
package jp.obtenor.app.cocoppa.page;

import butterknife.ButterKnife;

/**
 * Static helpers only; the class holds no state of its own.
 */
public class BasePageFragment$$ViewInjector {
  /**
   * Each findRequiredView call looks up one id under source and fails with an exception whose
   * message uses the quoted field description if no view is found. The cast then fails if the view
   * found has a different class. The lookups are independent, so their order only decides which
   * missing view is reported first.
   */
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.page.BasePageFragment target, Object source) {
    target.mScrollView = (android.widget.ScrollView) finder.findRequiredView(source, 2131623947, "field 'mScrollView'");
    target.mItemImageView = (jp.obtenor.app.customviews.ScaleImageView) finder.findRequiredView(source, 2131624600, "field 'mItemImageView'");
    target.mItemCoverView = (android.widget.ImageView) finder.findRequiredView(source, 2131624601, "field 'mItemCoverView'");
    target.mSecretView = (android.widget.ImageView) finder.findRequiredView(source, 2131624603, "field 'mSecretView'");
    target.mItemNameView = (android.widget.TextView) finder.findRequiredView(source, 2131624360, "field 'mItemNameView'");
    target.mDlCountView = (android.widget.TextView) finder.findRequiredView(source, 2131624605, "field 'mDlCountView'");
    target.mLikeCountView = (android.widget.TextView) finder.findRequiredView(source, 2131624218, "field 'mLikeCountView'");
    target.mOthersButton = (android.widget.ImageButton) finder.findRequiredView(source, 2131624606, "field 'mOthersButton'");
    target.mDescriptionView = (android.widget.TextView) finder.findRequiredView(source, 2131624608, "field 'mDescriptionView'");
    target.mUserNameView = (android.widget.TextView) finder.findRequiredView(source, 2131624616, "field 'mUserNameView'");
    target.mLikeTitleView = (android.widget.TextView) finder.findRequiredView(source, 2131624620, "field 'mLikeTitleView'");
    target.mCommentTitleView = (android.widget.TextView) finder.findRequiredView(source, 2131624626, "field 'mCommentTitleView'");
    // mCommentButton, mAvatarArea, mMoreButton and mUserInnerLayout are declared as plain View, so
    // their lookups need no cast and accept any view class.
    target.mCommentButton = finder.findRequiredView(source, 2131624624, "field 'mCommentButton'");
    target.mLikeLayout = (android.widget.LinearLayout) finder.findRequiredView(source, 2131624619, "field 'mLikeLayout'");
    target.mLikeUserLayout = (android.widget.LinearLayout) finder.findRequiredView(source, 2131624621, "field 'mLikeUserLayout'");
    target.mCommentListLayout = (android.widget.LinearLayout) finder.findRequiredView(source, 2131624625, "field 'mCommentListLayout'");
    target.mCommentLayout = (android.widget.LinearLayout) finder.findRequiredView(source, 2131624622, "field 'mCommentLayout'");
    target.mRecommendLayout = (android.widget.LinearLayout) finder.findRequiredView(source, 2131624627, "field 'mRecommendLayout'");
    target.mTagLayout = (jp.obtenor.app.customviews.WrapLayout) finder.findRequiredView(source, 2131624269, "field 'mTagLayout'");
    target.mLikeButton = (android.widget.LinearLayout) finder.findRequiredView(source, 2131624611, "field 'mLikeButton'");
    target.mLikeImage = (android.widget.ImageView) finder.findRequiredView(source, 2131624612, "field 'mLikeImage'");
    target.mSetButton = (android.widget.Button) finder.findRequiredView(source, 2131624065, "field 'mSetButton'");
    target.mDescriptionButton = (android.widget.ImageButton) finder.findRequiredView(source, 2131624609, "field 'mDescriptionButton'");
    target.mAttentionView = (android.widget.TextView) finder.findRequiredView(source, 2131624607, "field 'mAttentionView'");
    target.mDataLayout = (android.widget.LinearLayout) finder.findRequiredView(source, 2131624604, "field 'mDataLayout'");
    target.mCautionView = (android.widget.TextView) finder.findRequiredView(source, 2131624610, "field 'mCautionView'");
    target.mCCUserImageView = (jp.obtenor.app.cocoppa.widget.CCUserImageView) finder.findRequiredView(source, 2131624359, "field 'mCCUserImageView'");
    target.mLayoutAttributes = (android.widget.LinearLayout) finder.findRequiredView(source, 2131624613, "field 'mLayoutAttributes'");
    target.mAvatarImage = (jp.obtenor.app.customviews.ScaleImageView) finder.findRequiredView(source, 2131624618, "field 'mAvatarImage'");
    target.mAvatarArea = finder.findRequiredView(source, 2131624617, "field 'mAvatarArea'");
    target.mMoreButton = finder.findRequiredView(source, 2131624430, "field 'mMoreButton'");
    target.mUserInnerLayout = finder.findRequiredView(source, 2131624615, "field 'mUserInnerLayout'");
  }

  /**
   * Drops every reference that inject set, so the view tree can be released while the fragment
   * object lives on. Any field read after this is null.
   */
  public static void reset(jp.obtenor.app.cocoppa.page.BasePageFragment target) {
    target.mScrollView = null;
    target.mItemImageView = null;
    target.mItemCoverView = null;
    target.mSecretView = null;
    target.mItemNameView = null;
    target.mDlCountView = null;
    target.mLikeCountView = null;
    target.mOthersButton = null;
    target.mDescriptionView = null;
    target.mUserNameView = null;
    target.mLikeTitleView = null;
    target.mCommentTitleView = null;
    target.mCommentButton = null;
    target.mLikeLayout = null;
    target.mLikeUserLayout = null;
    target.mCommentListLayout = null;
    target.mCommentLayout = null;
    target.mRecommendLayout = null;
    target.mTagLayout = null;
    target.mLikeButton = null;
    target.mLikeImage = null;
    target.mSetButton = null;
    target.mDescriptionButton = null;
    target.mAttentionView = null;
    target.mDataLayout = null;
    target.mCautionView = null;
    target.mCCUserImageView = null;
    target.mLayoutAttributes = null;
    target.mAvatarImage = null;
    target.mAvatarArea = null;
    target.mMoreButton = null;
    target.mUserInnerLayout = null;
  }
}
