/*
 * Lets the user review and relink the icons of a cached theme or icon pack, then applies the
 * result. onCreate reads the theme id and mode from the launching intent. loadShortcuts then reads
 * the cached theme config on a background thread, sorts each icon into one of three groups, and
 * hands the combined list to an ItemAdapter on the main thread. Tapping an item opens
 * IconLinkActivity with the item's list position. onActivityResult sends the returned intent to
 * updateShortcut or replaceShortcut, which edit that entry in place. saveShortcuts turns the list
 * back into AppIcon entries and applies them as an icon pack or as a rewritten theme config.
 */
package jp.obtenor.app.cocoppa.home.themestore;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.ShortcutInfo2;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.backup.BackupManager;
import jp.obtenor.app.cocoppa.home.backup.BackupRestoreService;
import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta;
import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.menu.iconmenu.IconLinkActivity;
import jp.obtenor.app.cocoppa.home.notification.NotificationUtil;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

public class MultiShortcutSetupActivity extends BaseStoreActivity implements View.OnClickListener {

	private GridView gridView;
	private ItemAdapter shortcutAdapter;
	private Button toggleButton, confirmButton;

	/**
	 * -1 means no id was passed; onCreate closes the screen in that case.
	 */
	private long themeId = -1;
	private List<ShortcutInfo2> shortcuts;
	private ProgressDialog loadingDialog;

	/**
	 * False while the buttons are disabled, that is during loading and saving. Grid clicks are
	 * ignored then, and replaceShortcut waits a second before editing.
	 */
	private boolean interactive = true;
	private ThemeConfigMeta themeConfig;
	/**
	 * Chooses the branch of saveShortcuts: true rewrites and applies the whole theme config, false
	 * applies only the icon list as an icon pack.
	 */
	private boolean applyTheme = false;
	/**
	 * The app-drawer entry, which loadShortcuts keeps out of the grid; saveShortcuts appends it
	 * back only when a full theme is applied.
	 */
	private ThemeConfigMeta.AppIcon appDrawerIcon;

	/**
	 * Icon-pack mode: the apply flag is false and no JSON extra is set.
	 */
	public static Intent createIntent(Context context, long themeId) {
		Intent intent = new Intent(context, MultiShortcutSetupActivity.class);
		intent.putExtra("key_theme_id", themeId);
		intent.putExtra("key_apply_theme_flg", false);
		return intent;
	}

