/*
 * Reads an icon bitmap, an icon id, a flag, and the tieup strings and arrays from the launching
 * intent, then adds one fragment to the root container under the tag "container". A tieup type of
 * "app" first loads the app image asynchronously and adds a ShortcutCreateFragment with content
 * code 101 once the image arrives. A type of "web" adds a ShortcutCreateFragment with code 102 at
 * once. Any other value, including null, adds IconDefaultFragment. The static setHsFlag holds the
 * intent's key_set_hs_flg and is reset to 0 in onDestroy.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.WindowManager;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.util.Logger;

public class SetIconActivity extends BaseActivity {

	/**
	 * Public and static, so it is shared across instances and readable from other classes. Each
	 * onCreate overwrites it, and any instance's onDestroy clears it.
	 */
	public static int setHsFlag = 0;
	private Bitmap iconBitmap;

	private long iconId;

	/**
	 * When the intent is present, onCreate replaces these empty defaults with getStringExtra
	 * results, which are null for missing extras.
	 */
	private String tieupScheme = "";

	private String tieupName = "";

	private String tieupOriginal = "";

	/*
	 * パッケージ名
	 */
	private String tieupPackageName = "";

	/*
	 * クラス名
	 */
	private String tieupClassName = "";

	/*
	 * アプリアイコンURL
	 */
	private String tieupAppImage = "";

	/*
	 * タイプ app:アプリ、web:Web
	 */
	private String tieupType = "";

	/*
	 * タグ
	 */
	private String[] tagArray;
	/*
	 * 関連アプリ
	 */
	private String[] relatedApps;

	// guards against adding the fragment more than once
	private boolean hasNavigated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_set_hs);
		getActionBar().setTitle(getString(R.string.make_hs));

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra yields null for objects and 0 for the id and the flag.
			iconBitmap = intent.getParcelableExtra("key_icon_bmp");
			iconId = intent.getLongExtra("key_icon_id", 0);
			setHsFlag = intent.getIntExtra("key_set_hs_flg", 0);
			tieupScheme = intent.getStringExtra("key_tieup_scheme");
			tieupName = intent.getStringExtra("key_tieup_name");
			tieupOriginal = intent.getStringExtra("key_tieup_original");
			tieupPackageName = intent.getStringExtra("key_tieup_package_name");
			tieupClassName = intent.getStringExtra("key_tieup_class_name");
			tieupAppImage = intent.getStringExtra("key_tieup_app_image");
			tieupType = intent.getStringExtra("key_tieup_type");
			tagArray = intent.getStringArrayExtra("key_tag_array");
			relatedApps = intent.getStringArrayExtra("key_related_apps");
		}

		Logger.logError("---------mTieupPackageName:" + tieupPackageName);
		Logger.logError("---------mTieUpClassName:" + tieupClassName);
		Logger.logError("---------mTieupAppImage:" + tieupAppImage);
		Logger.logError("---------mTieupType:" + tieupType);

		// After recreation the fragment manager has already restored the fragment tagged
		// "container". Returning here avoids a duplicate and also skips reloading the app image.
		if (getSupportFragmentManager().findFragmentByTag("container") != null) {
			return;
		}

		// The tieup type picks the fragment: "app", "web", or anything else.
		if ((!TextUtils.isEmpty(tieupType)) && "app".equals(tieupType)) {
			// The fragment is added only inside the listener, so the container stays empty until
			// the image load reports back.
			ImageLoadTask task = new ImageLoadTask(this, tieupAppImage, 1, false, new ImageLoadTask.ImageResultListener() {
				@Override
				public void getImageExcute(Bitmap result) {
					try {
						// The flag lets only the first result add a fragment if the listener fires
						// more than once.
						if (!hasNavigated) {
							hasNavigated = true;
							FragmentManager fragmentManager = getSupportFragmentManager();
							ShortcutCreateFragment fragment_ = new ShortcutCreateFragment();
							Bundle bundle = new Bundle();
							// Content code 101 marks the app case; the web branch uses 102.
							bundle.putInt("key_content_code", 101);
							// The key is spelled key_icon_nane, and a reader must use the same
							// spelling. A null name becomes an empty string here, while
							// key_content_name below keeps the raw value, which may be null.
							bundle.putString("key_icon_nane",
							        TextUtils.isEmpty(tieupName) ? "" : tieupName);
							bundle.putString("key_content_name", tieupName);
							bundle.putParcelable("key_icon_bmp", iconBitmap);
							// A null load result falls back to the bundled no_icon drawable, so
							// the fragment still receives a content bitmap.
							if (result == null) {
								bundle.putParcelable("key_content_bmp", BitmapFactory.decodeResource(
								        getResources(), R.drawable.no_icon));
							}
							else {
								bundle.putParcelable("key_content_bmp", result);
							}
							bundle.putString("key_class_name", tieupClassName);
							bundle.putString("key_package_name", tieupPackageName);
							bundle.putLong("key_icon_id", iconId);
							bundle.putBoolean("key_tieup_flg", true);
							bundle.putStringArray("key_tag_array", tagArray);
							bundle.putStringArray("key_related_apps", relatedApps);
							fragment_.setArguments(bundle);
							// commitAllowingStateLoss lets the add go through even when the result
							// arrives after the activity saved its state. The cost is that the add
							// can be lost if the activity is then recreated.
							fragmentManager.beginTransaction().add(jp.obtenor.app.ccplcommon.R.id.root, fragment_, "container").commitAllowingStateLoss();
						}
					}
					catch (Exception e) {
						// Errors are logged. The screen is then left without a fragment.
						Logger.logWarning(e);
					}
				}
			});
			task.execute();

		}
		else if ((!TextUtils.isEmpty(tieupType)) && "web".equals(tieupType)) {
			FragmentManager mFragmentManager = getSupportFragmentManager();
			ShortcutCreateFragment mFragment = new ShortcutCreateFragment();
			Bundle mBundle = new Bundle();
			mBundle.putInt("key_content_code", 102);
			mBundle.putString("key_icon_nane", TextUtils.isEmpty(tieupName) ? "" : tieupName);
			// In the web case the content name is the tieup scheme, the package name slot carries
			// tieupOriginal, and the class name is empty.
			mBundle.putString("key_content_name", tieupScheme);
			mBundle.putParcelable("key_icon_bmp", iconBitmap);
			// No image is loaded here; the bundled line_icon is used, though the image URL is
			// still passed on under key_tieup_app_image.
			mBundle.putParcelable("key_content_bmp", BitmapFactory.decodeResource(getResources(),
			        R.drawable.line_icon));
			mBundle.putString("key_class_name", "");
			mBundle.putString("key_package_name", tieupOriginal);
			mBundle.putLong("key_icon_id", iconId);
			mBundle.putBoolean("key_tieup_flg", true);
			mBundle.putString("key_tieup_app_image", tieupAppImage);
			mBundle.putStringArray("key_tag_array", tagArray);
			mBundle.putStringArray("key_related_apps", relatedApps);
			mFragment.setArguments(mBundle);
			// A plain commit fits here because this runs synchronously inside onCreate, before any
			// state is saved.
			mFragmentManager.beginTransaction().add(jp.obtenor.app.ccplcommon.R.id.root, mFragment, "container").commit();
		}
		else {
			FragmentManager mFragmentManager = getSupportFragmentManager();
			// The default branch passes only the icon, the id, the scheme, the tags and the
			// related apps.
			IconDefaultFragment mFragment = new IconDefaultFragment();
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("key_icon_bmp", iconBitmap);
			mBundle.putLong("key_icon_id", iconId);
			mBundle.putString("key_tieup_scheme", tieupScheme);
			mBundle.putStringArray("key_tag_array", tagArray);
			mBundle.putStringArray("key_related_apps", relatedApps);
			mFragment.setArguments(mBundle);
			mFragmentManager.beginTransaction().add(jp.obtenor.app.ccplcommon.R.id.root, mFragment, "container").commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared flag once this activity is gone, so later readers see 0.
		setHsFlag = 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only logs, then defers to the superclass.
		Logger.logError("SetIconActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, intent);

	};
}
