/*
 * Shows a user's image enlarged, with the user's name and "@"-prefixed id. The image comes either
 * as a Bitmap extra, shown at once, or from a URL loaded by ImageLoadTask, whose callback stores
 * the result in mBitmap and calls setImage. mBitmap is shared by that path, setImage and
 * onDestroy. The screen finishes when there is no intent or when neither a bitmap nor a usable URL
 * is given, and onDestroy cancels the load and releases the bitmap.
 */
package jp.obtenor.app.cocoppa.page.expand;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask.ImageResultListener;
import jp.obtenor.app.cocoppa.page.user.BitmapLoader;
import jp.obtenor.app.cocoppa.util.AppUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class UserImageExpansionActivity extends BaseActivity {

	private static final String KEY_IMAGE_URL = "key_image_url";
	private static final String KEY_IMAGE_BMP = "key_image_bmp";
	private static final String KEY_USER_NAME = "key_user_name";
	private static final String KEY_USER_ID = "key_user_id";

	/** メモリ使用量削減用 */
	private BitmapFactory.Options mOptions;

	/** 画像読み込み */
	private ImageLoadTask mTask;

	/** ユーザーの画像 */
	private ScaleImageView mUserImageView;

	/** ユーザー名 */
	private TextView mUserNameView;

	/** ユーザーID */
	private TextView mUserIdView;

	/** ビットマップ */
	private Bitmap mBitmap;

	/**
	 * インテント発行
	 * 
	 * @param imageUrl
	 * @return
	 */
	public static Intent init(Context context, String imageUrl, String userName, String userID) {
		Intent intent = new Intent(context, UserImageExpansionActivity.class);
		intent.putExtra(KEY_IMAGE_URL, imageUrl);
		intent.putExtra(KEY_USER_NAME, userName);
		intent.putExtra(KEY_USER_ID, userID);
		return intent;
	}

	/**
	 * インテント発行
	 * 
	 * @param imageBmp
	 * @return
	 */
	public static Intent init(Context context, Bitmap imageBmp, String userName, String userID) {
		// The bitmap travels as a Parcelable extra; onCreate checks this extra before the URL one,
		// so it wins if both are set.
		Intent intent = new Intent(context, UserImageExpansionActivity.class);
		intent.putExtra(KEY_IMAGE_BMP, imageBmp);
		intent.putExtra(KEY_USER_NAME, userName);
		intent.putExtra(KEY_USER_ID, userID);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_expand_user_image);

		// ビュー設定
		mUserImageView = (ScaleImageView) findViewById(R.id.user_image);
		mUserImageView.setOnTouchListener(null);

		mUserNameView = (TextView) findViewById(R.id.log_user_name);
		mUserIdView = (TextView) findViewById(R.id.log_user_id);

		// サイズ設定
		int width = MyApplication.getDisplayWidth(this);
		// The image is a square half the display width on each side; for example, a
		// 1080-pixel-wide display gives 540x540.
		int height = width / 2;
		mUserImageView.setLayoutParams(new LinearLayout.LayoutParams(height, height));
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// メモリ対策
		mOptions = new BitmapFactory.Options();
		// Under low memory, inSampleSize 2 decodes at half width and half height, a quarter of the
		// pixels. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888; these options
		// reach only the URL load.
		if (AppUtil.isLowMemory()) {
			mOptions.inSampleSize = 2;
			mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			mOptions.inDither = false;
			mOptions.inPurgeable = true;
		}

		// インテントからURL取得
		if (getIntent() == null) {
			finish();
		} else {
			if (getIntent().getParcelableExtra(KEY_IMAGE_BMP) != null) {
				mBitmap = (Bitmap) getIntent().getParcelableExtra(KEY_IMAGE_BMP);
				setImage();
			} else {

				if (!BitmapLoader.isEmpty(getIntent().getStringExtra(KEY_IMAGE_URL))) {
					// 画像の読み込み
					loadImage(getIntent().getStringExtra(KEY_IMAGE_URL));
				} else {
					finish();
				}

			}

			mUserNameView.setText(getIntent().getStringExtra(KEY_USER_NAME));
			// The "@" id line is set only for a non-empty id; otherwise the layout's own text
			// stays.
			if (!TextUtils.isEmpty(getIntent().getStringExtra(KEY_USER_ID))) {
				mUserIdView.setText("@" + getIntent().getStringExtra(KEY_USER_ID));
			}
		}
	}

	public void setImage() {

		// The old drawable is cleared first, then the same bitmap is set as both image and
		// background. setBackground exists only from Jelly Bean, so older versions use
		// setBackgroundDrawable.
		mUserImageView.setImageDrawable(null);
		mUserImageView.setImageBitmap(mBitmap);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mUserImageView.setBackground(new BitmapDrawable(getResources(), mBitmap));
		} else {
			mUserImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), mBitmap));
		}
	}

	/**
	 * ユーザーの画像読み込み
	 * 
	 * @param imageUrl
	 */
	private void loadImage(String imageUrl) {

		mTask = new ImageLoadTask(this, imageUrl, mOptions, true, new ImageResultListener() {

			@Override
			public void getImageExcute(Bitmap bitmap) {
				// A result arriving after the screen started finishing, or a null bitmap, is
				// dropped, so nothing is drawn on a closing screen.
				if (!isFinishing()) {
					if (bitmap != null) {
						mBitmap = bitmap;
						setImage();
					}
				}
			}
		});

		mTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A download still running is cancelled, so its result never reaches this destroyed
		// screen; a screen made anew starts its own.
		if (mTask != null) {
			mTask.cancel(true);
		}

		// The bitmap is recycled here, and the view is then detached from it so nothing draws the
		// recycled bitmap. The intent's own bitmap is kept: a screen made anew shows it again.
		if (mBitmap != null && mBitmap != getIntent().getParcelableExtra(KEY_IMAGE_BMP)) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (mUserImageView != null) {

			mUserImageView.setImageDrawable(null);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mUserImageView.setBackground(null);
			} else {
				mUserImageView.setBackgroundDrawable(null);
			}

			mUserImageView = null;
		}

		// Asks the runtime for a collection once the bitmap and view references have been dropped.
		System.gc();
	}
}
