/*
 * Hosts the theme store's shared plumbing: onCreate registers receivers for the "kill",
 * download-complete and apply-complete broadcasts and builds a translucent progress dialog, and
 * onDestroy undoes all of it. A theme request records its parameters in public fields, then
 * downloads through StoreApi. Completion arrives either in that call's callback or in
 * DownloadReceiver, and both branch on the same download-mode numbers to notify themeCallback,
 * show the shortcut dialog or open wallpaper setting. Applying a theme, icon or wallpaper usually
 * ends with a "kill" broadcast that finishes every registered store activity. Billing needs
 * bindBillingService before billingService is used; purchase results come back through
 * onActivityResult into a static list.
 */
package jp.obtenor.app.cocoppa.home.themestore;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.AppInfo;
import jp.obtenor.app.cocoppa.home.DirectWallpaperSettingActivity;
import jp.obtenor.app.cocoppa.home.FileUtils;
import jp.obtenor.app.cocoppa.home.R;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.VersionUtil;
import jp.obtenor.app.cocoppa.home.backup.BackupManager;
import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta;
import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta.AppIcon;
import jp.obtenor.app.cocoppa.home.backup.ZipUtils;
import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.menu.iconmenu.IconLinkActivity;
import jp.obtenor.app.cocoppa.home.notification.NotificationUtil;
import jp.obtenor.app.cocoppa.home.themestore.ConfirmDialog.ConfirmListener;
import jp.obtenor.app.cocoppa.home.themestore.ConfirmDialog2.ConfirmDialogListener;
import jp.obtenor.app.cocoppa.home.themestore.api.ApiCallback;
import jp.obtenor.app.cocoppa.home.themestore.api.ApiClient;
import jp.obtenor.app.cocoppa.home.themestore.api.ProgressController;
import jp.obtenor.app.cocoppa.home.themestore.api.StoreApi;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaHs;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaHsDetail;
import jp.obtenor.app.cocoppa.home.themestore.model.DownloadUrl;
import jp.obtenor.app.cocoppa.home.themestore.model.Material;
import jp.obtenor.app.cocoppa.home.themestore.model.PurchasedData;
import jp.obtenor.app.cocoppa.home.themestore.model.StoreData;
import jp.obtenor.app.cocoppa.home.themestore.model.ThemeDetail;
import jp.obtenor.app.cocoppa.home.themestore.search.SearchDialog;
import jp.obtenor.app.cocoppa.home.themestore.search.StoreListActivity;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.themestore.view.IconView;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;
import jp.obtenor.app.cocoppa.home.util.BitmapSaver;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.util.UnlockManager;
import jp.obtenor.app.cocoppa.home.util.UriRouter;

import org.json.JSONObject;

/**
 * Subclasses provide the screen content and set rootLayout and captureView; mode 3 downloads
 * snapshot captureView, so it must be non-null by the time such a request completes, and
 * rootLayout must be set before setTitleText for the title tap to work.
 */
public class BaseStoreActivity extends FragmentActivity {

	private static final String TAG = BaseStoreActivity.class.getSimpleName();
	/**
	 * Compared against int billing responses by unboxing, so the comparison is by value, not by
	 * reference.
	 */
	protected static final Integer BILLING_RESPONSE_OK = Integer.valueOf(0);
	/**
	 * These values mirror the literal cases in the download-mode switches: 1 shows the theme
	 * shortcut dialog, 3 snapshots captureView, 4 opens wallpaper setting, 7 is the tutorial first
	 * download; 8 matches the error code shown when a purchase result can't be parsed.
	 */
	private static final Integer ACTION_APPLY = 1;
	private static final Integer ACTION_SCREENSHOT = 3;
	private static final Integer ACTION_WALLPAPER = 4;
	private static final Integer ACTION_SHORTCUT = 5;
	public static final Integer ACTION_DOWNLOAD = 6;
	private static final Integer ACTION_INITIAL_THEME_DL = 7;
	private static final Integer ERROR_CODE_PURCHASE = 8;
	/**
	 * Match the mode argument of showShortcutDialog and the type argument of openShortcutSetup: 0
	 * applies a whole theme, 1 an icon pack.
	 */
	private static final Integer SHORTCUT_MODE_THEME = 0;
	private static final Integer SHORTCUT_MODE_ICON = 1;
	private static final Integer SHORTCUT_MODE_APP = 2;
	/**
	 * Shared by most asynchronous flows in this class; it stays null if inflating its layout in
	 * onCreate throws.
	 */
	protected ProgressDialog progressDialog;

	private PurchaseListener purchaseListener;
	/**
	 * requestTheme writes these request fields because the download-complete broadcast carries
	 * only a download id, so DownloadReceiver reads the theme, detail and mode back from here.
	 */
	public int actionMode;
	public long requestedThemeId;
	public int downloadMode;
	public ThemeDetail themeDetail;
	/**
	 * A submitPurchase call is made only when this is above zero; at 0 a purchase is stored
	 * locally but not reported.
	 */
	private long purchaseThemeId = 0L;
	protected long lastThemeId = 0L;
	public long themeId;
	public String extraInfo;
	public int extraMode;
	private RefreshListener refreshListener;
	private Handler handler = new Handler();
	protected boolean showMenu = true;
	/**
	 * Label sent with connection-error analytics events; showApplyDialog sets it for wallpapers.
	 */
	public String trackingSource = "";
	protected LinearLayout rootLayout;
	protected View captureView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestFeature must run before any content view is set, so subclasses have to call
		// super.onCreate before their own setContentView.
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setLogo(R.drawable.ic_launcher_72px);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Each new store activity resets the static list, so purchases recorded by an earlier
		// instance are dropped here.
		purchasedData = new ArrayList<PurchasedData>();
		// trying to kill target activity
		killReceiver = new KillReceiver();
		// Any component broadcasting "kill" finishes this activity with RESULT_OK; the apply,
		// restart and premium flows use this to close the whole store stack at once.
		registerReceiver(killReceiver, new IntentFilter("kill"));

