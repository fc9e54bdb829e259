/*
 * Connects each view field of FeedAdapter.ViewHolder to the matching view inside one feed row, and
 * can later clear those links again. inject looks up every resource id through ButterKnife's
 * Finder, using the passed source (the row view) as the search root, and casts the result to the
 * field's declared widget type. reset sets the same fields back to null. FeedAdapter.bindView
 * reaches inject through ButterKnife.inject(holder, convertView) only when a row is freshly
 * inflated. Recycled rows reuse the holder kept in the view tag, so these lookups run once per
 * inflated row, not once per bind.
 */
package jp.obtenor.app.cocoppa.feed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.customviews.ScaleImageView;

public class FeedAdapter$ViewHolder$$ViewInjector {
  /**
   * Each findRequiredView call must find its id under source; if one is absent, ButterKnife fails
   * with a message built from the quoted field text. Each cast must match the widget class in the
   * row layout, or a ClassCastException is thrown while the row is being inflated.
   */
  public static void inject(ButterKnife.Finder finder, final FeedAdapter.ViewHolder target, Object source) {
    target.mainLayout = (LinearLayout) finder.findRequiredView(source, R.id.layout_main, "field 'mainLayout'");
    target.normalLayout = (RelativeLayout) finder.findRequiredView(source, R.id.normal_layout, "field 'normalLayout'");
    target.normalImageLayout = (RelativeLayout) finder.findRequiredView(source, R.id.normal_image_layout, "field 'normalImageLayout'");
    target.hotUserLayout = (LinearLayout) finder.findRequiredView(source, R.id.hot_user_layout, "field 'hotUserLayout'");
    // ScaleImageView fields are cast straight to the custom class, so the layout must declare that
    // class for these ids, not a plain ImageView.
    target.normalIconView = (ScaleImageView) finder.findRequiredView(source, R.id.normal_icon_imageview, "field 'normalIconView'");
    target.normalWpView = (ScaleImageView) finder.findRequiredView(source, R.id.normal_wp_imageview, "field 'normalWpView'");
    target.normalIconBgLayout = (LinearLayout) finder.findRequiredView(source, R.id.normal_bg_layout, "field 'normalIconBgLayout'");
    // The quoted text uses the field's spelling as it stands, so a failure message points at the
    // real field name.
    target.notmalImageBgLayout = (RelativeLayout) finder.findRequiredView(source, R.id.normal_image_bg_layout, "field 'notmalImageBgLayout'");
    target.normalItemNameView = (TextView) finder.findRequiredView(source, R.id.normal_item_name_textview, "field 'normalItemNameView'");
    target.normalTitleView = (TextView) finder.findRequiredView(source, R.id.normal_title_textview, "field 'normalTitleView'");
    target.normalUserImageView = (ScaleImageView) finder.findRequiredView(source, R.id.normal_user_image_imageview, "field 'normalUserImageView'");
    target.normalCountryImageView = (ImageView) finder.findRequiredView(source, R.id.country_img, "field 'normalCountryImageView'");
    target.normalLikeCountView = (TextView) finder.findRequiredView(source, R.id.like_count_textview, "field 'normalLikeCountView'");
    target.normalDateView = (TextView) finder.findRequiredView(source, R.id.date_text_view, "field 'normalDateView'");
    target.normalLikeLayout = (LinearLayout) finder.findRequiredView(source, R.id.likeLayout, "field 'normalLikeLayout'");
    target.normalLikeImageView = (ImageView) finder.findRequiredView(source, R.id.likeImageView, "field 'normalLikeImageView'");
    target.commentCountView = (TextView) finder.findRequiredView(source, R.id.commentCount_textview, "field 'commentCountView'");
    target.commentLayout = (LinearLayout) finder.findRequiredView(source, R.id.commentLayout, "field 'commentLayout'");
    target.commentImageView = (ImageView) finder.findRequiredView(source, R.id.commentImageView, "field 'commentImageView'");
    target.buttonLayout = (LinearLayout) finder.findRequiredView(source, R.id.button_layout2, "field 'buttonLayout'");
    target.followButton = (LinearLayout) finder.findRequiredView(source, R.id.followButton, "field 'followButton'");
    target.followButtonImageView = (ImageView) finder.findRequiredView(source, R.id.followButtonImage, "field 'followButtonImageView'");
    target.followButtonTextView = (TextView) finder.findRequiredView(source, R.id.followButtonText, "field 'followButtonTextView'");
    target.myboardImageBgLayout = (RelativeLayout) finder.findRequiredView(source, R.id.myboard_image_bg_layout, "field 'myboardImageBgLayout'");
    target.myboardImageLayout = (RelativeLayout) finder.findRequiredView(source, R.id.myboard_image_layout, "field 'myboardImageLayout'");
    target.myboardIconView = (ScaleImageView) finder.findRequiredView(source, R.id.myboard_item_imageview, "field 'myboardIconView'");
    target.myboardWpView = (ScaleImageView) finder.findRequiredView(source, R.id.myboard_wp_imageview, "field 'myboardWpView'");
    target.myboardIconBgLayout = (LinearLayout) finder.findRequiredView(source, R.id.myboard_bg_layout, "field 'myboardIconBgLayout'");
    target.myboardTextView = (TextView) finder.findRequiredView(source, R.id.myboard_item_name_textview, "field 'myboardTextView'");
    // This hot-user block fills the fields that bindView uses only for the hot_user_* modes; the
    // fields are still bound for every row because all sections live in the same inflated layout.
    target.hotUserImageView = (ScaleImageView) finder.findRequiredView(source, R.id.hot_user_profile_imageview, "field 'hotUserImageView'");
    target.hotUserCountryView = (ImageView) finder.findRequiredView(source, R.id.hot_user_country_imageview, "field 'hotUserCountryView'");
    target.hotUserNameView = (TextView) finder.findRequiredView(source, R.id.hot_user_name_textview, "field 'hotUserNameView'");
    target.hotUserFollowButton = (LinearLayout) finder.findRequiredView(source, R.id.hot_user_followButton, "field 'hotUserFollowButton'");
    target.hotUserFollowButtonImageView = (ImageView) finder.findRequiredView(source, R.id.hot_user_followButtonImg, "field 'hotUserFollowButtonImageView'");
    target.hotUserFollowButtonTextView = (TextView) finder.findRequiredView(source, R.id.hot_user_followButtonText, "field 'hotUserFollowButtonTextView'");
    target.hotUserIconLayout = (LinearLayout) finder.findRequiredView(source, R.id.hot_user_icon_layout, "field 'hotUserIconLayout'");
    target.hotUserHsWpLayout = (LinearLayout) finder.findRequiredView(source, R.id.hot_user_hswp_layout, "field 'hotUserHsWpLayout'");
    target.hotUserTitleTextView = (TextView) finder.findRequiredView(source, R.id.hot_user_title_textview, "field 'hotUserTitleTextView'");
    // The special section is looked up like every other section, so the row layout must contain it
    // even for rows that never show it.
    target.specialLayout = (LinearLayout) finder.findRequiredView(source, R.id.special_layout, "field 'specialLayout'");
    target.specialImageView = (ScaleImageView) finder.findRequiredView(source, R.id.special_item_imageview, "field 'specialImageView'");
    target.specialTitleView = (TextView) finder.findRequiredView(source, R.id.special_title_textview, "field 'specialTitleView'");
  }

