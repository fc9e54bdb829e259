/*
 * Shows a campaign screen with wallpaper previews and two animated buttons that both run checkCCP.
 * checkCCP has three outcomes. It asks an unregistered user to register, or goes straight to
 * WallpaperPresentFragment when a given app is installed. Otherwise, after consent, it opens an
 * external page and sets mIsGoToNext so the next onResume moves on and clears the launch flag. The
 * argument set by init decides whether the "don't receive" link shows and whether the launch flag
 * is stored. onCreateView injects views, then onViewCreated starts the animations and
 * onActivityCreated fills images and listeners.
 */
package jp.obtenor.app.cocoppa.campaign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;

import jp.obtenor.app.cocoppa.BaseFragment;
import jp.obtenor.app.cocoppa.DoubleButtonDialog;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.util.AppUtil;
import jp.obtenor.app.cocoppa.entry.EntryActivity;
import jp.obtenor.app.cocoppa.page.user.BitmapLoader;
import jp.obtenor.library.ccphlibrary.CcpUtils;
import jp.obtenor.app.customviews.DefaultScaleImageView;

public class PlayEventFragment extends BaseFragment {

	// 登録から遷移したかどうか
	private static final String ARGS_FROM_ENTRY = "_args_from_entry_";

	@InjectView(R.id.dont_recieve)
	LinearLayout mDontRecieve;

	@InjectViews({ R.id.campaign_wps_1, R.id.campaign_wps_2, R.id.campaign_wps_3 })
	DefaultScaleImageView[] mImages;

	@InjectViews({ R.id.campaign_image_a1, R.id.campaign_image_a2, R.id.campaign_image_a3, R.id.campaign_image_a4 })
	DefaultScaleImageView[] mImageWpsA;

	@InjectViews({ R.id.campaign_image_b1, R.id.campaign_image_b2, R.id.campaign_image_b3, R.id.campaign_image_b4 })
	DefaultScaleImageView[] mImageWpsB;

	@InjectViews({ R.id.a_button_r, R.id.b_button_r })
	RelativeLayout[] mButtons;

	@InjectViews({ R.id.a_button, R.id.b_button })
	ImageView[] mDLImages;

	@InjectViews({ R.id.animation_image1, R.id.animation_image2, R.id.animation_image3, R.id.animation_image4 })
	ImageView[] mAnimationImages;

	@InjectViews({ R.id.animation_image5, R.id.animation_image6, R.id.animation_image7, R.id.animation_image8 })
	ImageView[] mAnimationImages2;

	/**
	 * Set only in the agree callback and consumed once by onResume.
	 */
	private boolean mIsGoToNext = false;

