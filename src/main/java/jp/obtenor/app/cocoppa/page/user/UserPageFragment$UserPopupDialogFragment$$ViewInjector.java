/*
 * Binds the user popup dialog's views to its fields with ButterKnife. inject looks up each
 * required view by id in source, casts it where needed and stores it on target. It also wires the
 * close view's click to onClickDelete and fills two three-element TextView arrays. reset sets each
 * field that inject filled back to null. Call inject once the dialog's views exist and before any
 * field is read, and reset when those views are torn down, so the fragment stops holding them.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.widget.CCTranslateImageView;
import jp.obtenor.app.cocoppa.widget.CCUserTastesLayout;
import jp.obtenor.app.customviews.WrapLayout;

public class UserPageFragment$UserPopupDialogFragment$$ViewInjector {
  /**
   * findRequiredView fails with a message built from the string argument when an id is missing, so
   * every id listed here must exist in the layout that source refers to.
   */
  public static void inject(ButterKnife.Finder finder, final UserPageFragment.UserPopupDialogFragment target, Object source) {
    target.mUserImageView = (ImageView) finder.findRequiredView(source, R.id.user_image_view, "field 'mUserImageView'");
    target.mUserNameView = (TextView) finder.findRequiredView(source, R.id.user_name_view, "field 'mUserNameView'");
    target.mUserIdView = (TextView) finder.findRequiredView(source, R.id.user_id_view, "field 'mUserIdView'");
    target.mDescriptionView = (TextView) finder.findRequiredView(source, R.id.description_view, "field 'mDescriptionView'");
    target.mUserCountryImageView = (ImageView) finder.findRequiredView(source, R.id.user_country_image_view, "field 'mUserCountryImageView'");
    target.mUserGenderImageView = (ImageView) finder.findRequiredView(source, R.id.user_gender_image_view, "field 'mUserGenderImageView'");
    // Fields bound without a cast accept any View subtype under their ids.
    target.mUserDataDivider = finder.findRequiredView(source, R.id.user_data_divider, "field 'mUserDataDivider'");
    target.mUserTastesLayout = finder.findRequiredView(source, R.id.user_taste_layout, "field 'mUserTastesLayout'");
    target.mUserTastesView = (CCUserTastesLayout) finder.findRequiredView(source, R.id.user_taste_view, "field 'mUserTastesView'");
    target.mMyFavoritesLayout = finder.findRequiredView(source, R.id.my_favorite_layout, "field 'mMyFavoritesLayout'");
    target.mTastesFavoritesLayout = finder.findRequiredView(source, R.id.user_taste_my_favorite_layout, "field 'mTastesFavoritesLayout'");
    target.mTastesFavoritesDivider = finder.findRequiredView(source, R.id.user_taste_my_favorite_divider, "field 'mTastesFavoritesDivider'");
    target.mSnsLayout = (WrapLayout) finder.findRequiredView(source, R.id.sns_layout, "field 'mSnsLayout'");
    target.mCCcTranslateImageView = (CCTranslateImageView) finder.findRequiredView(source, R.id.user_name_translation_view, "field 'mCCcTranslateImageView'");
    // The listener captures target, so each click calls onClickDelete on the instance passed to
    // this inject call.
    finder.findRequiredView(source, R.id.close_view, "method 'onClickDelete'").setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickDelete();
        }
      });
    // Array order follows the ids 1, 2, 3, so index 0 holds label 1, and labels and contents share
    // the same index.
    target.mMyFavoritesLabels = ButterKnife.Finder.arrayOf(
        (TextView) finder.findRequiredView(source, R.id.my_favorite_label_1, "mMyFavoritesLabels"),
        (TextView) finder.findRequiredView(source, R.id.my_favorite_label_2, "mMyFavoritesLabels"),
        (TextView) finder.findRequiredView(source, R.id.my_favorite_label_3, "mMyFavoritesLabels"));
    target.mMyFavoritesContents = ButterKnife.Finder.arrayOf(
        (TextView) finder.findRequiredView(source, R.id.my_favorite_content_1, "mMyFavoritesContents"),
        (TextView) finder.findRequiredView(source, R.id.my_favorite_content_2, "mMyFavoritesContents"),
        (TextView) finder.findRequiredView(source, R.id.my_favorite_content_3, "mMyFavoritesContents"));
  }

  /**
   * Only the field references are cleared; the views and the close listener are left as they are.
   */
  public static void reset(UserPageFragment.UserPopupDialogFragment target) {
    target.mUserImageView = null;
    target.mUserNameView = null;
    target.mUserIdView = null;
    target.mDescriptionView = null;
    target.mUserCountryImageView = null;
    target.mUserGenderImageView = null;
    target.mUserDataDivider = null;
    target.mUserTastesLayout = null;
    target.mUserTastesView = null;
    target.mMyFavoritesLayout = null;
    target.mTastesFavoritesLayout = null;
    target.mTastesFavoritesDivider = null;
    target.mSnsLayout = null;
    target.mCCcTranslateImageView = null;
    target.mMyFavoritesLabels = null;
    target.mMyFavoritesContents = null;
  }
}
