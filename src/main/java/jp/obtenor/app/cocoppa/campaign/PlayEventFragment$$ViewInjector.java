/*
 * Binds PlayEventFragment's view fields to views found by id under source, and clears them again
 * in reset. inject fills one LinearLayout and six arrays, looking up each element with
 * findRequiredView. Array order follows the listed id order, and PlayEventFragment relies on it.
 * mButtons[0] pairs with mDLImages[0] and mAnimationImages, and index 1 pairs with mDLImages[1]
 * and mAnimationImages2.
 */
package jp.obtenor.app.cocoppa.campaign;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife.Finder;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.customviews.DefaultScaleImageView;

public class PlayEventFragment$$ViewInjector {
  public static void inject(Finder finder, final jp.obtenor.app.cocoppa.campaign.PlayEventFragment target, Object source) {
    // findRequiredView fails when the id is absent, naming the field from its third argument in
    // the error.
    target.mDontRecieve = (LinearLayout) finder.findRequiredView(source, R.id.dont_recieve, "field 'mDontRecieve'");
    // Three preview images in id order; the fragment addresses them by index, setting only index
    // 0's image.
    target.mImages = Finder.arrayOf(new DefaultScaleImageView[] {
        (DefaultScaleImageView) finder.findRequiredView(source, R.id.campaign_wps_1, "mImages"), (DefaultScaleImageView) finder.findRequiredView(source, R.id.campaign_wps_2, "mImages"), (DefaultScaleImageView) finder.findRequiredView(source, R.id.campaign_wps_3, "mImages") });
    // Four images each for A and B; the fragment fills indexes 0 to 3 of both from the same
    // decoded bitmaps.
    target.mImageWpsA = Finder.arrayOf(new DefaultScaleImageView[] {
        (DefaultScaleImageView) finder.findRequiredView(source, R.id.campaign_image_a1, "mImageWpsA"), (DefaultScaleImageView) finder.findRequiredView(source, R.id.campaign_image_a2, "mImageWpsA"), (DefaultScaleImageView) finder.findRequiredView(source, R.id.campaign_image_a3, "mImageWpsA"), (DefaultScaleImageView) finder.findRequiredView(source, R.id.campaign_image_a4, "mImageWpsA") });
    target.mImageWpsB = Finder.arrayOf(new DefaultScaleImageView[] {
        (DefaultScaleImageView) finder.findRequiredView(source, R.id.campaign_image_b1, "mImageWpsB"), (DefaultScaleImageView) finder.findRequiredView(source, R.id.campaign_image_b2, "mImageWpsB"), (DefaultScaleImageView) finder.findRequiredView(source, R.id.campaign_image_b3, "mImageWpsB"), (DefaultScaleImageView) finder.findRequiredView(source, R.id.campaign_image_b4, "mImageWpsB") });
    // Two buttons, A at index 0 and B at index 1, matching mDLImages and the two animation arrays
    // below.
    target.mButtons = Finder.arrayOf(new RelativeLayout[] {
        (RelativeLayout) finder.findRequiredView(source, R.id.a_button_r, "mButtons"), (RelativeLayout) finder.findRequiredView(source, R.id.b_button_r, "mButtons") });
    target.mDLImages = Finder.arrayOf(new ImageView[] {
        (ImageView) finder.findRequiredView(source, R.id.a_button, "mDLImages"), (ImageView) finder.findRequiredView(source, R.id.b_button, "mDLImages") });
    // Four frames shown over button A; the next array holds the four for button B.
    target.mAnimationImages = Finder.arrayOf(new ImageView[] {
        (ImageView) finder.findRequiredView(source, R.id.animation_image1, "mAnimationImages"), (ImageView) finder.findRequiredView(source, R.id.animation_image2, "mAnimationImages"), (ImageView) finder.findRequiredView(source, R.id.animation_image3, "mAnimationImages"), (ImageView) finder.findRequiredView(source, R.id.animation_image4, "mAnimationImages") });
    target.mAnimationImages2 = Finder.arrayOf(new ImageView[] {
        (ImageView) finder.findRequiredView(source, R.id.animation_image5, "mAnimationImages2"), (ImageView) finder.findRequiredView(source, R.id.animation_image6, "mAnimationImages2"), (ImageView) finder.findRequiredView(source, R.id.animation_image7, "mAnimationImages2"), (ImageView) finder.findRequiredView(source, R.id.animation_image8, "mAnimationImages2") });
  }

  /**
   * Nulls every field inject set, so the fragment keeps no reference to these views after this
   * call.
   */
  public static void reset(jp.obtenor.app.cocoppa.campaign.PlayEventFragment target) {
    target.mDontRecieve = null;
    target.mImages = null;
    target.mImageWpsA = null;
    target.mImageWpsB = null;
    target.mButtons = null;
    target.mDLImages = null;
    target.mAnimationImages = null;
    target.mAnimationImages2 = null;
  }
}
