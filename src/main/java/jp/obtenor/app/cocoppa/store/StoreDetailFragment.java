/*
 * Shows the store detail page for one icon or wallpaper item and handles liking, buying and
 * applying it. The arguments bundle supplies the item type ("icon" or "wp") and its id.
 * onCreateView inflates the layout and calls loadDetail, whose response returns through
 * postSuccessExecute and is parsed by showIconDetail or showWpDetail. Those methods fill the views
 * and store detailId, dlLimit, image size, paths and tie-up strings in fields that onClick and the
 * download methods read later. Icons go through a purchased-image request, a bitmap load and
 * SetIconActivity; wallpapers go through an option list, a path request and one of several
 * wallpaper setters. onActivityResult shows a confirmation when one of these activities returns
 * RESULT_OK.
 */
package jp.obtenor.app.cocoppa.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.extra.setting.ResolutionFragment;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.KisekaeIconDetail;
import jp.obtenor.app.cocoppa.network.gsonmodel.KisekaeWpDetail;
import jp.obtenor.app.cocoppa.network.gsonmodel.PurchasedIconList;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.request.WallpaperDownloadTask;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask.ImageLoadCallback;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask.ImageResultListener;
import jp.obtenor.app.cocoppa.network.request.PathTask;
import jp.obtenor.app.cocoppa.network.request.StringParamRequest;
import jp.obtenor.app.cocoppa.page.wallpaper.CropWallpaperActivity;
import jp.obtenor.app.cocoppa.post.MessageDialog;
import jp.obtenor.app.cocoppa.post.hotsearch.HsGuidePopUpHelper;
import jp.obtenor.app.cocoppa.shortcut.SetIconActivity;
import jp.obtenor.app.cocoppa.store.task.ItemRangeTask;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment;
import jp.obtenor.app.cocoppa.widget.ListSelectDialog;
import jp.obtenor.app.customviews.ScaleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailFragment extends StoreBaseFragment implements
		OnClickListener, BaseNavigationFragment.ReloadListener,
		ApiTask.ApiCallback {
	/**
	 * Argument keys written by both newInstance overloads and read back in onCreate.
	 */
	private static final String BK_KEY_TYPE = "key_type";
	private static final String BK_KEY_ITEM_ID = "key_item_id";
	private static final String BK_KEY_TOTOP_BTN_FLG = "key_totop_btn_flg";
	// View
	private View rootView;
	private RelativeLayout iconContainer;
	private ScaleImageView iconImage;
	private TextView cpNameText;
	private TextView titleText;
	private TextView detailText;
	private TextView copyrightText;
	private Button buyButton;
	private Button useButton;
	private TextView priceText;
	private TextView statusText;
	private ScrollView contentScroll;
	private Button moreButton;
	private TextView settingLink;
	private LinearLayout likeLayout;

	// Data
	private String type;
	/**
	 * Store item id taken from the arguments; used for the detail, like, download and
	 * purchased-image requests.
	 */
	private long itemId;
	/**
	 * Id taken from the detail response, which can differ from itemId; only the use button reads
	 * it, to open KisekaeDetailFragment.
	 */
	private long detailId;
	/**
	 * Download allowance from the detail response: "ok" downloads at once, "last" asks for
	 * confirmation first, and any other value, including null before the detail has loaded, only
	 * shows a warning.
	 */
	private String dlLimit;
	private String responseBody = "";
	/**
	 * Mirrors the server's like state; it decides whether a tap on likeLayout sends like or
	 * dislike.
	 */
	private boolean liked = false;
	private boolean showToTopButton = false;
	/**
	 * Wallpaper path passed to PathTask to obtain the secured download URL; it is set only by
	 * showWpDetail.
	 */
	private String originalPath;
	/**
	 * Wallpaper pixel size from the response; it is passed to CropWallpaperActivity, and the
	 * height is also used as the guide popup's size string.
	 */
	private int imgWidth;
	private int imgHeight;
	/**
	 * Image URL of the shown item, handed to HsGuidePopUpHelper after a successful like.
	 */
	private String imageUrl;
	/**
	 * Tie-up scheme and title from an icon response; they become extras for SetIconActivity when
	 * non-empty.
	 */
	private String forceScheme;
	private String forceTitle;

	/**
	 * Progress dialog shared by the icon download and wallpaper download flows; each flow replaces
	 * it before showing a new one.
	 */
	private MessageDialog progressDialog;

	/**
	 * Same as the three-argument overload with showToTopBtn set to false.
	 */
	public static StoreDetailFragment newInstance(String type, long itemId) {
		Bundle bundle = new Bundle();
		bundle.putString(BK_KEY_TYPE, type);
		bundle.putLong(BK_KEY_ITEM_ID, itemId);
		bundle.putBoolean(BK_KEY_TOTOP_BTN_FLG, false);

		StoreDetailFragment fragment = new StoreDetailFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	public static StoreDetailFragment newInstance(String type, long itemId,
			boolean showToTopBtn) {
		Bundle bundle = new Bundle();
		bundle.putString(BK_KEY_TYPE, type);
		bundle.putLong(BK_KEY_ITEM_ID, itemId);
		bundle.putBoolean(BK_KEY_TOTOP_BTN_FLG, showToTopBtn);

		StoreDetailFragment fragment = new StoreDetailFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without arguments, type stays null and the page view below is tracked as
		// "pv_store_null"; with type "wp" it is "pv_store_wp".
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getString(BK_KEY_TYPE);
			itemId = bundle.getLong(BK_KEY_ITEM_ID);
			showToTopButton = bundle.getBoolean(BK_KEY_TOTOP_BTN_FLG);
		}
		super.onCreate(savedInstanceState);

		// Analytics
		AppPrefs.trackPageView("pv_store_" + type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ActionBar

		if ("icon".equals(type)) {
			// Only the two known types set an action bar title; any other type leaves the action
			// bar untouched.
			setUpActionBar(getString(R.string.all_kisekaeicons), true);
		} else if ("wp".equals(type)) {
			setUpActionBar(getString(R.string.all_kisekaewallpapers), true);
		}

		rootView = inflater
				.inflate(R.layout.fragment_store_detail, container, false);

		iconImage = (ScaleImageView) rootView.findViewById(R.id.image);
		iconContainer = (RelativeLayout) rootView
				.findViewById(R.id.image_container);
		cpNameText = (TextView) rootView.findViewById(R.id.detail_cpname_text);
		titleText = (TextView) rootView.findViewById(R.id.title_text);
		detailText = (TextView) rootView.findViewById(R.id.detail_text);
		copyrightText = (TextView) rootView
				.findViewById(R.id.detail_copyright_text);
		likeLayout = (LinearLayout) rootView.findViewById(R.id.like_layout);
		likeLayout.setOnClickListener(this);
		buyButton = (Button) rootView.findViewById(R.id.buy_button);
		buyButton.setOnClickListener(this);
		useButton = (Button) rootView.findViewById(R.id.use_button);
		useButton.setOnClickListener(this);
		priceText = (TextView) rootView.findViewById(R.id.item_price);
		statusText = (TextView) rootView.findViewById(R.id.top_status);
		contentScroll = (ScrollView) rootView.findViewById(R.id.content_scroll);
		moreButton = (Button) rootView.findViewById(R.id.top_btn);
		moreButton.setOnClickListener(this);
		settingLink = (TextView) rootView.findViewById(R.id.setting_link);

		// Locates the link phrase inside the full setting sentence so the underline and bold spans
		// cover just that phrase. For example, a link phrase found at index 6 with length 8 gives
		// a span from 6 to 14. The phrase must occur in the sentence, because indexOf returns -1
		// otherwise.
		int start = getString(R.string.store_setting).indexOf(
				getString(R.string.store_setting_link));
		SpannableString link = new SpannableString(
				getString(R.string.store_setting));
		// The span only changes how the phrase is drawn; taps on the text are handled by the click
		// listener set on settingLink, which opens ResolutionFragment.
		link.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {

			}
		}, start, start + getString(R.string.store_setting_link).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		link.setSpan(new StyleSpan(Typeface.BOLD), start, start
				+ getString(R.string.store_setting_link).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		settingLink.setText(link);
		settingLink.setOnClickListener(this);

		// The detail is requested each time the view is created, so returning to this fragment
		// fetches fresh data.
		loadDetail();
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logError(requestCode, resultCode, data);
		// Request code 55 is the one used by openCropWallpaper, applyDirectWallpaper and
		// applyHomeWallpaper, so this branch runs after any of the wallpaper setters succeeds.
		if (resultCode == Activity.RESULT_OK && requestCode == 55) {
			// タタカっていいよ
			Logger.logError("WP/Downloadをたたくよ　wp_id:" + itemId);
			// The WallpaperDownloadTask result only feeds the log; the confirmation dialog below is shown
			// whether or not it succeeds.
			new WallpaperDownloadTask(getActivity(), itemId, new ApiCallback() {

				@Override
				public void postSuccessExecute(String url, String response) {
					Logger.logError("WP/Downloadに成功したよ　result:" + url);
				}

				@Override
				public void postFailedExcute(String url, String response,
						int errorCode) {

				}
			}).excute();
			showDownloadedConfirmDialog(
					getString(R.string.all_dialog_title),
					getString(R.string.store_set_alert),
					getString(R.string.all_confirm_dialog_confirm),
					new DownloadedConfirmDialogFragment(null));
		} else if (requestCode == 912 && resultCode == Activity.RESULT_OK) {
			showDownloadedConfirmDialog(
					getString(R.string.all_dialog_title),
					getString(R.string.store_use_icon_alert),
					getString(R.string.all_confirm_dialog_confirm),
					new DownloadedConfirmDialogFragment(
							new DownloadedConfirmDialogFragment.ConfirmListener() {

								@Override
								public void onConfirm() {
								}
							}));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == buyButton) {
			// Buy taps branch on dlLimit from the last detail response; "last" routes the download
			// through a two-button dialog whose right button calls downloadItem.
			if ("ok".equals(dlLimit)) {
				downloadItem();
			} else if ("last".equals(dlLimit)) {
				showDoubleButtonDialog(
						getString(R.string.all_dialog_title),
						getString(R.string.store_warn)
								+ "\n"
								+ getString(R.string.store_loss_cantback),
						getString(R.string.all_dialog_no),
						getString(R.string.all_confirm_dialog_confirm),
						new ConfirmDialogFragment(
								new ConfirmDialogFragment.ButtonListener() {

									@Override
									public void onClickRightButton() {
										downloadItem();
									}

									@Override
									public void onClickLeftButton() {
									}
								}));
			} else {
				showSingleButtonDialog(
						getString(R.string.all_dialog_title),
						getString(R.string.store_warn_last),
						getString(R.string.all_confirm_dialog_confirm),
						new MessageDialogFragment(null));
			}
		} else if (v == useButton) {
			// Opens the kisekae detail with detailId rather than itemId, together with the current
			// user's id.
			KisekaeDetailFragment fragment = KisekaeDetailFragment.newInstance(
					"kisekae", detailId, UserPrefs.getUserId());
			nextFragment(fragment);
		} else if (v == likeLayout) {
			// Disabled until the like or dislike callback re-enables it, so repeated taps cannot
			// send overlapping requests.
			likeLayout.setEnabled(false);
			if (!liked) {
				like(type, itemId, new ApiCallback() {
					@Override
					public void postSuccessExecute(String arg0, String arg1) {
						// The callback can arrive after the fragment is detached, so views are
						// touched only while it is still added.
						if (isAdded()) {
							likeLayout.setEnabled(true);
							liked = true;
							updateLikeButton(true);

							// Icons send an empty size string; wallpapers send the height as text,
							// for example 1920 becomes "1920".
							String imageSize = "";
							if ("icon".equals(type)) {

							} else {
								imageSize = imgHeight + "";
							}
							HsGuidePopUpHelper.show(getFragmentManager(),
									type, itemId, imageUrl, imageSize);
						}

					}

					@Override
					public void postFailedExcute(String arg0, String arg1,
							int arg2) {
						if (isAdded()) {
							likeLayout.setEnabled(true);
						}
					}
				});
			} else {
				// dislike takes a list of type-and-id pairs; here it holds the single current
				// item.
				ArrayList<NameValue> param = new ArrayList<NameValue>();
				param.add(new NameValue(type, itemId));
				dislike(param, new ApiCallback() {
					@Override
					public void postSuccessExecute(String arg0, String arg1) {
						if (isAdded()) {
							likeLayout.setEnabled(true);
							liked = false;
							updateLikeButton(false);
						}
					}

					@Override
					public void postFailedExcute(String arg0, String arg1,
							int arg2) {
						if (isAdded()) {
							likeLayout.setEnabled(true);
						}
					}
				});
			}
		} else if (v == moreButton) {
			nextFragment(new StoreTopFragment());
		} else if (v == settingLink) {
			nextFragment(new ResolutionFragment());
		}
	}

	@Override
	public void postSuccessExecute(String response, String tag) {
		// Only the "Store/Detail" tag given in loadDetail is handled here. A null response or tag,
		// or a detached fragment, is ignored.
		if (isAdded() && response != null && tag != null) {
			if (TextUtils.equals(tag, "Store/Detail")) {
				if (showToTopButton) {
					moreButton.setVisibility(View.GONE);
				} else {
					moreButton.setVisibility(View.GONE);
				}
				contentScroll.setVisibility(View.VISIBLE);
				setInAnimation(contentScroll);
				// Only the result part of the response envelope, as extracted by
				// JsonUtil.getResult, is kept and parsed.
				responseBody = JsonUtil.getResult(response);
				if ("icon".equals(type)) {
					showIconDetail(responseBody);
				} else if ("wp".equals(type)) {
					showWpDetail(responseBody);
				}
			}
		}
	}

	/**
	 * 詳細情報読込
	 */
	private void loadDetail() {

		// Passes this fragment as the callback with the "Store/Detail" tag, which
		// postSuccessExecute uses to recognise the reply.
		new ItemRangeTask(getActivity(), this, "Store/Detail", true, type,
				itemId, UserPrefs.getUserId()).excute();
	}

	private void showIconDetail(String response) {
		try {
			// Any parse or field error is caught and logged below, leaving the views filled only
			// up to the step that failed.
			KisekaeIconDetail iconDetail = new Gson().fromJson(response,
					KisekaeIconDetail.class);
			if (iconDetail != null) {

				// Saved for the like guide popup; the image itself loads into iconImage, with the
				// square placeholder drawable shown first.
				imageUrl = iconDetail.icon.image;

				BitmapUtil.loadImage(getActivity(), R.drawable.bg_square_768px,
						iconDetail.icon.image, iconImage);
				iconImage.setOnTouchListener(null);
				int padding = getResources().getDimensionPixelSize(
						R.dimen.all_1_px_padding);
				iconImage.setPadding(padding, padding, padding, padding);

				iconContainer.setVisibility(View.VISIBLE);

				View imageBg = (View) iconImage.getParent();
				// The image's parent is given a fully transparent background.
				imageBg.setBackgroundColor(Color.parseColor("#00ffffff"));

				cpNameText.setText(iconDetail.cpName);
				titleText.setText(iconDetail.icon.title);
				detailText.setText(getString(R.string.store_icon_detail,
						iconDetail.title));
				copyrightText.setText(iconDetail.copyright);
				priceText.setText(Integer.toString(iconDetail.price));

				// Only an isGood value of 1 counts as liked; any other value shows the not-liked
				// state.
				liked = iconDetail.isGood == 1;
				updateLikeButton(liked);

				detailId = iconDetail.id;
				dlLimit = iconDetail.dlLimit;

				buyButton.setText(getString(R.string.store_icon_buy));

				// forceTitle is taken only when forceScheme is non-empty. Neither field is reset
				// when empty, so values from an earlier load stay.
				if (!TextUtils.isEmpty(iconDetail.icon.forceScheme)) {
					forceScheme = iconDetail.icon.forceScheme;

					if (!TextUtils.isEmpty(iconDetail.icon.forceTitle)) {
						forceTitle = iconDetail.icon.forceTitle;
					}
				}

				// saleStatus picks the visible controls. 1 hides buy, use, like and price. 2 shows
				// like, plus buy and no price when isPurchase is 1, otherwise use. 3 shows the
				// status text and hides price and like, showing buy only when isPurchase is 1. 4
				// shows the deleted text and hides everything else. Other values keep the layout's
				// defaults.
				switch (iconDetail.saleStatus) {
				case 1:
					buyButton.setVisibility(View.GONE);
					useButton.setVisibility(View.GONE);
					((View) likeLayout.getParent()).setVisibility(View.GONE);
					((View) priceText.getParent()).setVisibility(View.GONE);
					break;
				case 2:
					statusText.setVisibility(View.GONE);
					((View) likeLayout.getParent()).setVisibility(View.VISIBLE);
					if (iconDetail.isPurchase == 1) {
						buyButton.setVisibility(View.VISIBLE);
						useButton.setVisibility(View.GONE);
						((View) priceText.getParent()).setVisibility(View.GONE);
					} else {
						buyButton.setVisibility(View.GONE);
						useButton.setVisibility(View.VISIBLE);
					}
					break;
				case 3:
					statusText.setVisibility(View.VISIBLE);
					((View) priceText.getParent()).setVisibility(View.GONE);
					((View) likeLayout.getParent()).setVisibility(View.GONE);
					if (iconDetail.isPurchase == 1) {
						buyButton.setVisibility(View.VISIBLE);
						useButton.setVisibility(View.GONE);
					} else {
						buyButton.setVisibility(View.GONE);
						useButton.setVisibility(View.GONE);
						((View) likeLayout.getParent()).setVisibility(View.GONE);
					}
					break;
				case 4:
					statusText.setText(getString(R.string.kisekae_status_del));
					statusText.setVisibility(View.VISIBLE);
					buyButton.setVisibility(View.GONE);
					useButton.setVisibility(View.GONE);
					((View) priceText.getParent()).setVisibility(View.GONE);
					((View) likeLayout.getParent()).setVisibility(View.GONE);
					break;

				}

				// The resolution setting link is hidden for icons; showWpDetail leaves it at its
				// layout visibility.
				settingLink.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			Logger.logWarning(ex);
		}
	}

	private void showWpDetail(String response) {
		try {
			KisekaeWpDetail wpDetail = new Gson().fromJson(response,
					KisekaeWpDetail.class);
			if (wpDetail != null) {

				// These fields feed the later wallpaper download: originalPath for PathTask, and
				// the size and URL for the crop screen and the guide popup.
				originalPath = wpDetail.wp.originalPath;
				imgWidth = wpDetail.wp.imgWidth;
				imgHeight = wpDetail.wp.imgHeight;
				imageUrl = wpDetail.wp.image;
				BitmapUtil.loadImage(getActivity(), R.drawable.bg_wp_detail,
						wpDetail.wp.image, iconImage);
				iconImage.setOnTouchListener(null);
				// New layout params give a fixed width from resources and a height of -1, which is
				// MATCH_PARENT. They replace any positioning rules the layout had given the image.
				iconImage.setLayoutParams(new RelativeLayout.LayoutParams(
						MyApplication
								.getContext()
								.getResources()
								.getDimensionPixelSize(
										R.dimen.store_wp_detail_image_width),
						-1));

				// The icon container is hidden for wallpapers; showIconDetail makes it visible.
				iconContainer.setVisibility(View.GONE);

				cpNameText.setText(wpDetail.cpName);
				titleText.setText(wpDetail.wp.title);
				detailText.setText(getString(R.string.store_wp_detail,
						wpDetail.title));
				copyrightText.setText(wpDetail.copyright);
				priceText.setText(Integer.toString(wpDetail.price));

				liked = wpDetail.isGood == 1;
				updateLikeButton(liked);

				detailId = wpDetail.id;
				dlLimit = wpDetail.dlLimit;

				// Same saleStatus mapping as in showIconDetail: 1 hides all actions, 2 shows like
				// plus buy or use according to isPurchase, 3 shows the status text with buy only
				// when isPurchase is 1, and 4 marks the item deleted.
				switch (wpDetail.saleStatus) {
				case 1:
					buyButton.setVisibility(View.GONE);
					useButton.setVisibility(View.GONE);
					((View) likeLayout.getParent()).setVisibility(View.GONE);
					((View) priceText.getParent()).setVisibility(View.GONE);
					break;
				case 2:
					statusText.setVisibility(View.GONE);
					((View) likeLayout.getParent()).setVisibility(View.VISIBLE);
					if (wpDetail.isPurchase == 1) {
						buyButton.setVisibility(View.VISIBLE);
						useButton.setVisibility(View.GONE);
						((View) priceText.getParent()).setVisibility(View.GONE);
					} else {
						buyButton.setVisibility(View.GONE);
						useButton.setVisibility(View.VISIBLE);
					}
					break;
				case 3:
					statusText.setVisibility(View.VISIBLE);
					((View) priceText.getParent()).setVisibility(View.GONE);
					((View) likeLayout.getParent()).setVisibility(View.GONE);
					if (wpDetail.isPurchase == 1) {
						buyButton.setVisibility(View.VISIBLE);
						useButton.setVisibility(View.GONE);

					} else {
						buyButton.setVisibility(View.GONE);
						useButton.setVisibility(View.GONE);
						((View) likeLayout.getParent()).setVisibility(View.GONE);
					}
					break;
				case 4:
					statusText.setText(getString(R.string.kisekae_status_del));
					statusText.setVisibility(View.VISIBLE);
					buyButton.setVisibility(View.GONE);
					useButton.setVisibility(View.GONE);
					((View) likeLayout.getParent()).setVisibility(View.GONE);
					((View) priceText.getParent()).setVisibility(View.GONE);
					break;

				}

				// The wallpaper label is set after the switch; the icon path sets its own label
				// before its switch.
				buyButton.setText(getString(R.string.store_wp_buy));
			}

		} catch (Exception ex) {
			Logger.logWarning(ex);
		}
	}

	/**
	 * いいねボタンを更新
	 * 
	 * @param isLiked
	 */
	@SuppressLint("ResourceType")
	protected void updateLikeButton(Boolean isLiked) {
		// Logged-out users get a plain white button that is disabled here. Only the like and
		// dislike callbacks enable it again, and they run only after a tap.
		if (UserPrefs.isLoggedIn()) {
			if (isLiked) {
				likeLayout.setBackgroundResource(R.drawable.bt_good_selected);
				((ImageView) likeLayout.getChildAt(0))
						.setImageResource(R.drawable.ic_wh_more_store);
				// likeLayout is expected to hold an ImageView at child 0 and a TextView at child
				// 1. The text colors come from color state list XML, and a parse failure is logged
				// and leaves the previous color.
				XmlResourceParser xml = getResources().getXml(
						R.color.good_detail_text);
				try {
					ColorStateList csl = ColorStateList.createFromXml(
							getResources(), xml);
					((TextView) likeLayout.getChildAt(1)).setTextColor(csl);
				} catch (Exception e) {
					Logger.logWarning(e);
				}

			} else {

				likeLayout.setBackgroundResource(R.drawable.bt_good);
				((ImageView) likeLayout.getChildAt(0))
						.setImageResource(R.drawable.ic_wh_ch);
				XmlResourceParser xml = getResources().getXml(
						R.color.good_button_text);
				try {
					ColorStateList csl = ColorStateList.createFromXml(
							getResources(), xml);
					((TextView) likeLayout.getChildAt(1)).setTextColor(csl);
				} catch (Exception e) {
					Logger.logWarning(e);
				}

			}
		} else {
			likeLayout.setBackgroundResource(R.drawable.bt_background);
			((ImageView) likeLayout.getChildAt(0))
					.setImageResource(R.drawable.ic_wh);
			((TextView) likeLayout.getChildAt(1)).setTextColor(Color
					.parseColor("#ffffff"));
			likeLayout.setEnabled(false);

		}
	}

	/**
	 * ダウンロード
	 */
	private void showDownloadOptions() {
		// Position 0 of the list sets the wallpaper and position 1 saves it to the device;
		// onItemClick below switches on the same positions.
		String[] items = new String[2];
		items[0] = getString(R.string.store_select_set_back);
		items[1] = getString(R.string.store_select_save);
		final ListSelectDialog dialog = new ListSelectDialog(getActivity(), "",
				items);

		dialog.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				dialog.dismiss();
				// The progress dialog stays up while PathTask resolves the secured URL.
				progressDialog = MessageDialog.newInstance("Downloading...");
				progressDialog.show(getActivity().getSupportFragmentManager(),
						"dialog");
				new PathTask(getActivity(), false, originalPath, originalPath,
						new ApiCallback() {

							@Override
							public void postSuccessExecute(String result,
									String api) {
								Logger.logError("[postSuccessExecute]\n" + result);
								try {
									// The success result must contain a "sec_url" string; that
									// URL, not originalPath, is what gets set or saved.
									JSONObject jsonObject = new JSONObject(
											JsonUtil.getResult(result));
									String secUrl = jsonObject
											.getString("sec_url");

									switch (position) {
									case 0:// 現在の壁紙に設定する
										// Tries the ccpl direct setter first, then Cocoppa's home
										// setter, and falls back to the in-app crop screen when
										// neither is available.
										if (AppUtils
												.isCcplWallpaperSettingAvailable(getActivity())) {
											applyDirectWallpaper(secUrl);
										}
										else if (AppUtils
												.isCocoppaWallpaperSettingAvailable(getActivity())) {
											applyHomeWallpaper(secUrl);
										}
										else {
											openCropWallpaper(secUrl);
										}

										break;
									case 1:// 端末に保存する
										startIconDownload(secUrl);
										break;

									default:
										break;
									}

									progressDialog.dismiss();
								} catch (JSONException e) {
									Logger.logWarning(e);
								}

							}

							@Override
							public void postFailedExcute(String result,
									String api, int errorNo) {
								Logger.logError("[postFailedExcute]\n" + result);
								// The failure dialog is shown whether or not a progress dialog was
								// showing.
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								showSingleButtonDialog(
										getString(R.string.store_download_failed),
										getString(R.string.store_download_wp_failed),
										getString(R.string.all_confirm_dialog_confirm),
										new MessageDialogFragment(null));
							}
						}).excute();
			}
		});
		dialog.show();
	}

	/**
	 * CropWallpaperを開く
	 * 
	 * @param url
	 */
	private void openCropWallpaper(String url) {
		Context appCon = getActivity().getApplicationContext();
		// Passes the wallpaper's size, secured URL and item id to the crop screen; request code 55
		// routes its result to the wallpaper confirmation in onActivityResult.
		Intent intent = new Intent(appCon, CropWallpaperActivity.class);
		intent.putExtra("_args_width_", imgWidth);
		intent.putExtra("_args_height_", imgHeight);
		intent.putExtra("url", url);
		intent.putExtra("id", itemId);
		startActivityForResult(intent, 55);
	}

	/**
	 * ccplの壁紙設定画面を開く
	 * 
	 * @param secUrl
	 */
	private void applyDirectWallpaper(String secUrl) {
		Intent intent = new Intent();
		// Starts an activity in another package by explicit class name, with the secured URL as
		// its only extra and the same request code 55.
		intent.setClassName("jp.obtenor.app.ccpl",
				"jp.obtenor.app.ccpl.DirectWallpaperSettingActivity");
		intent.putExtra("key_image_url", secUrl);
		startActivityForResult(intent, 55);
	}

	/**
	 * Cocoppaの壁紙設定画面を開く
	 * 
	 * @param secUrl
	 */
	private void applyHomeWallpaper(String secUrl) {
		Intent intent = new Intent();
		// Same extra and request code as applyDirectWallpaper, but it targets this app's own home
		// wallpaper setting activity.
		intent.setClassName("jp.obtenor.app.cocoppa",
				"jp.obtenor.app.cocoppa.home.DirectWallpaperSettingActivity");
		intent.putExtra("key_image_url", secUrl);
		startActivityForResult(intent, 55);
	}

	/**
	 * 画像を端末に保存する
	 */
	private void startIconDownload(String secUrl) {
		// Saves the image to the device. onSaved shows the saved confirmation and onError shows
		// the failure dialog, both only while the fragment is added. The follow callbacks do
		// nothing, and a missing storage only logs.
		ImageLoadTask task = new ImageLoadTask(getActivity(), secUrl, true,
				itemId, "Downloading...", new ImageLoadCallback() {

					@Override
					public void onError() {
						if (isAdded()) {
							showSingleButtonDialog(
									getString(R.string.store_download_failed),
									getString(R.string.store_download_wp_failed),
									getString(R.string.all_confirm_dialog_confirm),
									new MessageDialogFragment(null));
						}
					}

					@Override
					public void onFollowSuccess() {
					}

					@Override
					public void onSaved() {
						if (isAdded()) {
							showDownloadedConfirmDialog(
									getString(R.string.all_dialog_title),
									getString(R.string.store_save),
									getString(R.string.all_confirm_dialog_confirm),
									new DownloadedConfirmDialogFragment(null));
						}

					}

					@Override
					public void onFollowFailed() {
					}

					@Override
					public void onStorageMissing() {
						Logger.logError("onCanceled");
					}
				});
		task.execute();
	}

	private void downloadItem() {
		// Icons are fetched as purchased images and handed to SetIconActivity; wallpapers go
		// through the option list instead. Other types do nothing.
		if ("icon".equals(type)) {
			progressDialog = MessageDialog.newInstance("Downloading...");
			progressDialog.show(getActivity().getSupportFragmentManager(),
					"dialog");

			// Asks the server for the purchased image list of this item, sending itemId as the
			// single string parameter.
			new StringParamRequest(getActivity(), false,
					"Store/PurchasedIconImages", Long.toString(itemId),
					new ApiCallback() {

						@Override
						public void postSuccessExecute(String arg0, String arg1) {
							Logger.logError("[postSuccessExecute]\n" + arg0);

							// Only the first entry of the returned list is used, so the reply
							// needs at least one image.
							PurchasedIconList iconList = new Gson().fromJson(
									JsonUtil.getResult(arg0),
									PurchasedIconList.class);

							Logger.logError("--------------iconList.get(index).getIconPaidUrl():"
									+ iconList.list.get(0).image);

							// Loads the first image as a bitmap; the callback dismisses the
							// progress dialog before acting on the result.
							ImageLoadTask task = new ImageLoadTask(
									getActivity(),
									iconList.list.get(0).image, 1, false,
									new ImageResultListener() {

										@Override
										public void getImageExcute(
												Bitmap bitmap) {
											if (progressDialog != null) {
												progressDialog.dismiss();
											}

											if (bitmap == null) {
												Logger.logWarning("----------------bitmap null");
												showSingleButtonDialog(
														getString(R.string.store_download_failed),
														getString(R.string.store_download_icon_failed),
														getString(R.string.all_confirm_dialog_confirm),
														new MessageDialogFragment(
																null));
											} else {
												try {

													// The bitmap itself goes into the intent as the
													// icon, along with the item id.
													Intent intent = new Intent(
															getActivity(),
															SetIconActivity.class);
													intent.putExtra(
															"key_icon_bmp",
															bitmap);
													intent.putExtra(
															"key_icon_id",
															itemId);

													// Tie-up extras are added only when a scheme is set.
													// The name and original-name extras both carry
													// forceTitle, and both branches start the activity
													// with request code 912, which onActivityResult
													// answers with the icon confirmation.
													if (!TextUtils
															.isEmpty(forceScheme)) {
														intent.putExtra(
																"key_tieup_scheme",
																forceScheme);
														if (!TextUtils
																.isEmpty(forceTitle)) {
															intent.putExtra(
																	"key_tieup_name",
																	forceTitle);
															intent.putExtra(
																	"key_tieup_original",
																	forceTitle);
														}
														startActivityForResult(
																intent, 912);
													} else {
														startActivityForResult(
																intent, 912);
													}

												} catch (Exception e) {
												}
											}
										}

									});

							task.execute();

						}

						@Override
						public void postFailedExcute(String arg0, String arg1,
								int arg2) {
							Logger.logError("[postFailedExcute]\n" + arg0);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							showSingleButtonDialog(
									getString(R.string.store_download_failed),
									getString(R.string.store_download_icon_failed),
									getString(R.string.all_confirm_dialog_confirm),
									new MessageDialogFragment(null));
						}

					}).excute();

		} else if ("wp".equals(type)) {
			// Wallpapers first ask whether to set or save the image; the download starts from that
			// choice.
			showDownloadOptions();

		}
	}

	@Override
	public void onReloadBtnClick(String what) {
		// The reload button re-requests the detail for the same type and id, whatever value what
		// holds.
		loadDetail();
	}
}
