/*
 * Binds UserPopupDialogFragment's view fields to views found in source, links the OK button's
 * click to onClickDelete, and can clear those fields again. ButterKnife.inject(this, dio) in the
 * fragment runs inject with the dialog as source, and this must happen before any of the fields is
 * read. reset sets every field to null, so the fragment stops holding the views. findRequiredView
 * throws if an id is missing from the layout, and its text argument names the field or method in
 * that error.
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

public class UserPopupDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserPopupDialogFragment target, Object source) {
    View view;
    target.mUserImageView = (ImageView) finder.findRequiredView(source, R.id.pupup_user_header_image, "field 'mUserImageView'");
    target.mUserNameView = (TextView) finder.findRequiredView(source, R.id.popup_user_text_name, "field 'mUserNameView'");
    target.mUserIdView = (TextView) finder.findRequiredView(source, R.id.popup_user_text_id, "field 'mUserIdView'");
    target.mDescriptionView = (TextView) finder.findRequiredView(source, R.id.popup_user_text_description, "field 'mDescriptionView'");
    target.mUserCountryImageView = (ImageView) finder.findRequiredView(source, R.id.popup_user_country_img, "field 'mUserCountryImageView'");
    target.mUserGenderImageView = (ImageView) finder.findRequiredView(source, R.id.popup_user_gender_img, "field 'mUserGenderImageView'");
    target.mUserDataDivider = finder.findRequiredView(source, R.id.popup_user_divider4, "field 'mUserDataDivider'");
    target.mUserTastesLayout = finder.findRequiredView(source, R.id.popup_tastes_layout, "field 'mUserTastesLayout'");
    target.mUserTastesView = (CCUserTastesLayout) finder.findRequiredView(source, R.id.popup_tastes_view, "field 'mUserTastesView'");
    target.mMyFavoritesLayout = finder.findRequiredView(source, R.id.popup_favorites_layout, "field 'mMyFavoritesLayout'");
    target.mTastesFavoritesLayout = finder.findRequiredView(source, R.id.popup_user_tastes_favorites_content_layout, "field 'mTastesFavoritesLayout'");
    target.mTastesFavoritesDivider = finder.findRequiredView(source, R.id.popup_user_divider2, "field 'mTastesFavoritesDivider'");
    target.mSnsLayout = (WrapLayout) finder.findRequiredView(source, R.id.pupup_user_sns_layout_wrap, "field 'mSnsLayout'");
    target.mCCcTranslateImageView = (CCTranslateImageView) finder.findRequiredView(source, R.id.cc_translate_popup_user, "field 'mCCcTranslateImageView'");
    // The OK button is not stored in a field; its listener only forwards to the fragment's
    // onClickDelete, which dismisses the dialog.
    view = finder.findRequiredView(source, R.id.dialog_ok_button, "method 'onClickDelete'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onClickDelete();
        }
      });
    // Labels go into the array in the order text1, text2, text3, and the contents line up the same
    // way, so index i of both arrays is one favorite slot. The fragment fills the slots by
    // favorite position, so there is room for three favorites at most.
    target.mMyFavoritesLabels = ButterKnife.Finder.arrayOf(new TextView[]{(TextView) finder.findRequiredView(source, R.id.popup_favorites_text1, "mMyFavoritesLabels"), (TextView) finder.findRequiredView(source, R.id.popup_favorites_text2, "mMyFavoritesLabels"), (TextView) finder.findRequiredView(source, R.id.popup_favorites_text3, "mMyFavoritesLabels")});
    target.mMyFavoritesContents = ButterKnife.Finder.arrayOf(new TextView[]{(TextView) finder.findRequiredView(source, R.id.popup_favorites_content_text1, "mMyFavoritesContents"), (TextView) finder.findRequiredView(source, R.id.popup_favorites_content_text2, "mMyFavoritesContents"), (TextView) finder.findRequiredView(source, R.id.popup_favorites_content_text3, "mMyFavoritesContents")});
  }

  /**
   * Covers the same fields inject assigns, including both arrays; the button listener is left on
   * its view.
   */
  public static void reset(UserPopupDialogFragment target) {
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