  /**
   * Nulls every field that inject assigns, in the same order, so the holder stops referencing the
   * row's views. Any code that reads a holder field after reset gets null until inject runs again.
   */
  public static void reset(FeedAdapter.ViewHolder target) {
    target.mainLayout = null;
    target.normalLayout = null;
    target.normalImageLayout = null;
    target.hotUserLayout = null;
    target.normalIconView = null;
    target.normalWpView = null;
    target.normalIconBgLayout = null;
    target.notmalImageBgLayout = null;
    target.normalItemNameView = null;
    target.normalTitleView = null;
    target.normalUserImageView = null;
    target.normalCountryImageView = null;
    target.normalLikeCountView = null;
    target.normalDateView = null;
    target.normalLikeLayout = null;
    target.normalLikeImageView = null;
    target.commentCountView = null;
    target.commentLayout = null;
    target.commentImageView = null;
    target.buttonLayout = null;
    target.followButton = null;
    target.followButtonImageView = null;
    target.followButtonTextView = null;
    target.myboardImageBgLayout = null;
    target.myboardImageLayout = null;
    target.myboardIconView = null;
    target.myboardWpView = null;
    target.myboardIconBgLayout = null;
    target.myboardTextView = null;
    target.hotUserImageView = null;
    target.hotUserCountryView = null;
    target.hotUserNameView = null;
    target.hotUserFollowButton = null;
    target.hotUserFollowButtonImageView = null;
    target.hotUserFollowButtonTextView = null;
    target.hotUserIconLayout = null;
    target.hotUserHsWpLayout = null;
    target.hotUserTitleTextView = null;
    target.specialLayout = null;
    target.specialImageView = null;
    target.specialTitleView = null;
  }
}
