/*
 * Shows one image full screen on a SurfaceView that the user can pinch-zoom and drag, with a like
 * toggle, a set button and share buttons, and reports the outcome to the caller through a result
 * Intent. Callers build the launch Intent with init and read the result with isLikeStatusChanged
 * and toSetItem. The bitmap comes either from the launch Intent or from a download. The outer
 * fields mScale, mTranslateX, mTranslateY and mMatrix are shared with the inner MySurfaceView,
 * whose gesture listeners update them and whose touch and surface callbacks call setImage to
 * redraw. Drawing needs both a bitmap and a surface holder, so whichever of the two arrives last
 * draws the first frame.
 */
package jp.obtenor.app.cocoppa.page.expand;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.Serializable;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.ImageSaver;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.extra.share.ShareImageLoader;
import jp.obtenor.app.cocoppa.extra.share.ShareTarget;
import jp.obtenor.app.cocoppa.extra.share.ShareUtils;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.post.hotsearch.HsGuidePopUpHelper;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;

public class ImageExpansionActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request code the caller must pass when starting this screen; both static result checks
	 * return false for any other code.
	 */
	public static final int REQUEST_EXPAND = 88;
	private static final String KEY_PARAMS = "key_params";
	private static final String DATA_IS_CHANGED = "data_is_changed";
	private static final String DATA_TO_SET = "data_to_set";
	private static final String KEY_BMP = "key_bmp";

	private static final int REMAIN_AREA_SIZE = 320; // 画像が画面内に残る最小サイズ (px)

	/**
	 * Bounds that onScale applies to the product of the current scale and each gesture factor;
	 * icons start at 2 and other types at 1.
	 */
	private static final float SCALE_MAX = 5.0f;
	private static final float SCALE_MIN = 0.5f;
	private Bitmap mBitmap;
	private Matrix mMatrix;
	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * Zoom factor, and the screen point in pixels where the bitmap's centre is drawn; setImage
	 * rebuilds mMatrix from these three values on every redraw.
	 */
	private float mScale;
	private float mTranslateX;
	private float mTranslateY;
	private SurfaceHolder mHolder;
	private MySurfaceView mSurfaceView;
	private TextView mLikeText;
	private Button mSetBtn;
	/**
	 * One Intent collects both the like-change and set extras, so a single result can carry both.
	 */
	private Intent mResultIntent;
	private Uri mUri;
	private ImageExpansionActivityParams mParams;
	private ImageLoadTask mTask;
	private BitmapFactory.Options mOptions;

	public static Intent init(Context context, ImageExpansionActivityParams params) {
		return init(context, params, null);
	}

	/**
	 * When a bitmap is given, it travels as a Parcelable extra and onCreate skips the download. A
	 * page view named from params.targetType is tracked on every call, whether or not the Intent
	 * is ever started.
	 */
	public static Intent init(Context context, ImageExpansionActivityParams params, Bitmap b) {
		Intent intent = new Intent(context, ImageExpansionActivity.class);
		intent.putExtra(KEY_PARAMS, params);
		intent.putExtra(KEY_BMP, b);

		AppPrefs.trackPageView("pv_" + params.targetType + "_detail_preview");
		return intent;
	}

	/**
	 * True only for REQUEST_EXPAND results whose like state ended different from the state at
	 * launch; a missing extra counts as unchanged.
	 */
	public static boolean isLikeStatusChanged(int requestCode, Intent result) {
		return requestCode == ImageExpansionActivity.REQUEST_EXPAND && result != null && result.hasExtra(DATA_IS_CHANGED)
				&& result.getBooleanExtra(DATA_IS_CHANGED, false);
	}

	/**
	 * True whenever DATA_TO_SET is present, whatever its value; the set button is the only place
	 * that adds it.
	 */
	public static boolean toSetItem(int requestCode, Intent result) {
		return requestCode == ImageExpansionActivity.REQUEST_EXPAND && result != null && result.hasExtra(DATA_TO_SET);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() == null) {
			finish();
			return;
		}
		// Created before LikeAction is set up, because the like callback writes into it.
		mResultIntent = new Intent();
		mParams = (ImageExpansionActivityParams) getIntent().getSerializableExtra(KEY_PARAMS);

		setContentView(R.layout.image_expansion_activity);

		// Built after mParams is read, because the view's constructor reads mParams.targetType to
		// choose the starting scale.
		mSurfaceView = new MySurfaceView(getApplicationContext());

		((FrameLayout) findViewById(R.id.surface_layout)).addView(mSurfaceView);
		// actionbar の表示 / 有効化
		(getActionBar()).setDisplayHomeAsUpEnabled(true);

		mLikeText = (TextView) findViewById(R.id.like_txt);
		LikeAction.init(mLikeText, mParams.targetType, mParams.targetId, mParams.isLiked, new LikeAction.LikeActionCallback() {

			@Override
			public void onSuccess(boolean isLiked) {
				// Compares against the state at launch, not the previous tap, so liking and then
				// unliking reports false.
				if (mParams.isLiked != isLiked) {
					mResultIntent.putExtra(DATA_IS_CHANGED, true);
				} else {
					mResultIntent.putExtra(DATA_IS_CHANGED, false);
				}
				// The result is set on each successful toggle, so leaving with the back key still
				// returns the like change.
				setResult(RESULT_OK, mResultIntent);

				HsGuidePopUpHelper.show(getSupportFragmentManager(), mParams.targetType, mParams.targetId,
						mParams.targetUrlFull, mParams.imgHeight);
			}

			@Override
			public void onFailed() {
			}
		});
		// This must come after LikeAction.init, whose first button refresh re-enables the view.
		if (!UserPrefs.isLoggedIn()) {
			mLikeText.setEnabled(false);
		}

		mSetBtn = (Button) findViewById(R.id.set_btn);
		mSetBtn.setText(R.string.set_item);
		mSetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller sees this flag through toSetItem once the screen finishes.
				mResultIntent.putExtra(DATA_TO_SET, true);
				setResult(RESULT_OK, mResultIntent);
				finish();
			}
		});

		// The other share label calls this activity's onClick directly; onClick also handles the
		// facebook and twitter ids.
		final PackageManager pkgManager = getPackageManager();
		ShareTarget.FACEBOOK.bind(getWindow().getDecorView(), pkgManager, this, R.id.share_cnt);
		ShareTarget.TWITTER.bind(getWindow().getDecorView(), pkgManager, this, R.id.share_cnt);
		((TextView) findViewById(ShareTarget.OTHER.labelResId)).setOnClickListener(this);

		mOptions = new BitmapFactory.Options();
		// A bitmap handed over in the Intent is shown at once; otherwise the full-size image is
		// downloaded.
		mBitmap = getIntent().getParcelableExtra(KEY_BMP);
		if (mBitmap != null) {
			setBitmap(mBitmap);
		} else {
			loadImage(mParams.targetUrlFull);
		}

		// Clears temp files left by earlier shares, which write images under
		// ShareUtils.createTempImagePath.
		ShareUtils.clearTempImages();
	}

	/**
	 * Builds the matrix as scale, then a shift that puts the bitmap centre at the origin, then a
	 * move to (mTranslateX, mTranslateY). Example: a 400 px wide bitmap at scale 2 shifts left by
	 * 400, so its centre lands exactly on mTranslateX. The half sizes use integer division, so an
	 * odd width of 401 also gives 200.
	 */
	public void setImage() {
		// the surface may not be ready yet
		if (mBitmap != null && mHolder != null) {
			// lockCanvas can return null while the surface is not valid; the matrix is still
			// updated in that case.
			Canvas lCanvas = mHolder.lockCanvas();
			mMatrix.reset();
			mMatrix.postScale(mScale, mScale);
			mMatrix.postTranslate(-(mBitmap.getWidth() / 2) * mScale, -(mBitmap.getHeight() / 2) * mScale);
			mMatrix.postTranslate(mTranslateX, mTranslateY);

			if (lCanvas != null) {
				// Each frame repaints the whole surface; without the black fill, pixels from
				// earlier frames would remain where the image moved away.
				lCanvas.drawColor(Color.BLACK);
				lCanvas.drawBitmap(mBitmap, mMatrix, null);
				try {
					mHolder.unlockCanvasAndPost(lCanvas);
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * A null result, or one arriving after the activity starts finishing, is ignored, and the
	 * surface stays black.
	 */
	private void loadImage(String url) {

		mTask = new ImageLoadTask(this, url, mOptions, true, new ImageLoadTask.ImageResultListener() {

			@Override
			public void getImageExcute(Bitmap b) {
				if (!isFinishing() && b != null) {
					Logger.logError("------bitmap:" + b);
					setBitmap(b);
				}
			}
		});
		mTask.execute();
	}

	/**
	 * Icons are replaced by a rounded copy before drawing.
	 */
	private void setBitmap(Bitmap b) {
		mBitmap = b;
		if ("icon".equals(mParams.targetType)) {
			mBitmap = BitmapUtil.roundIcon(mBitmap);
		}
		setImage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After recycling, mBitmap is null, so any later setImage call draws nothing.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		System.gc();
	}

	class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, OnTouchListener {

		private TranslationGestureDetector mTranslationGestureDetector;

		private float mPrevX, mPrevY;
		/**
		 * Scale factors multiply per event. Example: scale 4.5 and factor 1.2 gives 5.4, which is
		 * above 5, so the scale becomes 5.
		 */
		private SimpleOnScaleGestureListener mOnScaleListener = new SimpleOnScaleGestureListener() {

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return super.onScaleBegin(detector);
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				super.onScaleEnd(detector);
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (mScale * detector.getScaleFactor() > SCALE_MAX) {
					mScale = SCALE_MAX;
				} else if (mScale * detector.getScaleFactor() < SCALE_MIN) {
					mScale = SCALE_MIN;
				} else {
					mScale = mScale * detector.getScaleFactor();
				}
				return true;
			}
		};
		private TranslationGestureListener mTranslationListener = new TranslationGestureListener() {

			@Override
			public void onTranslationEnd(TranslationGestureDetector detector) {

			}

			@Override
			public void onTranslationBegin(TranslationGestureDetector detector) {
				// Records the touch-down point, so the first onTranslation delta is measured from
				// it.
				mPrevX = detector.getX();
				mPrevY = detector.getY();
			}

			@Override
			public void onTranslation(TranslationGestureDetector detector) {
				// The clamp bounds the centre position. Example: screen width 1080, bitmap 600 at
				// scale 1 (half 300) gives a centre range of 20 to 1060; at 1060 the left edge
				// sits at 760, leaving 320 px visible.
				if (mBitmap != null) {
					float movedx = detector.getX() - mPrevX;
					float movedy = detector.getY() - mPrevY;

					// Add translation change to cumulated translation
					// 画像が少なくとも REMAIN_AREA_SIZE 分は画面内に残るよう移動量を制限する
					if (mTranslateX + movedx > MyApplication.getScreenWidth(ImageExpansionActivity.this)
							- (REMAIN_AREA_SIZE) + (mBitmap.getWidth() * mScale) / 2) {
						mTranslateX = MyApplication.getScreenWidth(ImageExpansionActivity.this) - (REMAIN_AREA_SIZE)
								+ (mBitmap.getWidth() * mScale) / 2;
					} else if (mTranslateX + movedx < (REMAIN_AREA_SIZE) - (mBitmap.getWidth() * mScale) / 2) {
						mTranslateX = (REMAIN_AREA_SIZE) - (mBitmap.getWidth() * mScale) / 2;
					} else {
						mTranslateX += movedx;
					}
					// 下方向はさらに 60dp 分制限する
					if (mTranslateY + movedy > MyApplication.getScreenHeight(ImageExpansionActivity.this)
							- (REMAIN_AREA_SIZE) + (mBitmap.getHeight() * mScale) / 2
							- NumberUtil.dpToPx(60.0f)) {
						mTranslateY = MyApplication.getScreenHeight(ImageExpansionActivity.this)
								- (REMAIN_AREA_SIZE) + (mBitmap.getHeight() * mScale) / 2
								- NumberUtil.dpToPx(60.0f);
					} else if (mTranslateY + movedy < (REMAIN_AREA_SIZE) - (mBitmap.getHeight() * mScale) / 2) {
						mTranslateY = (REMAIN_AREA_SIZE) - (mBitmap.getHeight() * mScale) / 2;
					} else {
						mTranslateY += movedy;
					}

					// Set which point we're moving from
					mPrevX = detector.getX();
					mPrevY = detector.getY();
				}
			}

		};

		/**
		 * mMatrix is created here, and setImage uses it without a null check, so this view must
		 * exist before any bitmap is set; onCreate builds it before setBitmap or loadImage.
		 */
		public MySurfaceView(Context context) {
			super(context);
			mMatrix = new Matrix();
			mScale = ("icon".equals(mParams.targetType)) ? 2f : 1f;
			mScaleGestureDetector = new ScaleGestureDetector(context, mOnScaleListener);
			mTranslationGestureDetector = new TranslationGestureDetector(mTranslationListener);
			getHolder().addCallback(this);
			setOnTouchListener(this);
		}

		/**
		 * Recentres on every size change, which discards any drag: x goes to the middle and y to
		 * 40% of the height. Example: height 2000 gives a y of 800.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			mHolder = holder;
			mTranslateX = width / 2;
			mTranslateY = (float) height / 2.5f;
			setImage();
		}

		/**
		 * Only redraws when a holder is already known from an earlier surfaceChanged; on the first
		 * creation, surfaceChanged does the first draw.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (mHolder != null && mMatrix != null && mBitmap != null) {
				setImage();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		/**
		 * Every event goes to both detectors before a redraw; returning true keeps the rest of the
		 * move sequence coming to this listener.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mTranslationGestureDetector.onTouch(v, event);
			mScaleGestureDetector.onTouchEvent(event);

			setImage();
			return true;
		}
	}

	/**
	 * The other label shares a URL text. Facebook and twitter share text only for icons; for other
	 * types they download the image, save it to a temp file, and share once the media scan reports
	 * its URI.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.other:
				doShare(ShareUtils.buildShareUrl(mParams.targetType, mParams.targetId), v, null);
				break;
			case R.id.facebook:
				// fall through
			case R.id.twitter: {
				final String imgName = ShareUtils.buildShareText(getApplicationContext(), mParams.targetType, mParams.targetId, mParams.postUserId).toString();
				if ("icon".equals(mParams.targetType)) {
					doShare(imgName, v, null);
				} else {
					// 一旦保存して URI を Intent に埋め込む
					ShareUtils.shareImage(this, mParams.targetUrlFull, mParams.targetType, mParams.hasKisekaeWp, new ShareImageLoader.ImageCallback() {
						@Override
						public void onResult(final Bitmap result) {
							if (result != null) {
								ImageSaver.saveBitmapToFile(
										result,
										ShareUtils.createTempImagePath(),
										new OnScanCompletedListener() {
											@Override
											public void onScanCompleted(String path, Uri uri) {
												doShare(imgName, v, uri);
											}
										}
										);
							}
						}
					});
				}
				break;
			}
		}
	}

	/**
	 * The target package is looked up from the clicked view's id; the returned uri is also kept in
	 * mUri.
	 */
	private void doShare(String imgName, View v, Uri uri) {
		mUri = uri;
		Intent shareIntent = ShareUtils.createShareIntent(this,
				ShareTarget.fromLabelResId(v.getId()).packageName,
				imgName,
				uri);
		startActivityForResult(shareIntent, 9);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Serializable, so it can travel as an Intent extra under KEY_PARAMS.
	 */
	public static class ImageExpansionActivityParams implements Serializable {
		private static final long serialVersionUID = 1L;

		public String targetType;
		public long targetId;
		public long postUserId;
		public String targetUrlFull;
		public boolean isLiked;
		public boolean hasKisekaeWp;
		/**
		 * Passed as is to HsGuidePopUpHelper after a successful like.
		 */
		public String imgHeight;

		public static ImageExpansionActivityParams create(String targetType, long targetId, long postUserId, String targetUrlFull,
				boolean isLiked, boolean hasKisekaeWp, String imgHeight) {
			ImageExpansionActivityParams data = new ImageExpansionActivityParams();

			data.targetType = targetType;
			data.targetId = targetId;
			data.postUserId = postUserId;
			data.targetUrlFull = targetUrlFull;
			data.isLiked = isLiked;
			data.hasKisekaeWp = hasKisekaeWp;
			data.imgHeight = imgHeight;
			return data;
		}
	}
}