	/**
	 * Full-theme mode. The json extra is read back only by saveShortcuts, which stores it as the
	 * showoff theme on every third counted download.
	 */
	public static Intent createApplyThemeIntent(Context context, long themeId, String json) {
		Intent intent = new Intent(context, MultiShortcutSetupActivity.class);
		intent.putExtra("key_theme_id", themeId);
		intent.putExtra("key_apply_theme_flg", true);
		intent.putExtra("key_json", json);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setLogo(R.drawable.icon_color);
		setContentView(R.layout.shortcut_setup);
		this.confirmButton = (Button) findViewById(R.id.apply);
		this.confirmButton.setOnClickListener(this);
		this.toggleButton = (Button) findViewById(R.id.toggle_remove);
		this.toggleButton.setOnClickListener(this);
		// Both buttons stay disabled until the loader has built the adapter, so toggle and save
		// never see a missing adapter or a half-filled list.
		setButtonsEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater li = LayoutInflater.from(this);
		View customNav = li.inflate(R.layout.action_bar_title_layout, null);
		((TextView) customNav.findViewById(android.support.v4.R.id.title)).setText(getString(R.string.shortcut_setting));
		actionBar.setCustomView(customNav);

		Intent intent = getIntent();
		if (intent != null) {
			this.themeId = intent.getLongExtra("key_theme_id", -1);
			this.applyTheme = intent.getBooleanExtra("key_apply_theme_flg", false);
		}

		// Without a theme id there is no cache folder to read, so the screen is closed.
		if (this.themeId == -1) {
			finish();
		}
		this.gridView = (GridView) findViewById(R.id.gridview);
		this.shortcuts = new ArrayList<ShortcutInfo2>();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The progress dialog swaps its default content for this centered layout; the window flags
		// make it neither focusable nor touchable.
		final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_progress, null);
		layout.setGravity(Gravity.CENTER);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.format = android.graphics.PixelFormat.TRANSLUCENT;
		params.gravity = Gravity.CENTER;
		this.loadingDialog = new ProgressDialog(this) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(layout, params);
			}
		};

		loadShortcuts(this.themeId);
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu is emptied, so only the action bar's up button acts.
		menu.clear();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// Up closes the screen without saving anything.
		case android.R.id.home:
			this.finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		if (v == this.toggleButton) {
			toggleSelection();
		} else if (v == this.confirmButton) {
			saveShortcuts();
		}

	}

	private void loadShortcuts(final long themeId) {
		this.loadingDialog.show();
		// Created on the main thread, so the Runnables the worker posts through it run on the UI
		// thread, where views may be touched.
		final Handler handler = new Handler();
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// The shared list is cleared first because the worker refills it from scratch.
				shortcuts.clear();
				themeConfig = BackupRestoreService.readThemeConfig(StoragePaths.getThemeCacheDir() + "/" + String.valueOf(MultiShortcutSetupActivity.this.themeId));
				// When the config cannot be read, the dialog is dismissed and the screen closed on
				// the UI thread, and no adapter is built.
				if (themeConfig == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							finish();
						}
					});
				} else {
					// Three groups: shortcuts holds unlinked icons and custom actions without an
					// intent, links holds resolved links and built-in actions, and alliances holds
					// custom actions that have an intent. They are concatenated in that order, and
					// a position in the result is the request position used by the result
					// handlers.
					List<ShortcutInfo2> links = new ArrayList<ShortcutInfo2>();
					List<ShortcutInfo2> alliances = new ArrayList<ShortcutInfo2>();
					synchronized(themeConfig.icons){
					for (ThemeConfigMeta.AppIcon part : themeConfig.icons) {
						DebugLog.debug("[MultiShotcutSetup]","componentname : "+ part.componentName);
						// The drawer entry is kept aside and gets no grid item.
						if (part.componentName.equals("ccpl_action_appdrawer")) {
							appDrawerIcon = part;
							continue;
						}

						String iconAssetName = part.iconAssetName;

						String refId = themeId + "";
						Bitmap bp = null;
						// For theme 42 this is the cache dir plus "/42/assets/icons/" plus the
						// asset name.
						String fullIconPath = StoragePaths.getThemeCacheDir() + "/" + refId + "/assets/icons/" + iconAssetName;
						File iconFile = new File(fullIconPath);
						ShortcutInfo2 shortcut = new ShortcutInfo2();
						try {
							bp = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
							shortcut.setIcon(bp);
						} catch (OutOfMemoryError e) {
							System.gc();
							continue;
						}

						shortcut.appIcon = part;

						Intent intent = null;
						// A link saved earlier is stored under the icon's component name as an
						// intent URI. An empty value or a malformed URI leaves intent null.
						String intentString = ThemerPrefs.getStringValue(shortcut.appIcon.componentName);
						DebugLog.debug("[MultiShotcutSetup]","intentString: " + intentString);

						if (!TextUtils.isEmpty(intentString)) {
							try {
								intent = Intent.parseUri(intentString, 0);
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}

						// Custom actions: "app" launches the named component if its package is
						// installed, else a bare ACTION_MAIN; any exception there is swallowed and
						// leaves intent null. "web" opens actionValue and is marked deletable.
						// Entries with an intent become editable and go to alliances, the rest to
						// shortcuts.
						if (part.hasCustomAction()) {
							if (part.actionType.equals("app")) {
								try {
									ComponentName concreteActivity = ComponentName.unflattenFromString(part.actionValue);
									if (IntentUtil.isPackageInstalled(MultiShortcutSetupActivity.this, concreteActivity.getPackageName())) {
										shortcut.intent = IntentUtil.buildLaunchIntent(getPackageManager().getActivityInfo(concreteActivity, 0));
									} else {
										shortcut.intent = new Intent(Intent.ACTION_MAIN);
									}
									shortcut.setCustomIcon(BitmapFactory.decodeResource(MultiShortcutSetupActivity.this.getResources(), R.drawable.home_icon_default));
								} catch (Exception e) {
								}
							} else if (part.actionType.equals("web")) {
								shortcut.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(part.actionValue));
								// The AppIcon itself is changed in place, so the URI and title
								// travel with it into the saved config.
								part.intentUri = shortcut.intent.toUri(0);
								part.title = part.label;
								shortcut.appIcon = part;
								shortcut.isDeletable = true;
								shortcut.setCustomIcon(BitmapFactory.decodeResource(MultiShortcutSetupActivity.this.getResources(), R.drawable.ic_browser));
							}

							if (shortcut.intent != null) {
								shortcut.isEditable = true;
								shortcut.title = part.label;
								alliances.add(shortcut);
							} else {
								shortcuts.add(shortcut);
							}

						} else if (intent == null || part.componentName.equals("ccpl_action_cocoppahomeplus") || part.componentName.equals("ccpl_action_cocoppa")) {
							if (part.componentName.equals("ccpl_action_cocoppahomeplus")) {
								Intent cocoppahomeplusIntent = new Intent();
								// Appending the current time makes the action string differ from
								// call to call.
								cocoppahomeplusIntent.setAction("jp.obtenor.app.cocoppa.home.ACTION_THEMER_ACTION" + System.currentTimeMillis());
								cocoppahomeplusIntent.setComponent(new ComponentName("jp.obtenor.app.cocoppa",
										"jp.obtenor.app.cocoppa.home.Launcher"));
								cocoppahomeplusIntent.putExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION", "jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_LONG_PRESS_MENU");
								shortcut.title = getString(R.string.cocoppas_menu_cocoppahomeplus);
								shortcut.intent = cocoppahomeplusIntent;
								shortcut.appIcon = part;
								shortcut.setCustomIcon(BitmapFactory.decodeResource(MultiShortcutSetupActivity.this.getResources(), R.drawable.ic_cocoppahomeplus));
								links.add(shortcut);
							} else if (part.componentName.equals("ccpl_action_cocoppa")) {
								Intent cocoppaIntent = new Intent(MultiShortcutSetupActivity.this, MainTopActivity.class);
								shortcut.title = getString(jp.obtenor.app.ccpldataprovider.R.string.app_name_cocoppa);
								shortcut.intent = cocoppaIntent;
								shortcut.appIcon = part;
								shortcut.setCustomIcon(BitmapFactory.decodeResource(MultiShortcutSetupActivity.this.getResources(), R.drawable.ccpl_app_cocoppa));
								links.add(shortcut);

							} else {
								shortcuts.add(shortcut);
							}

						} else {
							// The icon has a saved link: title and icon come from the resolved
							// activity. If resolving fails, the title falls back to "" and the
							// icon to null through the catch blocks.
							ComponentName cp = intent.getComponent();
							ResolveInfo resolveInfo = IntentUtil.resolveComponentActivity(MultiShortcutSetupActivity.this, cp.getPackageName(), cp.getClassName());
							shortcut.setIntent(intent);
							try {
								shortcut.title = resolveInfo.loadLabel(getPackageManager());
							} catch (Exception e) {
								e.printStackTrace();
								shortcut.title = "";
							}

							try {
								shortcut.setCustomIcon(IntentUtil.drawableToBitmap(resolveInfo.loadIcon(getPackageManager())));
							} catch (ClassCastException e) {
								// When drawableToBitmap throws ClassCastException, the drawable is
								// drawn onto a fresh 114 by 114 ARGB bitmap instead.
								Bitmap b = Bitmap.createBitmap(114, 114, Bitmap.Config.ARGB_8888);
								Canvas c = new Canvas(b);
								resolveInfo.loadIcon(getPackageManager()).draw(c);
								shortcut.setCustomIcon(b);
							} catch (Exception e) {
								shortcut.setCustomIcon((Bitmap) null);
							}
							links.add(shortcut);
						}
					}
				}
				shortcuts.addAll(links);
				shortcuts.addAll(alliances);
				handler.post(new Runnable() {

					@Override
					public void run() {
						shortcutAdapter = new ItemAdapter(MultiShortcutSetupActivity.this, getLayoutInflater(), shortcuts, new ItemAdapter.OnItemActionListener() {

							@Override
							public void onItemClick(int position, ShortcutInfo2 item) {
								// Clicks open the link picker only outside selection mode, for
								// visible items, while interactive, and not for editable custom
								// actions. Request code 100 and the position extra let
								// onActivityResult find the entry again.
								if (!shortcutAdapter.isSelectionMode() && item != null && !item.isHidden && interactive && !item.isEditable) {
									String key = item.getIntentKey();
									String className = (item.getIntent() == null ? null : (item.getIntent().getComponent() == null ? null : item.getIntent().getComponent().getClassName()));
									Intent intent = IconLinkActivity.createThemeIntent(MultiShortcutSetupActivity.this, key, className, item.appIcon, MultiShortcutSetupActivity.this.themeId, position);
									startActivityForResult(intent, 100);
								}
							}
						});

						gridView.setAdapter(shortcutAdapter);
						if (loadingDialog != null && loadingDialog.isShowing()) {
							try {
								loadingDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						setButtonsEnabled(true);
					}
				});
				}
			}
		});
		t.start();
	}

	private void toggleSelection() {
		// Read once before the loop; every hide animation's end sets the mode to the opposite of
		// this value, so repeated ends all set the same value. The button then reads "select"
		// while selection mode is being turned off.
		final boolean selected = ((ItemAdapter) gridView.getAdapter()).isSelectionMode();
		toggleButton.setText(selected ? getString(R.string.select) : getString(R.string.editable));
		for (int i = 0; i < gridView.getAdapter().getCount(); i++) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_clockwise);
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			final int position = i;
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					((ItemAdapter) gridView.getAdapter()).setSelectionMode(!selected);
					((ItemAdapter) gridView.getAdapter()).notifyDataSetChanged();
					Animation showAnimation = AnimationUtils.loadAnimation(MultiShortcutSetupActivity.this, R.anim.show_clockwise);
					showAnimation.setFillEnabled(true);
					// getChildAt counts visible children, so only on-screen items animate;
					// failures for other positions are caught and printed at the start call.
					gridView.getChildAt(position).startAnimation(showAnimation);
				}
			});
			try {
				gridView.getChildAt(i).startAnimation(animation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("ValidFragment")
	private void saveShortcuts() {
		setButtonsEnabled(false);
		ArrayList<ThemeConfigMeta.AppIcon> iconList = new ArrayList<ThemeConfigMeta.AppIcon>();
		ArrayList<ThemeConfigMeta.AppIcon> deletableList = new ArrayList<ThemeConfigMeta.AppIcon>();
		ArrayList<ThemeConfigMeta.AppIcon> failures = new ArrayList<ThemeConfigMeta.AppIcon>();
		for (int i = 0; i < shortcuts.size(); i++) {
			if (!shortcuts.get(i).isHidden) {
				ThemeConfigMeta.AppIcon shortcut = shortcuts.get(i).appIcon;
				// The action value is saved as the link under the icon's component name, matching
				// what loadShortcuts reads back.
				if (shortcuts.get(i).isEditable && shortcut.actionType.equals("app")) {
					ThemerPrefs.setStringValue(shortcut.componentName, shortcut.actionValue);
					iconList.add(shortcut);
				} else if (shortcuts.get(i).isDeletable) {
					// Deletable items, such as web actions or replaced shortcuts, copy their
					// intent URI and title into the AppIcon.
					shortcut.intentUri = shortcuts.get(i).getIntent().toUri(0);
					shortcut.title = shortcuts.get(i).getTitle().toString();
					deletableList.add(shortcut);
					if (shortcut.componentName.startsWith("ccpl_action_alliance_web")) {
						ThemerPrefs.setStringValue(shortcut.componentName, shortcut.actionValue);
					}

				} else if (shortcuts.get(i).getIntent() == null) {
					failures.add(shortcut);
				} else {
					// A linked icon saves its intent and takes the target's short flattened name,
					// for example "com.example/.Main", as its componentName. The first built-in
					// key from loadShortcuts keeps its own key.
					if (!shortcut.componentName.equals("ccpl_action_cocoppahomeplus")) {
						ThemerPrefs.saveAction(shortcut.componentName, shortcuts.get(i).getIntent());
						shortcut.componentName = shortcuts.get(i).getIntent().getComponent().flattenToShortString();
					}
					iconList.add(shortcut);
				}
			}
		}

		// Reached only when every item is hidden: a warning is shown, the buttons come back, and
		// nothing is applied.
		if (iconList.size() == 0 && deletableList.size() == 0 && failures.size() == 0) {
			setButtonsEnabled(true);
			try {
				ConfirmDialog2.newInstance(getString(R.string.preinstalled_ok_warning), getString(R.string.close), false, new ConfirmDialog2.ConfirmDialogListener() {

					@Override
					public void onRightClick() {
					}

					@Override
					public void onLeftClick() {

					}

					@Override
					public void onCenterClick() {
					}
				}).show(getFragmentManager(), "dialog");

			} catch (Exception e) {
			}
		} else {
			if (!applyTheme) {

				// Icon-pack order: linked entries, then deletable ones, then failures.
				if (deletableList != null && deletableList.size() > 0)
					iconList.addAll(deletableList);
				if (failures != null && failures.size() > 0)
					iconList.addAll(failures);
				BackupManager.applyIconPack(this, String.valueOf(themeId), iconList);

			} else {
				try {
					MyApplication.getInstance().setSharedFlag(true);
					// The config read by loadShortcuts is rewritten in place: linked, failures,
					// deletable, then the drawer entry. On any exception the buttons return and
					// the method stops before tracking and prefs.
					themeConfig.icons.clear();
					themeConfig.icons.addAll(iconList);
					if (failures != null && failures.size() > 0)
						themeConfig.icons.addAll(failures);
					if (deletableList != null && !deletableList.isEmpty())
						themeConfig.icons.addAll(deletableList);
					if (appDrawerIcon != null)
						themeConfig.icons.add(appDrawerIcon);
					BackupManager.applyTheme(this, String.valueOf(themeId), themeConfig);
				} catch (Exception e) {
					DebugLog.error("CCPL", "", e);
					setButtonsEnabled(true);
					return;
				}
			}
			((MyApplication) this.getApplication()).setSharedFlag(true);
			AnalyticsTracker.sendEvent(this, "Shortcut setup", "End w/shortcut");
			if (applyTheme) {
				AnalyticsTracker.sendEventWithLabel(this, "設置完了", "ストア経由テーマ", String.valueOf(themeId));
				ThemerPrefs.setCurrentTheme(String.valueOf(themeId));	
				// Written in multi-process mode; this turns off multi-mode wallpaper and turns on
				// wallpaper scrolling for the new theme.
				SharedPreferences.Editor editor = getSharedPreferences("jp.obtenor.app.cocoppa.home_launcher_settings_preferences", android.content.Context.MODE_MULTI_PROCESS).edit();
				editor.putBoolean("jp.obtenor.app.cocoppa.home.wallpaper_multi_mode",false);
				editor.putBoolean("jp.obtenor.app.cocoppa.home.wallpaper_scrolling", true);
				editor.commit();

				if (ThemerPrefs.shouldShowReviewPopup()) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.SECOND, 5);
					// A review alarm is set for five seconds from now, with id 4.
					NotificationUtil.scheduleAlarm(this, cal, 4, "review_order");
				}
				if (ThemerPrefs.isReview()) {
					ThemerPrefs.incrementThemeDlCount();
					if (ThemerPrefs.getThemeDlCount() % 3 == 0) {
						// 3回に1回だけ設定する
						ThemerPrefs.setShowoffTheme(getIntent().getStringExtra("key_json"));
					}

				}
				// Full-theme mode ends with the "kill" broadcast, while icon-pack mode shows the
				// success dialog instead.
				sendBroadcast(new Intent("kill"));
			} else {
				BaseDialogFragment dialog = new ReplaceSuccessDialog();
				dialog.show(getFragmentManager(), "dialog");
				AnalyticsTracker.sendEventWithLabel(this, "設置完了", "ストア経由アイコンパック", String.valueOf(themeId));
			}

		}
	}



	/**
	 * Tells that the icon pack is set. A named class, so that the system can make it again when the
	 * screen turns; it reaches the screen through getActivity().
	 */
	public static class ReplaceSuccessDialog extends BaseDialogFragment {
		@SuppressLint("NewApi")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Several areas of the shared layout are hidden, leaving the title and two buttons.
			// btn1 sends the "kill" broadcast; btn2 only closes this screen.
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			dialog.setContentView(R.layout.dialog_cocoppa);
			dialog.findViewById(R.id.mgsArea).setVisibility(View.GONE);
			dialog.findViewById(R.id.icon).setVisibility(View.GONE);
			dialog.findViewById(R.id.category).setVisibility(View.GONE);
			TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
			title.setText(getString(R.string.theme_replace_success_message));
			dialog.findViewById(R.id.upArea).setVisibility(View.GONE);
			dialog.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					getActivity().sendBroadcast(new Intent("kill"));
				}
			});
			dialog.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					getActivity().finish();
				}
			});
			return dialog;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Same review alarm as saveShortcuts, set three seconds ahead.
			if (ThemerPrefs.shouldShowReviewPopup()) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.SECOND, 3);
				// The dialog's context: when the screen turns, this runs after the fragment has left it.
				NotificationUtil.scheduleAlarm(((Dialog) dialog).getContext(), cal, 4, "review_order");
			}
			super.onDismiss(dialog);
		}

	}

	/**
	 * requestCode is the list position returned by IconLinkActivity. Clearing isDeletable sends
	 * this entry down the linked path in saveShortcuts, which saves the intent. If the icon cannot
	 * be loaded, the old icon stays.
	 */
	public void updateShortcut(Intent intent, String title, int requestCode) {
		shortcuts.get(requestCode).setIntent(intent);
		shortcuts.get(requestCode).title = title;
		shortcuts.get(requestCode).isDeletable = false;

		try {
			ComponentName cp = intent.getComponent();
			Bitmap iconBp = IntentUtil.loadComponentIcon(this, cp.getPackageName(), cp.getClassName());
			shortcuts.get(requestCode).setCustomIcon(iconBp);

		} catch (Exception e) {
			e.printStackTrace();
		}

		shortcutAdapter.notifyDataSetChanged();
	}

	/** ショートカットを置き換える */
	public void replaceShortcut(final Intent intent, final String title, final Bitmap icon, final int requestCode) {
		// While not interactive, this blocks the calling thread for one second before editing.
		if (!interactive) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
		}
		try {
			// The icon asset name rides on the stored intent. Marking the entry deletable makes
			// saveShortcuts copy its intent URI and title into the AppIcon. Any failure is logged
			// and leaves the entry partly edited.
			intent.putExtra("key_shortcut_icon_asset", shortcuts.get(requestCode).appIcon.iconAssetName);
			shortcuts.get(requestCode).setIntent(intent);
			shortcuts.get(requestCode).title = title;
			shortcuts.get(requestCode).intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			try {
				ComponentName cp = intent.getComponent();
				Bitmap iconBp = IntentUtil.loadComponentIcon(this, cp.getPackageName(), cp.getClassName());
				shortcuts.get(requestCode).setCustomIcon(iconBp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			shortcuts.get(requestCode).isDeletable = true;
			shortcutAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			DebugLog.error("", "", e);
		}

	}

	/**
	 * One switch for click handling and both buttons, used around loading and saving.
	 */
	public void setButtonsEnabled(boolean enabled) {
		MultiShortcutSetupActivity.this.interactive = enabled;
		MultiShortcutSetupActivity.this.confirmButton.setEnabled(enabled);
		MultiShortcutSetupActivity.this.toggleButton.setEnabled(enabled);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// key_is_app defaults to true, so only an explicit false takes the replace path. The flag
		// is removed before the intent is stored on the entry.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// IconLinkActivityからの戻り
			String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
			int position = data.getIntExtra("extra_shortcut_position", -1);
			if (data.getBooleanExtra("key_is_app", true)) {
				data.removeExtra("key_is_app");
				updateShortcut(data, name, position);
			} else {
				data.removeExtra("key_is_app");
				replaceShortcut(data, name, null, position);
			}
		}
	}
}