	/**
	 * Keeping val in the arguments lets it survive fragment recreation; isFromEntry reads it back.
	 */
	public static final PlayEventFragment init(boolean val) {
		PlayEventFragment fragment = new PlayEventFragment();

		Bundle bundle = new Bundle();
		bundle.putBoolean(ARGS_FROM_ENTRY, val);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_play_event, null);
		// Must run before onViewCreated and onActivityCreated, which use the injected fields.
		ButterKnife.inject(this, v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpActionBar(getString(R.string.campaign_action_bar_title), false);

		for (int i = 0, size = mImages.length; i < size; i++) {
			mImages[i].setOnTouchListener(null);
		}

		/** wallpaper **/
		mImages[0].setImageResource(AppUtil.isAppInstalled("com.unitedfun.prod.apollo") ? R.drawable.play_wps_apollo_86 : R.drawable.play_wps_apollo_87);

		// inSampleSize 4 requests a quarter of the width and height, e.g. 1080x1920 becomes
		// 270x480.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		// The fixed bound needs at least four entries in WP_PATHS; A[i] and B[i] share one bitmap.
		for (int i = 0; i < 4; i++) {
			Bitmap bitmap = BitmapLoader.loadBitmap(PlayEventConst.WP_PATHS[i], options);

			mImageWpsA[i].setOnTouchListener(null);
			mImageWpsA[i].setImageBitmap(bitmap);

			mImageWpsB[i].setOnTouchListener(null);
			mImageWpsB[i].setImageBitmap(bitmap);
		}

		/** buttons **/
		for (int i = 0, size = mButtons.length; i < size; i++) {
			// Button 0 drives mAnimationImages and button 1 drives mAnimationImages2.
			final ImageView[] animationImages = (i == 0) ? mAnimationImages : mAnimationImages2;

			// Copied into a final local so the anonymous listener can capture it.
			final int index = i;
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkCCP();
				}
			});

			mButtons[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Press hides the animation frames and shows the matching download image;
					// release or cancel restores both.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						for (ImageView iv : animationImages) {
							iv.setVisibility(View.INVISIBLE);
						}
						mDLImages[index].setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						for (ImageView iv : animationImages) {
							iv.setVisibility(View.VISIBLE);
						}
						mDLImages[index].setVisibility(View.INVISIBLE);
						break;
					}

					// Returning false leaves the event unconsumed, so the click listener still
					// fires on a tap.
					return false;
				}
			});
		}

		/** 通さないリンク **/
		if (isFromEntry()) {
			// Shown only when opened from entry; tapping it finishes the hosting activity.
			mDontRecieve.setVisibility(View.VISIBLE);
			mDontRecieve.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Each image's drawable must be an AnimationDrawable, or the cast throws.
		for(ImageView iv: mAnimationImages) {
			((AnimationDrawable) iv.getDrawable()).start();
		}

		for(ImageView iv: mAnimationImages2) {
			((AnimationDrawable) iv.getDrawable()).start();
		}
	}

	/**
	 * 外部ページから戻った時、flgを見てプレゼント画面へ遷移
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag first makes each agree click lead to exactly one move on.
		if (mIsGoToNext) {
			mIsGoToNext = false;

			// Cleared here even when it was never set, because the user came from outside entry.
			PlayEventActivity.setLaunchFlg(false);
			
			nextFragment(new WallpaperPresentFragment(), false, false, null);
		}
	}

	// ---------------------- private method ----------------------//
	/**
	 * 会員登録とアプリのインストール状況を確認して次へ進む
	 */
	private void checkCCP() {
		if (!CcpUtils.isRegistered()) {
			showDoubleButtonDialog(
					getString(R.string.dialog_title_warning),
					getString(R.string.play_event_message_temp_nomenber),
					getString(R.string.dialog_btn_yes),
					getString(R.string.btn_member_regist),
					new DoubleButtonDialog(new jp.obtenor.app.cocoppa.DoubleButtonDialog.Callback() {

						@Override
						public void onClickRightButton() {
							// Right button opens registration; the left button's callback does
							// nothing.
							Intent intent = new Intent(getActivity(), EntryActivity.class);
							startActivity(intent);
						}

						@Override
						public void onClickLeftButton() {
						}
					}));
		} else {

			// With the app installed the consent dialog is skipped.
			if (AppUtil.isAppInstalled("com.unitedfun.prod.apollo")) {
				// 既に持ってる時にはapp download前の部分を飛ばす
				nextFragment(new WallpaperPresentFragment());
			} else {
				showDoubleButtonDialog(
						getString(R.string.dialog_title_warning),
						getString(R.string.play_event_message_ad),
						getString(R.string.daialog_btn_agreement),
						getString(R.string.dialog_btn_no_thanks),
						new DoubleButtonDialog(new jp.obtenor.app.cocoppa.DoubleButtonDialog.Callback() {
							@Override
							public void onClickRightButton() {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://YOUR_PUBLISHER_ID.api-03.com/serve?action=click&publisher_id=YOUR_PUBLISHER_ID&site_id=YOUR_SITE_ID&agency_id=YOUR_AGENCY_ID&my_campaign=CocoPPa_Android&my_site=kaiintoroku"));
								// setFlags replaces any flags on the intent with NEW_TASK alone.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);

								// 次回resume時に遷移する為にフラグを立てる
								mIsGoToNext = true;
								
								// The launch flag is stored only for the entry flow.
								if (isFromEntry()) {
									PlayEventActivity.setLaunchFlg(true);
								}
							}

							@Override
							public void onClickLeftButton() {
							}
						}));
			}
		}
	}

	private boolean isFromEntry() {
		// Null arguments give false, so a fragment not built by init counts as not from entry.
		return getArguments() != null && getArguments().getBoolean(ARGS_FROM_ENTRY);
	}
}