		// register download receiver
		downloadReceiver = new DownloadReceiver();
		// The status filter is kept for the whole lifetime of the activity; DownloadReceiver only
		// adds an id filter per broadcast, which replaces the previous id on the same query
		// object.
		downloadQuery = new DownloadManager.Query();
		downloadQuery.setFilterByStatus(DownloadManager.STATUS_FAILED
				| DownloadManager.STATUS_SUCCESSFUL);
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		registerReceiver(downloadReceiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// initialize progress dialog
		try {
			// The custom layout is set in the dialog's own onCreate, after ProgressDialog has
			// built its default view, so it replaces that view; the window flags make it neither
			// focusable nor touchable and its background translucent.
			LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final LinearLayout layout = (LinearLayout) inflate
					.inflate(R.layout.progress_dialog_white, null);
			layout.setGravity(Gravity.CENTER);
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			params.format = PixelFormat.TRANSLUCENT;
			params.gravity = Gravity.CENTER;
			progressDialog = new ProgressDialog(this) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					if (layout != null) {
						setContentView(layout, params);
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Priority 999 places this receiver early among ordered receivers of the same action.
		applyReceiver = new ApplyCompleteReceiver();
		IntentFilter filter = new IntentFilter(
				"jp.obtenor.app.cocoppa.home.completeapplyhomescreen");
		filter.setPriority(999);
		registerReceiver(applyReceiver, filter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// billingConnection is always non-null, and unbindService throws IllegalArgumentException
		// when bindBillingService was never called, which the empty catch absorbs.
		if (billingConnection != null) {
			try {
				unbindService(billingConnection);
			} catch (Exception e) {
			}

		}
		unregisterReceiver(killReceiver);
		try {
			// A non-zero themeId means requestTheme ran, so the DownloadManager entry for
			// downloadId is removed along with the receiver.
			if (themeId != 0) {
				downloadManager.remove(downloadId);
			}
			unregisterReceiver(downloadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		downloadManager = null;

		if (applyReceiver != null) {
			try {
				unregisterReceiver(applyReceiver);
			} catch (Exception e) {
			}
		}

		try {
			// Walks the view tree from the content root so drawables and child lists don't keep
			// the destroyed views reachable.
			final ViewGroup rootView = (ViewGroup) getWindow().getDecorView()
					.findViewById(android.R.id.content);
			releaseViews(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Depth-first: children are released before their parent drops them, and each background
	 * drawable loses its callback to the view.
	 */
	private void releaseViews(View v) {
		if (v == null) {
			return;
		}

		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				releaseViews(((ViewGroup) v).getChildAt(i));
			}
			// AdapterView rejects removeAllViews with UnsupportedOperationException, so
			// adapter-backed containers keep their children.
			if (!(v instanceof AdapterView<?>)) {
				((ViewGroup) v).removeAllViews();
			}
		}
	}

	/**
	 * Swaps the action bar title for a custom layout; setSelected(true) lets the text scroll if
	 * that layout uses marquee ellipsizing.
	 */
	public void setTitleText(String title) {
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		View titleLayout = LayoutInflater.from(this)
				.inflate(R.layout.actionbar_title_layout, null);
		TextView titleText = (TextView) titleLayout
				.findViewById(android.support.v4.R.id.title);
		titleText.setText(title);
		titleText.setSelected(true);
		getActionBar().setCustomView(titleLayout);
		// Only installed when rootLayout is already set; its background must be a
		// TransitionDrawable or null, or the cast throws on tap, and each tap reverses the
		// transition over 100 ms.
		if (rootLayout != null) {
			titleText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TransitionDrawable transition = (TransitionDrawable) rootLayout
							.getBackground();
					if (transition != null) {
						transition.reverseTransition(100);
					}
				}
			});
		}

	}

	/**
	 * Static, so all store activities share one list; it is replaced in onCreate and through
	 * setPurchasedData.
	 */
	private static List<PurchasedData> purchasedData;

	@Override
	@SuppressLint("ValidFragment")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Unlocks only when the result both reports key_unlock true and names a theme id; a result
		// without the id does nothing, not even a refresh.
		if (requestCode == 1987 && data != null
				&& data.getBooleanExtra("key_unlock", false)) {
			// unlock completed
			if (data.hasExtra("key_unlocked_theme_id")) {
				UnlockManager.unlockTheme(
						data.getLongExtra("key_unlocked_theme_id", -1));
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}

		} else if (requestCode == 1988) {
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		} else if (requestCode == 1011 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			AnalyticsTracker.sendEventWithLabel(this, "設置完了", "CocoPPaアイコン",
					String.valueOf(bundle.getLong("key_icon_id")));
			final Bitmap iconBitmap = (Bitmap) bundle.get("key_icon_bitmap");

			if (iconBitmap != null) {
				// icon was linked, show restart dialog
				BaseDialogFragment restartDialog = new BaseDialogFragment() {

					@Override
					public Dialog onCreateDialog(Bundle savedInstanceState) {
						Dialog dialog = super.onCreateDialog(
								savedInstanceState);
						dialog.setContentView(R.layout.dialog_theme_restart);
						ImageView iconImageView = (ImageView) dialog
								.findViewById(R.id.icon_imageview);
						iconImageView.setImageBitmap(iconBitmap);
						ImageView settingsImageView = (ImageView) dialog
								.findViewById(R.id.settings_image);
						// force hide settings layout on theme dialog
						dialog.findViewById(R.id.settings_layout)
								.setVisibility(View.GONE);
						dialog.findViewById(R.id.settings_title)
								.setVisibility(View.GONE);
						dialog.findViewById(R.id.settings_image_container)
								.setVisibility(View.GONE);

						TextView message = (TextView) dialog
								.findViewById(R.id.restart_message);
						message.setText(
								getString(R.string.dialog_restart_desc));

						Button restartButton = (Button) dialog
								.findViewById(R.id.btn_dialog_ok);
						restartButton
								.setText(getString(R.string.dialog_restart));
						restartButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
								// Finishes every activity that registered a KillReceiver, this one
								// included.
								Intent intent = new Intent("kill");
								getActivity().sendBroadcast(intent);
							}

						});
						// This second button only closes the dialog, leaving the store open.
						dialog.findViewById(R.id.gesture_pref_activity_9)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dismiss();
									}
								});

						return dialog;
					}

				};
				restartDialog.show(getFragmentManager(), "dialog");
			}
		} else if (requestCode == 1001) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data
					.getStringExtra("INAPP_DATA_SIGNATURE");

			AppLog.debug("CCPL", "purchaseData:" + purchaseData);
			AppLog.debug("CCPL", "dataSignature:" + dataSignature);
			AppLog.debug("CCPL", "mThemeId:" + purchaseThemeId);
			if (resultCode == RESULT_OK) {
				try {
					// If the purchase JSON is null, Gson returns null and the next line throws;
					// the catch then shows error code 8 and the listener is never told.
					PurchasedData presentPurchased = new Gson().fromJson(
							purchaseData,
							PurchasedData.class);
					presentPurchased.signature = dataSignature;
					presentPurchased.jsonString = purchaseData;

					// getPurchasedData returns the static list itself, so setPurchasedData sees
					// the same reference and keeps its contents instead of clearing them.
					List<PurchasedData> purchasedData = getPurchasedData();
					if (purchasedData == null) {
						purchasedData = new ArrayList<PurchasedData>();
					}
					purchasedData.add(presentPurchased);
					setPurchasedData(purchasedData);

					ThemerPrefs.addProductId(presentPurchased.productId);

					if (purchaseThemeId > 0) {
						// Both callbacks only log, so a failed server submission is not retried or
						// surfaced; the purchase stays recorded locally.
						StoreApi.getInstance().submitPurchase(this,
								purchaseThemeId,
								presentPurchased.orderId,
								presentPurchased.jsonString,
								presentPurchased.signature,
								new ApiCallback() {

									@Override
									public void onSuccess(Object response) {
										AppLog.debug("Purchase API",
												"success response:"
														+ (response == null
																? null
																: response
																		.toString()));
									}

									@Override
									public void onFailure(int code) {
										AppLog.debug("Purchase API",
												"failed response:"
														+ String.valueOf(code));
									}
								});
						AnalyticsTracker.sendEventWithLabel(this, "購入",
								"決済完了", String.valueOf(purchaseThemeId));
					}

					if (purchaseListener != null) {
						purchaseListener.onPurchased(presentPurchased);
					}

				} catch (Exception e) {
					showConnectionError(8);
				}
			}
		} else if (requestCode == 1021) {
			if (resultCode == RESULT_OK) {
				AnalyticsTracker.sendEvent(this, "Premium User", "buy");
				ThemerPrefs.setPremium(true);
				finish();
				setResult(RESULT_OK);
				sendBroadcast(new Intent("kill"));
			}
		}
	}

	private KillReceiver killReceiver;
	public IInAppBillingService billingService;

	/**
	 * Invoked with the theme id once a download completes in modes 2, 7 and 4;
	 * applyOrDownloadTheme installs one, and it stays set for later requests afterwards.
	 */
	public interface ThemeCallback {
		public void onThemeReady(long themeId);
	}

	public ThemeCallback themeCallback;
	protected ThemeDetail currentTheme;
	/**
	 * Read only by DownloadReceiver: when non-null and present on disk, the zip is extracted and
	 * then deleted.
	 */
	private File downloadedZip;
	/**
	 * Dismissed by DownloadReceiver after each completion broadcast, only while its dialog is
	 * showing.
	 */
	private ProgressController progressController;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (showMenu) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_theme_store_detail, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menu_search :
				// jump to search
				SearchDialog dialog = new SearchDialog();
				dialog.show(getFragmentManager(), "dialog");
				AnalyticsTracker.sendCategoryEvent(this,
						"検索アイコンタップ");
				break;
			// Up navigation returns RESULT_OK with an empty intent, so the caller can tell a
			// normal exit from a cancel.
			case android.R.id.home :
				setResult(RESULT_OK, new Intent());
				finish();
				break;
			default :
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Every error dialog's OK button finishes the activity; the dialog is skipped when another one
	 * under the shared "dialog" tag is showing, and failures such as showing after state save are
	 * swallowed.
	 */
	public void showErrorDialog(String message) {
		if (!isConfirmDialogShowing()) {
			try {
				ConfirmDialog2 errorDialog = ConfirmDialog2.newInstance(message,
						getString(R.string.hs_rewarded_ok), false,
						new ConfirmDialogListener() {

							@Override
							public void onRightClick() {
								finish();
							}

							@Override
							public void onLeftClick() {
							}

							@Override
							public void onCenterClick() {

							}
						});
				errorDialog.show(getFragmentManager(), "dialog");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns false only when the "dialog" fragment is absent, has no Dialog, or isn't showing. If
	 * that tag belongs to another dialog type, such as SearchDialog, the cast throws and the
	 * result is true, which blocks a new error dialog.
	 */
	private boolean isConfirmDialogShowing() {
		try {
			ConfirmDialog2 previousDialog = (ConfirmDialog2) getFragmentManager()
					.findFragmentByTag("dialog");
			if (previousDialog == null) {
				return false;
			}
			Dialog dialog = previousDialog.getDialog();
			if (dialog == null) {
				return false;
			}
			if (!dialog.isShowing()) {
				return false;
			}
		} catch (Exception e) {
			return true;
		}
		return true;
	}

	/**
	 * Uses the same single-dialog guard as showErrorDialog; cleanupOldThemes passes a null
	 * listener for its purely informational message.
	 */
	public void showConfirmDialog(String message,
			ConfirmDialogListener listener) {
		if (!isConfirmDialogShowing()) {
			try {
				ConfirmDialog2 errorDialog = ConfirmDialog2.newInstance(message,
						getString(R.string.hs_rewarded_ok), false, listener);
				errorDialog.show(getFragmentManager(), "dialog");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On API 16 and above, builds scale-up options starting at the centre of expandedItem with
	 * zero size; a 200 by 100 view starts at (100, 50). makeScaleUpAnimation needs API 16, hence
	 * the version check.
	 */
	public void animateMaterialClick(Material material,
			View expandedItem) {
		if (VersionUtil.isSdkAtLeast(16)) {
			Bundle bundle = new Bundle();

			if (expandedItem != null) {
				ActivityOptions options = ActivityOptions.makeScaleUpAnimation(
						expandedItem, expandedItem.getWidth() / 2,
						expandedItem.getHeight() / 2, 0, 0);
				bundle = options.toBundle();
			}
		}
	}

	/**
	 * Opens the filtered list screen for a result with request code 219; the params map is passed
	 * unchanged to StoreListActivity.newIntent.
	 */
	public void openStoreList(HashMap<String, String> params) {
		startActivityForResult(StoreListActivity.newIntent(this, params),
				219);
	}

	/**
	 * Code 4 gets the connection-error text; any other code gets the generic body with the code
	 * padded to two digits, so 2 shows " (02)" and 12 shows " (12)".
	 */
	public void showConnectionError(int errorCode) {
		AnalyticsTracker.sendEventWithLabel(this,
				"Connection error", "Store - Others", String.valueOf(errorCode));

		if (errorCode == 4) {
			showErrorDialog(getString(R.string.hs_connection_error));
		} else {
			showErrorDialog(
					getString(R.string.theme_download_err_body) + " ("
							+ (errorCode > 9 ? "" : "0")
							+ String.valueOf(errorCode) + ")");
		}
	}

	/**
	 * Same as the single-argument form, but the caller's text comes first, followed by a colon.
	 */
	public void showConnectionError(int errorCode, String additionalMessage) {
		AnalyticsTracker.sendEventWithLabel(this,
				"Connection error", "Store - Others", String.valueOf(errorCode));
		if (errorCode == 4) {
			showErrorDialog(
					additionalMessage + ":"
							+ getString(R.string.hs_connection_error));
		} else {
			showErrorDialog(
					additionalMessage + ":"
							+ getString(R.string.theme_download_err_body)
							+ " ("
							+ (errorCode > 9 ? "" : "0")
							+ String.valueOf(errorCode) + ")");
		}
	}

	/**
	 * Called after a purchase has been added to the shared list; the argument is the parsed
	 * PurchasedData.
	 */
	public static interface PurchaseListener {
		public void onPurchased(Object purchased);
	}

	/**
	 * A different list clears the old one before replacing it, so anyone holding the old reference
	 * sees it emptied; passing the current list keeps its contents. onCreate must have run first,
	 * because the static list is only created there.
	 */
	public static void setPurchasedData(List<PurchasedData> data) {
		if (purchasedData != data) {
			purchasedData.clear();
		}
		purchasedData = data;
	}

	public static List<PurchasedData> getPurchasedData() {

		return purchasedData;
	}

	/**
	 * Runs when the apply-complete broadcast arrives: it hides the progress dialog and asks
	 * whether to go home. Confirming closes the store stack, sets the flag to move to the last
	 * screen and starts the home intent in a new task.
	 */
	public class ApplyCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				progressDialog.dismiss();
				AppLog.debug("cocoppa theme", "applycomplete");
				new ConfirmDialog(new ConfirmListener() {

					@Override
					public void onConfirm() {
						Intent intent = new Intent("kill");
						BaseStoreActivity.this.sendBroadcast(intent);

						ThemerPrefs.setMoveLastScreen(true);
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						BaseStoreActivity.this.startActivity(i);

					}

					@Override
					public void onCancel() {

					}
				}).show(getFragmentManager(), "dialog");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Lets any "kill" broadcast finish this activity with RESULT_OK.
	 */
	public final class KillReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseStoreActivity.this.setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * When billing disconnects, billingService is cleared and the listener told. On connect, it
	 * checks that in-app billing API version 3 is supported before calling onConnected; an
	 * unsupported result shows an error dialog and the listener is never notified.
	 */
	private ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
			if (billingListener != null) {
				billingListener.onDisconnected();
			}

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);

			try {
				int response = billingService.isBillingSupported(3,
						getPackageName(),
						"inapp");
				if (response == BILLING_RESPONSE_OK) {
				} else {
					showErrorDialog(getString(R.string.billing_error));
					return;
				}
			} catch (RemoteException e) {
				if (billingListener != null) {
					billingListener.onDisconnected();
				}
				return;
			}
			if (billingListener != null) {
				billingListener.onConnected();
			}
		}

	};
	private ApplyCompleteReceiver applyReceiver;
	protected boolean isBusy = false;
	public boolean isReloadNeeded = false;
	private StoreActionListener billingListener;

	public static interface StoreActionListener {
		public void onDisconnected();

		public void onConnected();

	}

	/**
	 * Each call replaces the previous listener. The package is set explicitly because newer
	 * Android versions reject implicit service intents in bindService.
	 */
	public void bindBillingService(StoreActionListener listener) {
		billingListener = listener;
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * For "wp" materials the confirm button either applies the cached or downloaded theme
	 * wallpaper, or fetches the real image; other types only dismiss. With mode 1237 in product
	 * mode, nothing but the dismiss happens.
	 */
	@SuppressLint("ValidFragment")
	public void showApplyDialog(final Material material,
			final StoreData storeData, final int mode) {
		if (storeData == null) {
			UnlockManager.isThemeUnlocked(material.themeId);
		}
		BaseDialogFragment restartDialog = new BaseDialogFragment() {

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				Dialog dialog = super.onCreateDialog(savedInstanceState);
				dialog.setContentView(R.layout.dialog_store_setting);
				ImageLoader il = ImageLoader.getInstance();
				TextView dialogTitle = (TextView) dialog
						.findViewById(android.support.v4.R.id.title);

				if (material.getType().equals("wp")) {
					trackingSource = "Wallpaper setting";
					dialogTitle.setText(
							getString(R.string.apply_new_wallpaper_title));
					dialog.findViewById(R.id.wallpaper_layout)
							.setVisibility(View.VISIBLE);
					ClickableImageView view = (ClickableImageView) dialog
							.findViewById(R.id.wallpaper_image);
					view.setOnTouchListener(null);
					il.displayImage(material.getImage(), view);
				}

				dialog.findViewById(R.id.cancel)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
				dialog.findViewById(R.id.home_settings_dialog)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The first branch handles mode 1237 on its own, so only non-1237
								// wallpaper requests reach the product-mode download below.
								if (material.getType().equals("wp") && mode == 1237) {
									if (!ThemerPrefs.isProductMode()) {
										applyOrDownloadTheme(material.themeId,
												storeData);
									}
								} else if (material.getType().equals("wp")) {
									if (!ThemerPrefs.isProductMode()) {
										applyOrDownloadTheme(material.themeId,
												storeData);
									} else {
										progressDialog.show();
										// The response is a JSON string parsed into DownloadUrl;
										// its real image is loaded with disk caching only, so the
										// full-size bitmap isn't kept in the memory cache.
										StoreApi.getInstance().requestDownload(
												material.themeId, null, 0,
												storeData, new ApiCallback() {

													@Override
													public void onSuccess(
															Object response) {
														final DownloadUrl download = new Gson()
																.fromJson(
																		(String) response,
																		DownloadUrl.class);
														ImageLoader il = ImageLoader
																.getInstance();
														DisplayImageOptions options = new DisplayImageOptions.Builder()
																.cacheInMemory(
																		false)
																.cacheOnDisk(
																		true)
																.build();

														il.loadImage(
																download.wallpaperRealImage,
																options,
																new SimpleImageLoadingListener() {
																	@Override
																	public void onLoadingComplete(
																			String imageUri,
																			View view,
																			Bitmap loadedImage) {
																		// Writes the image as a quality-100 JPEG to the temp
																		// wallpaper file and returns the launching intent's
																		// id plus the image URL before finishing. A null
																		// bitmap sets no result, and the progress dialog is
																		// dismissed in every case.
																		if (loadedImage != null) {
																			try {
																				File downloaded = new File(
																						StoragePaths.getTmpWallpaperDir(),
																						"temp_wall.pic");
																				FileOutputStream fos = new FileOutputStream(
																						downloaded);
																				loadedImage.compress(
																						Bitmap.CompressFormat.JPEG,
																						100,
																						fos);
																				fos.close();
																				Intent intent = new Intent();
																				Bundle bundle = new Bundle();
																				bundle.putInt(
																						"id",
																						getIntent()
																								.getIntExtra(
																										"id",
																										0));
																				bundle.putString(
																						"KEY_CCPL_IMAGE_FULL",
																						download.wallpaperRealImage);
																				intent.putExtras(
																						bundle);
																				setResult(
																						RESULT_OK,
																						intent);
																				finish();
																			} catch (Exception e) {
																				AppLog.error(
																						"",
																						"Error while creating temp file",
																						e);
																			}
																		}
																		try {
																			progressDialog
																					.dismiss();
																		} catch (Exception e) {
																			e.printStackTrace();
																		}

																	}

																});
													}

													@Override
													public void onFailure(
															int errorCode) {
														try {
															progressDialog
																	.dismiss();
															showConnectionError(
																	errorCode);
														} catch (Exception e) {
														}
													}

												});
									}
								}
								// Dismisses right away while the download carries on; the
								// callbacks refer to the activity, not this fragment, so they
								// still work after it is gone.
								dismiss();
							}

						});

				return dialog;
			}

		};
		restartDialog.show(getFragmentManager(), "dialog");
	}

	/**
	 * Shorthand for a plain request: empty extraInfo and isTheme false.
	 */
	protected void requestTheme(ThemeDetail themeDetail, long themeId,
			StoreData storeData, int downloadMode) {
		requestTheme(themeDetail, themeId, storeData, "", downloadMode, false);
	}

	/**
	 * Passes extraMode -1 to the full form.
	 */
	protected void requestTheme(ThemeDetail themeDetail, long themeId, StoreData storeData, String extraInfo, int downloadMode, boolean isTheme) {
		requestTheme(themeDetail,
				themeId,
				storeData,
				extraInfo,
				downloadMode, -1, isTheme);
	}

	/**
	 * Records the request in the shared fields first, because DownloadReceiver needs them later,
	 * then starts the download. On success it dispatches on the mode; modes without a case, such
	 * as 6, only mark that something was downloaded.
	 */
	protected void requestTheme(final ThemeDetail themeDetail, final long themeId,
			StoreData storeData,
			final String extraInfo,
			final int downloadMode,
			final int extraMode, final boolean isTheme) {
		AppLog.debug("", "--------------storeData:" + storeData);
		AppLog.debug("", "--------------isUnlock:" + isTheme);
		this.actionMode = downloadMode;
		this.requestedThemeId = themeId;
		this.downloadMode = downloadMode;
		this.themeDetail = themeDetail;
		this.extraMode = extraMode;
		this.extraInfo = extraInfo;
		this.themeId = themeId;

		// The switch uses this copy of the mode, but the case bodies read this.themeId and
		// this.themeDetail, so they act on whichever request was recorded last.
		final int mode = downloadMode;
		StoreApi.getInstance().downloadThemeWithDialog(this, themeId, storeData,
				isTheme,
				new ApiCallback() {

					@Override
					public void onSuccess(Object response) {
						if (!ThemerPrefs.isDownloadSomething()) {
							ThemerPrefs.markDownloadSomething();
						}

						switch (mode) {
							case 7 :
							case 2 :
								if (themeCallback != null) {
									themeCallback.onThemeReady(BaseStoreActivity.this.themeId);
								}
								if (mode == 7) {
									AnalyticsTracker.sendEventWithLabel(
											BaseStoreActivity.this,
											"チュートリアル",
											"初期テーマDL完了",
											String.valueOf(BaseStoreActivity.this.themeId));
								}
								break;
							// Passes themeDetail.id rather than themeId, so the detail given to
							// requestTheme must carry the theme's id.
							case 1 :
								BaseStoreActivity.this.showShortcutDialog(
										BaseStoreActivity.this.themeDetail.image,
										BaseStoreActivity.this.themeDetail.secondImage,
										BaseStoreActivity.this.themeDetail.id,
										0, null);
								break;
							case 3 :
								// The cache is copied with createBitmap before being disabled,
								// because disabling the drawing cache can release the cached
								// bitmap.
								captureView.setDrawingCacheEnabled(true);
								Bitmap bitmap = Bitmap
										.createBitmap(
												captureView.getDrawingCache());
								captureView.setDrawingCacheEnabled(false);
								BaseStoreActivity.this.showShortcutDialog(
										BaseStoreActivity.this.themeDetail.image,
										BaseStoreActivity.this.themeDetail.secondImage,
										BaseStoreActivity.this.themeId,
										1, bitmap);
								break;
							case 4 :
								if (themeCallback != null) {
									themeCallback.onThemeReady(BaseStoreActivity.this.themeId);
								} else {
									openWallpaperSetting(BaseStoreActivity.this.themeId);
								}
								break;
						}
					}

					@Override
					public void onFailure(int errorCode) {
						// Error 10 offers to free space by deleting other cached themes instead of
						// showing the error dialog.
						if (errorCode == 10) {
							cleanupOldThemes();
						} else {
							showConnectionError(errorCode);
							AnalyticsTracker.sendEventWithLabel(
									BaseStoreActivity.this,
									"Connection error",
									trackingSource,
									String.valueOf(errorCode));
						}
					}
				});
	}

	/**
	 * Only entries whose names parse as numbers other than the current theme are counted. With
	 * entries 101, 205 and a non-numeric folder, and current theme 205, the count is 1; the
	 * non-numeric folder throws, is skipped and is never deleted.
	 */
	protected void cleanupOldThemes() {
		int count = 0;
		String themeRoot = StoragePaths.getThemeCacheDir();
		File themeRootFile = new File(themeRoot);
		if (themeRootFile.exists()) {
			File[] files = themeRootFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				File current = files[i];
				try {
					if (Long.valueOf(current.getName()).longValue() != Long
							.valueOf(ThemerPrefs
									.getCurrentTheme()).longValue()) {
						count++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		if (count > 0) {
			showConfirmDialog(getString(R.string.cleanup_on_shortage_forcemode),
					new ConfirmDialogListener() {

						@Override
						public void onRightClick() {
							// Lists the directory again at confirm time, since it may have changed
							// while the dialog was open.
							String themeRoot = StoragePaths.getThemeCacheDir();
							File themeRootFile = new File(themeRoot);
							File[] files = themeRootFile.listFiles();
							for (int i = 0; i < files.length; i++) {
								File current = files[i];
								try {
									AppLog.debug("filename", current.getName());
									if (Long.valueOf(current.getName()).longValue() != Long.valueOf(ThemerPrefs.getCurrentTheme()).longValue()) {
										BaseStoreActivity.this
												.deleteRecursively(current);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

						@Override
						public void onLeftClick() {
						}

						@Override
						public void onCenterClick() {
						}
					});
		} else {
			// Nothing is deletable, so only an informational dialog is shown, with no listener.
			showConfirmDialog(getString(R.string.cleanup_on_shortage_empty),
					null);
		}

	}

	/**
	 * Children are deleted before their folder because File.delete fails on a directory that isn't
	 * empty.
	 */
	void deleteRecursively(File dir) {
		if (dir.isDirectory()) {
			for (File child : dir.listFiles()) {
				deleteRecursively(child);
			}
		}
		dir.delete();
	}


	private DownloadReceiver downloadReceiver;
	DownloadManager downloadManager;
	DownloadManager.Query downloadQuery;
	public long downloadId = 0L;
	private boolean isDownloading = false;
	private boolean isRestored = false;

	/**
	 * Handles DownloadManager completions for theme zips: it looks up the broadcast's download by
	 * id, extracts a successful zip into the theme cache and then follows the same mode dispatch
	 * as requestTheme.
	 */
	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				AppLog.debug("theme download", action);
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					isDownloading = false;
					// This local id shadows the field; -1 is used when the broadcast carries none,
					// and then the query matches no row.
					long downloadId = intent.getLongExtra(
							DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					downloadQuery.setFilterById(downloadId);
					// The query combines the id with the onCreate status filter, so a download
					// that is neither failed nor successful yields no row and only the progress
					// controller is dismissed.
					Cursor c = downloadManager.query(downloadQuery);
					try {
					if (c.moveToFirst()) {
						int status = c.getInt(c
								.getColumnIndex(DownloadManager.COLUMN_STATUS));
						int reason = c.getInt(c
								.getColumnIndex(DownloadManager.COLUMN_REASON));
						if (status == DownloadManager.STATUS_FAILED) {
							AppLog.debug("theme download", "failed:" + reason);
							// For reason 1005 the DownloadManager entry is removed as well; other
							// failures keep their entry and are only logged and tracked.
							if (reason == 1005) {
								downloadManager.remove(downloadId);
							}

							AnalyticsTracker.sendEventWithLabel(
									BaseStoreActivity.this,
									"Connection error",
									trackingSource,
									String.valueOf(themeId));

							switch (downloadMode) {
								case 7 :
									AnalyticsTracker.sendEventWithLabel(
											BaseStoreActivity.this,
											"チュートリアル",
											"初期テーマDL失敗",
											String.valueOf(themeId));
									break;
								default :
									break;
							}

						} else if (status == DownloadManager.STATUS_SUCCESSFUL) {
							ThemerPrefs.setDefaultDialogForApply(false);
							AppLog.debug("theme download", "success:" + reason);
							if (downloadedZip != null && downloadedZip.exists()) {
								// start unzip
								String extractDir = StoragePaths.getThemeCacheDir()
										+ "/"
										+ themeId;
								// The zip is named after the theme id and extracted to a folder of
								// the same id, so theme 42 uses "42.zip" and ".../42". A false
								// result deletes that folder so no half-extracted theme stays in
								// the cache.
								boolean unzipResult = ZipUtils.unzipFileSafely(
										extractDir,
										themeId + ".zip",
										StoragePaths.getThemeCacheDir());
								if (!unzipResult) {
									FileUtils.deleteDirectory(
											StoragePaths
													.getThemeCacheDir()
													+ "/" + themeId);
								}
								downloadedZip.delete();
							}

							if (!ThemerPrefs.isDownloadSomething()) {
								ThemerPrefs.markDownloadSomething();
							}

							switch (downloadMode) {
								case 7 :
								case 2 :
									if (themeCallback != null) {
										themeCallback.onThemeReady(themeId);
									}
									if (downloadMode == 7) {
										AnalyticsTracker.sendEventWithLabel(
												BaseStoreActivity.this,
												"チュートリアル",
												"初期テーマDL完了",
												String.valueOf(themeId));
									}
									break;
								case 1 :
									BaseStoreActivity.this.showShortcutDialog(
											themeDetail.image, themeDetail.secondImage,
											themeDetail.id, 0, null);
									break;
								case 3 :
									captureView.setDrawingCacheEnabled(true);
									Bitmap bitmap = Bitmap.createBitmap(
											captureView
													.getDrawingCache());
									captureView.setDrawingCacheEnabled(false);
									BaseStoreActivity.this
											.showShortcutDialog(
													themeDetail.image, themeDetail.secondImage,
													themeId,
													1,
													bitmap);
									break;
								case 4 :
									if (themeCallback != null) {
										themeCallback.onThemeReady(themeId);
									} else {
										openWallpaperSetting(themeId);
									}

									break;
							}
						}
					}
					} finally {
						// Closed in finally so the cursor is released even when the mode handling
						// throws.
						c.close();
					}
					try {
						// Runs for every completion broadcast, whether it failed or not.
						if (progressController != null && progressController.dialog.isShowing()) {
							progressController.dismiss();
						}
					} catch (Exception e) {
						AppLog.error("", "", e);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Mode 0 shows a theme's two preview images; mode 1 swaps in a section showing the given
	 * bitmap and changes the title and close text. Close applies the theme or icon pack, and the
	 * shortcut button opens multi-shortcut setup with the same mode.
	 */
	@SuppressLint("ValidFragment")
	protected void showShortcutDialog(final String baseImage,
			final String secondImage, final long themeId, final int mode,
			final Bitmap primary) {
		BaseDialogFragment shortcutDialog = new BaseDialogFragment() {

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				AnalyticsTracker.sendEvent(BaseStoreActivity.this,
						"Shortcut setup", "Start");
				final Dialog dialog = super.onCreateDialog(savedInstanceState);
				dialog.setContentView(R.layout.dialog_store_shortcut);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisc(true)
						.resetViewBeforeLoading(true)
						.showImageOnLoading(R.drawable.base_store_activity)
						.build();
				ImageLoader il = ImageLoader.getInstance();
				TextView title = (TextView) dialog.findViewById(android.support.v4.R.id.title);
				ClickableImageView leftImage = (ClickableImageView) dialog
						.findViewById(R.id.theme_inactive);
				ClickableImageView rightImage = (ClickableImageView) dialog
						.findViewById(R.id.base_store_activity_4);
				TextView closeButton = (TextView) dialog
						.findViewById(R.id.shortcut_dialog_close);

				if (mode == 0) {
					leftImage.setOnTouchListener(null);
					leftImage.setImage(il, baseImage, options);
					rightImage.setImage(il, secondImage, options);
					rightImage.setOnTouchListener(null);
				} else if (mode == 1) {
					dialog.findViewById(R.id.base_store_activity_3)
							.setVisibility(View.GONE);
					dialog.findViewById(R.id.base_store_activity_5)
							.setVisibility(View.VISIBLE);
					ClickableImageView iconImage = (ClickableImageView) dialog
							.findViewById(R.id.theme_icon);
					iconImage.setOnTouchListener(null);
					iconImage.setImageBitmap(primary);
					title.setText(getString(R.string.hs_created_cocoppa_title));
					closeButton.setText(getString(R.string.hs_applied_close));
				}
				closeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignores taps once the fragment is detached, because applying uses the
						// fragment's dialog and analytics context.
						if (!isAdded()) {
							return;
						}
						dialog.dismiss();
						AnalyticsTracker.sendEvent(BaseStoreActivity.this,
								"Shortcut setup", "End wo/shortcut");
						if (mode == 0) {
							AnalyticsTracker.sendEventWithLabel(
									BaseStoreActivity.this,
									"設置完了",
									"ストア経由テーマ",
									String.valueOf(themeId));

							if (ThemerPrefs.isReview()) {
								if (currentTheme != null) {
									ThemerPrefs.incrementThemeDlCount();
									// In review mode with currentTheme set, every third counted
									// download (counts 3, 6, 9 and so on) stores the current theme
									// as JSON for later display.
									if (ThemerPrefs.getThemeDlCount() % 3 == 0) {
										ThemerPrefs.setShowoffTheme(new Gson().toJson(currentTheme));
									}
								}
							}

							applyThemeFromStore(themeId, false);
						} else {
							AnalyticsTracker.sendEventWithLabel(
									BaseStoreActivity.this,
									"設置完了",
									"ストア経由アイコンパック",
									String.valueOf(themeId));
							applyThemeFromStore(themeId, true);
						}
					}
				});

				TextView shortcutButton = (TextView) dialog
						.findViewById(R.id.shortcut_dialog_shortcut);
				shortcutButton.setVisibility(View.VISIBLE);
				shortcutButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AnalyticsTracker.sendEvent(BaseStoreActivity.this,
								"Shortcut setup", "Shortcut setup");
						openShortcutSetup(themeId, mode);
					}
				});

				return dialog;
			}
		};
		// commitAllowingStateLoss allows the dialog to be added from a download callback after
		// onSaveInstanceState without throwing; the dialog is then lost if the activity is
		// recreated.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(shortcutDialog, null);
		try {
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the theme's config, resolves each icon's target, and applies either the whole theme or
	 * only its icons. A null config does nothing at all, so no "kill" is sent.
	 */
	protected void applyThemeFromStore(long themeId, boolean isIconAction) {
		ThemeConfigMeta config = StoragePaths.getThemeConfigMeta(themeId);
		if (config != null) {
			ArrayList<AppIcon> enforcedApps = new ArrayList<AppIcon>();
			boolean isModified = false;
			for (AppIcon appIcon : config.icons) {
				// Valid icons push their enforced target into preferences under their component
				// name. A "web" icon also gets a view-intent URI as its title and the enforced
				// title as its subtitle.
				if (appIcon.isValid()) {
					if (appIcon.enforcedType.equals("app")) {
						ThemerPrefs.setStringValue(
								appIcon.componentName,
								appIcon.enforcedData);
					} else if (appIcon.enforcedType.equals("web")) {
						appIcon.title = new Intent(Intent.ACTION_VIEW,
								Uri.parse(appIcon.enforcedData))
										.toUri(0);
						appIcon.subtitle = appIcon.enforcedTitle;
						ThemerPrefs.setStringValue(appIcon.componentName, appIcon.enforcedData);
						isModified = true;

					}
				} else {
					// For an invalid icon, the saved target for its component name is reused when
					// it parses to an intent with a component; componentName becomes the short
					// flattened form, such as "com.example/.Main". The special action name is left
					// untouched.
					if (!appIcon.componentName
							.equals("ccpl_action_cocoppahomeplus")) {
						String previousData = ThemerPrefs.getStringValue(appIcon.componentName);
						if (!TextUtils.isEmpty(previousData)) {
							Intent intent;
							try {
								intent = Intent.parseUri(previousData, 0);
								if (intent.getComponent() != null) {
									appIcon.componentName = intent
											.getComponent().flattenToShortString();
								}
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}

						}
					}
				}
				enforcedApps.add(appIcon);
			}
			MyApplication.getInstance().setSharedFlag(true);

			if (isModified) {
				config.icons.clear();
				config.icons.addAll(enforcedApps);
			}

			// A full theme goes through applyTheme with the whole config; an icon action passes
			// only the icon list to applyIconPack.
			if (!isIconAction) {
				BackupManager.applyTheme(this, String.valueOf(themeId), config);
			} else {
				BackupManager.applyIconPack(this, String.valueOf(themeId),
						config.icons);
			}

			if (!isIconAction) {
				ThemerPrefs.setCurrentTheme(String.valueOf(themeId));
				// handle wallpaper mode
				SharedPreferences wpPrefs = getSharedPreferences(
						"jp.obtenor.app.cocoppa.home_launcher_settings_preferences",
						MODE_MULTI_PROCESS);
				SharedPreferences.Editor modePrefs = wpPrefs.edit();
				modePrefs.putBoolean("jp.obtenor.app.cocoppa.home.wallpaper_multi_mode", false);
				modePrefs.putBoolean("jp.obtenor.app.cocoppa.home.wallpaper_scrolling", true);
				modePrefs.commit();
			}

			if (ThemerPrefs.shouldShowReviewPopup()) {
				// The review notification is scheduled five seconds from now.
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.SECOND, 5);
				NotificationUtil.scheduleAlarm(this, calendar, 4, "review_order");
			}

			sendBroadcast(new Intent("kill"));
		}
	}

	/**
	 * Type 0 passes the current theme as JSON, or an empty string when none is set; type 1 opens
	 * icon-pack setup. A missing config or any other type does nothing, and the shortcut dialog
	 * stays open.
	 */
	protected void openShortcutSetup(long themeId, int type) {
		ThemeConfigMeta config = StoragePaths.getThemeConfigMeta(themeId);
		if (config != null) {
			if (type == 0) {
				Gson gson = new Gson();
				startActivity(
						MultiShortcutSetupActivity.createApplyThemeIntent(this,
								themeId, currentTheme == null ? ""
										: gson.toJson(
												currentTheme)));
			} else if (type == 1) {
				startActivity(
						MultiShortcutSetupActivity.createIntent(this, themeId));
			}
		}
	}

	protected void openWallpaperSetting(long themeId) {
		MyApplication.getInstance().setSharedFlag(true);
		Intent intent = new Intent(this, DirectWallpaperSettingActivity.class);
		intent.putExtra("key_is_ccpl", true);
		intent.putExtra("key_strage_url",
				"file://" + StoragePaths.getThemeCacheDir() + "/"
						+ themeId
						+ "/assets/wallpapers/wall0.png");
		startActivity(intent);
		AnalyticsTracker.sendEventWithLabel(this, "設置完了", "ストア経由壁紙",
				String.valueOf(themeId));
	}

	/**
	 * Copies the theme's wall0.png to temp_wall.pic in the temp download dir and returns the theme
	 * id as the result. A copy failure is only printed, so the activity stays open with no result.
	 */
	private void copyWallpaperAndFinish(long themeId) {
		try {
			FileUtils.copyFile(StoragePaths.getThemeCacheDir() + "/"
					+ themeId + "/assets/wallpapers/wall0.png",
					StoragePaths.getTmpDownloadDir() + "/temp_wall.pic");

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putLong("key_theme_id", themeId);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A cached, valid wallpaper is copied on a new thread to keep file I/O off the main thread.
	 * Otherwise the theme is downloaded in mode 4, and the callback installed here makes that mode
	 * copy the wallpaper instead of opening wallpaper setting.
	 */
	private void applyOrDownloadTheme(final long themeId, StoreData storeData) {
		if (!TextUtils
				.isEmpty(StoragePaths
						.getThemeWallpaperPath(themeId))
				&& FileUtils.isValidFile(StoragePaths
						.getThemeWallpaperPath(themeId))) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					copyWallpaperAndFinish(themeId);
				}

			}).start();
		} else {
			ThemeDetail detail = new ThemeDetail();
			detail.id = themeId;
			themeCallback = new ThemeCallback() {

				@Override
				public void onThemeReady(long themeId) {
					copyWallpaperAndFinish(themeId);
				}

			};
			requestTheme(detail, themeId, storeData, 4);
		}

	}

	/**
	 * With is_direct "1", a preview dialog returns the chosen item to the caller as the activity
	 * result. Otherwise a theme opens its detail-based apply screen, and wallpapers and icons get
	 * a choice dialog that applies them here.
	 */
	@SuppressLint("ValidFragment")
	public void showItemDialog(final HashMap<String, String> params,
			final Material material) {
		boolean isDirect = false;

		// Any value other than "1", or a missing key, takes the non-direct path.
		if (params.containsKey("is_direct")
				&& params.get("is_direct").equals("1")) {
			isDirect = true;
		}

		if (isDirect) {
			BaseDialogFragment dialog = new BaseDialogFragment() {

				@Override
				public Dialog onCreateDialog(Bundle savedInstanceState) {
					Dialog dialog = super.onCreateDialog(savedInstanceState);
					ImageLoader il = ImageLoader.getInstance();
					dialog.setContentView(R.layout.dialog_store_setting);
					TextView dialogTitle = (TextView) dialog
							.findViewById(android.support.v4.R.id.title);
					if (material.getType().equals("wp")) {

						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.cacheInMemory(true).cacheOnDisc(true)
								.resetViewBeforeLoading(true)
								.showImageOnLoading(R.drawable.base_store_activity_2)
								.build();
						dialogTitle.setText(
								getString(R.string.apply_new_wallpaper_title));
						dialog.findViewById(R.id.wallpaper_layout)
								.setVisibility(View.VISIBLE);
						ClickableImageView view = (ClickableImageView) dialog
								.findViewById(R.id.wallpaper_image);
						view.setOnTouchListener(null);
						il.displayImage(material.getImage(), view, options);
					} else if (material.getType().equals("icon")) {
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.cacheInMemory(true).cacheOnDisc(true)
								.resetViewBeforeLoading(true)
								.showImageOnLoading(R.drawable.hs_preview_img_icon_2)
								.build();
						dialogTitle
								.setText(
										getString(R.string.apply_packkaged_title));
						dialog.findViewById(R.id.base_store_activity)
								.setVisibility(View.VISIBLE);
						IconView iconView = (IconView) dialog
								.findViewById(R.id.icon_image);
						iconView.setIconCover(R.drawable.hs_preview_icon_cover);
						iconView.setIconImage(il, material.getImage(), options);
					} else {
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.cacheInMemory(true).cacheOnDisc(true)
								.resetViewBeforeLoading(true)
								.showImageOnLoading(R.drawable.base_store_activity_2)
								.build();
						dialogTitle.setText(
								getString(R.string.apply_new_wallpaper_title));

						dialog.findViewById(R.id.badge_layout).setVisibility(View.VISIBLE);
						ClickableImageView view = (ClickableImageView) dialog
								.findViewById(R.id.icon_view);
						view.setOnTouchListener(null);
						il.displayImage(material.getImage(), view, options);
					}

					dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!isAdded()) {
								return;
							}
							dismiss();
						}
					});
					dialog.findViewById(R.id.home_settings_dialog).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isAdded()) {
								dismiss();
							}

							if (material.getType().equals("wp")) {
								Intent download = new Intent("jp.obtenor.app.cocoppa.home.request.cocoppa_api");
								download.putExtra("key_api",
										"Wp/Download");
								download.putExtra("key_wp_id",
										material.getId());
							}

							// The full image is fetched first so it can be saved locally; a failed
							// or null load only hides the progress dialog, and no result is set.
							if (material.getType().equals("wp")) {
								progressDialog.show();
								BaseStoreActivity.this.loadImage(
										material.imageFull, new SimpleImageLoadingListener() {
											@Override
											public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
												progressDialog.dismiss();
											}

											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												if (loadedImage == null) {
													progressDialog.dismiss();
												}
												if (loadedImage != null) {
													try {
														File downloaded = new File(
																StoragePaths.getTmpWallpaperDir(),
																"temp_wall.pic");
														FileOutputStream fos = new FileOutputStream(
																downloaded);
														loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
														fos.close();
														Intent intent = new Intent();
														Bundle bundle = new Bundle();
														bundle.putInt(
																"id",
																getIntent()
																		.getIntExtra(
																				"id",
																				0));
														bundle.putString(
																"key_cocoppa_image_full",
																material.imageFull);
														bundle.putBoolean(
																"key_cocoppa",
																true);
														intent.putExtras(
																bundle);
														setResult(
																RESULT_OK,
																intent);
														finish();
													} catch (Exception e) {
														AppLog.error("",
																"Error while creating temp file",
																e);
													} finally {
														if (progressDialog.isShowing()) {
															try {
																progressDialog
																		.dismiss();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}

											}
										});
							} else {
								// Icons and other non-wallpaper items need no download: both image
								// URLs go straight back in the result.
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt("id", getIntent()
										.getIntExtra("id", 0));
								bundle.putString("key_image",
										material.getImage());
								bundle.putString("key_image_full",
										material.imageFull);
								bundle.putBoolean("key_cocoppa", true);
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish();
							}

						}
					});

					return dialog;
				}

			};
			dialog.show(getFragmentManager(), "dialog");
		} else {
			// Fetches the theme detail, whose JSON wraps the payload in "result", and builds a
			// home-screen description from it; any parse error or API failure shows error code 2.
			if (params.get("item_type").equals("theme")) {
				progressDialog.show();
				ApiClient.getInstance().fetchHsDetail(
						material.getId(), new ApiCallback() {

							@Override
							public void onSuccess(Object response) {
								try {
									progressDialog.dismiss();
									JSONObject json = new JSONObject(
											(String) response);
									String result = json
											.getString("result");
									CocoPPaHsDetail detail = new Gson()
											.fromJson(result,
													CocoPPaHsDetail.class);
									CocoPPaHs hs = new CocoPPaHs();
									hs.hsId = detail.id;
									hs.homeScreenImage = detail.image;
									hs.wallpaperImage = detail.usedWp.imageFull;
									hs.icons = new CocoPPaHs.Icon[detail.usedIcons
											.size()];
									ArrayList<AppInfo> appItems = ((MyApplication) getApplication())
											.getLauncherObserver().getItems();

									// Icons fill a four-column grid in list order, so index 5
									// lands at x 1, y 1.
									for (int i = 0; i < hs.icons.length; i++) {
										hs.icons[i] = new CocoPPaHs.Icon();
										hs.icons[i].x = i % 4;
										hs.icons[i].y = i / 4;
										hs.icons[i].iconImage = detail.usedIcons
												.get(i).imageFull;
										if (detail.usedIcons.get(i).appTag != null && appItems != null) {
											// Each tag entry is matched against the installed
											// apps; when several entries match, the last one with
											// a match sets the package name.
											for (Map.Entry<String, String> entry : detail.usedIcons.get(i).appTag.entrySet()) {
												// package name of the first installed app whose tag matches
												String component = "";
												for (int j = 0; j < appItems.size(); j++) {
													AppInfo item = appItems.get(j);
													AppLog.debug("apptag", entry.getValue() + ":"
															+ item.getAppTag());
													if (item.getAppTag().toLowerCase().equals(entry.getValue())) {
														component = item.getPackageName();
														break;
													}
												}
												if (!TextUtils.isEmpty(component)) {
													hs.icons[i].packageName = component;
												}
											}
										}
									}
									String hsData = new Gson().toJson(hs);
									Intent intent = new Intent(
											BaseStoreActivity.this,
											ApplyCocoPPaThemeActivity.class);
									intent.putExtra(
											"key_cocoppa_theme_json",
											hsData);
									intent.putExtra(
											"key_from_ccphplus",
											true);
									startActivity(intent);

								} catch (Exception e) {
									e.printStackTrace();
									showConnectionError(2);
								}
							}

							@Override
							public void onFailure(int errorCode) {
								progressDialog.dismiss();
								showConnectionError(2);

							}
						});
			} else {
				// Wallpapers hide the secondary button and apply via the wallpaper screen. For
				// icons, the main button applies the icon directly, while the secondary button
				// links it through the icon menu.
				BaseDialogFragment dialog = new BaseDialogFragment() {

					@Override
					public Dialog onCreateDialog(Bundle savedInstanceState) {
						Dialog dialog = super.onCreateDialog(savedInstanceState);
						ImageLoader il = ImageLoader.getInstance();
						dialog.setContentView(R.layout.dialog_enquete);
						TextView dialogTitle = (TextView) dialog
								.findViewById(android.support.v4.R.id.title);
						Button okay = (Button) dialog
								.findViewById(R.id.home_settings_dialog);
						TextView cancel = (TextView) dialog
								.findViewById(R.id.base_store_activity_2);

						if (material.getType().equals(
								"wp")) {
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.cacheOnDisc(true)
									.resetViewBeforeLoading(
											true)
									.showImageOnLoading(R.drawable.base_store_activity_2)
									.build();
							dialogTitle.setText(getString(
									R.string.apply_new_wallpaper_title));
							dialog.findViewById(R.id.wallpaper_layout)
									.setVisibility(View.VISIBLE);
							ClickableImageView view = (ClickableImageView) dialog
									.findViewById(R.id.wallpaper_image);
							view.setOnTouchListener(null);
							il.displayImage(material.getImage(), view, options);
							okay.setText(getString(
									R.string.enquete_theme_apply_wp));
							cancel.setVisibility(View.GONE);
						} else if (params.get("item_type").equals("theme")) {
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.cacheOnDisc(true)
									.resetViewBeforeLoading(
											true)
									.showImageOnLoading(R.drawable.base_store_activity_2)
									.build();
							dialogTitle.setText(getString(
									R.string.apply_new_theme_title));
							dialog.findViewById(R.id.wallpaper_layout)
									.setVisibility(View.VISIBLE);
							ClickableImageView view = (ClickableImageView) dialog
									.findViewById(R.id.wallpaper_image);
							view.setOnTouchListener(null);
							il.displayImage(material.getImage(), view, options);

							okay.setText(getString(
									R.string.enquete_theme_apply_theme));
							cancel.setText(getString(
									R.string.enquete_theme_apply_other));
						} else if (params.get("item_type").equals("icon")) {
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.cacheOnDisc(true)
									.resetViewBeforeLoading(
											true)
									.showImageOnLoading(R.drawable.hs_preview_img_icon_2)
									.build();
							dialogTitle
									.setText(
											getString(R.string.apply_packkaged_title));
							dialog.findViewById(R.id.base_store_activity)
									.setVisibility(View.VISIBLE);
							IconView iconView = (IconView) dialog
									.findViewById(R.id.icon_image);
							iconView.setIconCover(R.drawable.hs_preview_icon_cover);
							iconView.setIconImage(il, material.getImage(), options);
							iconView.setImageClickable(false);
							okay.setText(getString(
									R.string.theme_detail_download));
							cancel.setText(getString(
									R.string.enquete_theme_apply_icon));
						}

						cancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();

								// Here saveIconAndLink gets true, so the icon goes through
								// IconLinkActivity, whose result arrives in onActivityResult under
								// request code 1011.
								if (params
										.get("item_type")
										.equals("icon")) {
									saveIconAndLink(
											material.iconImage,
											material.iconId,
											true);
								} else if (params
										.get("item_type")
										.equals("theme")) {
									UriRouter.openUri(
											getActivity(),
											"default",
											"cocoppa://cocoppa/hs_detail?id="
													+ String.valueOf(
															material.getId())
													+ "&clear_history=1");
								}
							}

						});
						okay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();

								if (params
										.get("item_type")
										.equals("wp")) {
									progressDialog.show();
									// The full image is loaded first so it is in the loader's
									// cache before the wallpaper screen opens with its URL; the
									// "kill" broadcast then closes this store stack, this activity
									// included.
									BaseStoreActivity.this
											.loadImage(
													material.imageFull,
													new SimpleImageLoadingListener() {
														@Override
														public void onLoadingComplete(
																String imageUri,
																View view,
																Bitmap loadedImage) {
															if (loadedImage != null) {
																try {
																	Intent intent = new Intent(
																			BaseStoreActivity.this,
																			DirectWallpaperSettingActivity.class);
																	intent.putExtra(
																			"key_image_url",
																			material.imageFull);
																	intent.putExtra(
																			"key_id",
																			material.getId());
																	BaseStoreActivity.this.startActivity(
																			intent);
																	MyApplication.getInstance().setSharedFlag(true);
																	Intent kill = new Intent(
																			"kill");
																	BaseStoreActivity.this.sendBroadcast(
																			kill);
																	AnalyticsTracker.sendEventWithLabel(
																			BaseStoreActivity.this,
																			"設置完了",
																			"CocoPPaかべがみ",
																			String.valueOf(
																					material.getId()));
																} catch (Exception e) {
																	AppLog.error(
																			"",
																			"Error while creating temp file",
																			e);
																} finally {

																	try {
																		progressDialog
																				.dismiss();
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															}
														}
													});
								} else if (params
										.get("item_type")
										.equals("icon")) {
									saveIconAndLink(
											material.iconImage,
											material.iconId,
											false);
								} else if (params
										.get("item_type")
										.equals("theme")) {
								}
							}
						});

						return dialog;
					}

				};
				dialog.show(getFragmentManager(), "dialog");
			}
		}

	}

	/**
	 * Creates the fixed icon folder one level at a time, since mkdir needs each parent to exist,
	 * and returns the PNG path for the id; id 77 ends in "/assets/icons/77.png".
	 */
	private String getIconPath(long id) {
		String path = StoragePaths.getThemeCacheDir()
				+ "/CocoPPa";
		File directory = new File(path);
		if (!directory.exists()) {
			directory.mkdir();
		}

		path = StoragePaths.getThemeCacheDir()
				+ "/CocoPPa/assets";
		directory = new File(path);
		if (!directory.exists()) {
			directory.mkdir();
		}

		path = StoragePaths.getThemeCacheDir()
				+ "/CocoPPa/assets/icons";
		directory = new File(path);
		if (!directory.exists()) {
			directory.mkdir();
		}

		path = StoragePaths.getThemeCacheDir() + "/CocoPPa/assets/icons/"
				+ String.valueOf(id) + ".png";
		return path;
	}

	/**
	 * Downloads the icon, writes it as PNG under getIconPath, then either opens IconLinkActivity
	 * for a result or applies it straight into the fixed icon pack and offers a restart. A write
	 * error shows the download error message.
	 */
	@SuppressLint("ValidFragment")
	private void saveIconAndLink(String iconUrl, final long iconId,
			final boolean linkToIconMenu) {
		final ProgressDialog progress = StoreApi.getInstance().createProgressDialog(this);
		progress.show();
		final String path = getIconPath(iconId);
		ImageLoader il = ImageLoader.getInstance();
		il.loadImage(iconUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					// prepareForSave may return a different bitmap, so the returned one is the one
					// compressed.
					loadedImage = BitmapSaver.prepareForSave(loadedImage);

					try {
						FileOutputStream fos = new FileOutputStream(path);
						loadedImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						if (progress.isShowing()) {
							progress.dismiss();
						}
						AppIcon config = new AppIcon();
						config.asset = iconId + ".png";
						if (linkToIconMenu) {
							Intent data = IconLinkActivity.createIconIntent(
									BaseStoreActivity.this, config, iconId);
							startActivityForResult(
									data,
									1011);

						} else {
							// A generic component with empty titles makes applyOneIcon place the
							// icon without tying it to an app.
							config.componentName = "ccpl_action_generic";
							config.subtitle = "";
							config.title = "";
							BackupManager.applyOneIcon(BaseStoreActivity.this, "CocoPPa", config);

							BaseDialogFragment restartDialog = new BaseDialogFragment() {

								@Override
								public Dialog onCreateDialog(Bundle savedInstanceState) {
									Dialog dialog = super.onCreateDialog(savedInstanceState);
									dialog.setContentView(R.layout.dialog_theme_restart);
									ImageView iconImageView = (ImageView) dialog
											.findViewById(R.id.icon_imageview);
									iconImageView.setVisibility(View.GONE);
									ImageView settingsImageView = (ImageView) dialog
											.findViewById(R.id.settings_image);
									// force hide settings layout on theme dialog
									dialog.findViewById(R.id.settings_layout)
											.setVisibility(View.GONE);
									dialog.findViewById(R.id.settings_title)
											.setVisibility(View.GONE);
									dialog.findViewById(R.id.settings_image_container)
											.setVisibility(View.GONE);

									TextView message = (TextView) dialog
											.findViewById(R.id.restart_message);
									message.setText(
											getString(R.string.dialog_restart_desc));

									Button restartButton = (Button) dialog
											.findViewById(R.id.btn_dialog_ok);
									restartButton
											.setText(
													getString(R.string.dialog_restart));
									restartButton.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dismiss();
											Intent intent = new Intent("kill");
											getActivity().sendBroadcast(intent);
										}
									});
									dialog.findViewById(R.id.gesture_pref_activity_9)
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													dismiss();
												}
											});

									return dialog;
								}
							};
							restartDialog.show(getFragmentManager(), "dialog");
							AnalyticsTracker
									.sendEventWithLabel(BaseStoreActivity.this, "設置完了",
											"CocoPPaアイコン", String.valueOf(iconId));

						}
					} catch (IOException e) {
						e.printStackTrace();
						if (progress.isShowing()) {
							progress.dismiss();
						}
						showConfirmDialog(getString(R.string.theme_download_err_body), null);
					}
				}
			}
		});
	}

	/**
	 * Initialises the shared loader with a default configuration before loading, so this works
	 * even on an uninitialised loader.
	 */
	private void loadImage(String url, SimpleImageLoadingListener listener) {
		ImageLoader il = ImageLoader.getInstance();
		// configure config
		il.init(ImageLoaderConfiguration.createDefault(this));
		// start loading
		il.loadImage(url, listener);
	}

	public static interface RefreshListener {
		public void onRefresh();
	}

	/**
	 * is_like "1" takes precedence over is_download "1", and item types other than theme or icon
	 * use the wallpaper URI; is_like "0", is_download "1", item_type "icon" gives dl_icon. A
	 * missing is_like key throws on equals, the outer catch absorbs it, and nothing opens.
	 */
	public void openLikeOrDownloadPage(HashMap<String, String> params) {
		try {
			String url = "";
			String itemType = params.get("item_type");
			if (params.get("is_like").equals("1")) {
				if (itemType.equals("theme")) {
					url = "cocoppa://cocoppa/like_hs";
				} else if (itemType.equals("icon")) {
					url = "cocoppa://cocoppa/like_icon";
				} else {
					url = "cocoppa://cocoppa/like_wp";
				}
			} else if (params.get("is_download").equals("1")) {
				if (itemType.equals("theme")) {
					url = "cocoppa://cocoppa/dl_hs";
				} else if (itemType.equals("icon")) {
					url = "cocoppa://cocoppa/dl_icon";
				} else {
					url = "cocoppa://cocoppa/dl_wp";
				}
			}

			// Without agreement a LinkDialog receives the target URI; with it, an unresolvable URI
			// falls back to the mypage URI.
			if (ThemerPrefs.isCocoppaMypageAgreed()) {
				try {
					Intent likeIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(likeIntent);
				} catch (Exception e) {
					Intent mypageIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("cocoppa://cocoppa/to_mypage"));
					startActivity(mypageIntent);
				}

			} else {
				LinkDialog dialog = new LinkDialog();
				Bundle args = new Bundle();
				args.putString("key_uri", url);
				dialog.setArguments(args);
				dialog.show(getFragmentManager(), "dialog");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Opens the CocoPPa log-in screen. */
	public void requestLogin() {
		startActivity(new Intent(this, jp.obtenor.app.cocoppa.entry.LoginActivity.class));
	}

	/**
	 * getPurchases is an IPC call, so it runs on a worker thread and posts the response back
	 * through a handler created on the calling thread, which must therefore have a looper. The
	 * premium flag is only ever set to true here, never cleared.
	 */
	public void checkPremiumPurchase() {
		final Handler mainHandler = new Handler();
		final Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					final Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							int response = ownedItems.getInt("RESPONSE_CODE");
							if (response == BaseStoreActivity.BILLING_RESPONSE_OK) {
								try {
									ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
									if (ownedSkus.contains("premium_user")) {
										// item already purchased
										ThemerPrefs.setPremium(true);
									}
								} catch (Exception e) {
								}
							}
						}

					});
				} catch (Exception e) {

				}
			}

		});

		// Without a service, the query starts only after a successful connect; unsupported billing
		// never calls onConnected, so no query runs. A second onConnected would restart the same
		// thread, and start then throws IllegalThreadStateException, which the catch absorbs.
		if (billingService == null) {
			bindBillingService(new StoreActionListener() {

				@Override
				public void onDisconnected() {
				}

				@Override
				public void onConnected() {
					try {

						thread.start();
					} catch (Exception e) {
					}
				}
			});
		} else {
			try {
				thread.start();
			} catch (Exception e) {
			}
		}
	}

}
