/*
 * A full-screen dialog fragment that lets the user pick a new icon for one home-screen item, which
 * the hosting activity loads by id. It offers several sources: the item's current app icon, the
 * current theme's icon for the item's action key, a built-in default image, a camera or gallery
 * photo passed through a crop screen, and store icons that StoreApi fetches and a ViewPager of
 * grids shows twelve per page. Every choice ends in selectedBitmap; refreshPreview shows it and
 * enables the apply button, which hands it to the activity's saveImageToItem. The shared params
 * map is the query for each fetch, and a sort or search change clears materialPages, rebuilds the
 * adapter and fetches again. onCreateDialog must run before onActivityCreated, which builds the
 * views and starts the first load.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.ItemInfo;
import jp.obtenor.app.cocoppa.home.R;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta;
import jp.obtenor.app.cocoppa.home.themestore.BaseStoreActivity;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.AllianceApp;
import jp.obtenor.app.cocoppa.home.themestore.api.ApiCallback;
import jp.obtenor.app.cocoppa.home.themestore.api.StoreApi;
import jp.obtenor.app.cocoppa.home.themestore.model.Material;
import jp.obtenor.app.cocoppa.home.themestore.model.MaterialList;
import jp.obtenor.app.cocoppa.home.themestore.search.CocoPPaListActivity;
import jp.obtenor.app.cocoppa.home.themestore.search.SearchDialog;
import jp.obtenor.app.cocoppa.home.themestore.search.SortDialog;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.widget.HeaderFooterGridView;

/**
 * Its state lives in fields shared by the click listeners, the fetch callbacks and the inner pager
 * adapter, so each source of a choice writes selectedBitmap and then relies on refreshPreview to
 * sync the preview, check marks and apply button.
 */
public class IconPickerDialog extends DialogFragment {

	private ClickableImageView previewView;
	private Button applyButton;
	private ProgressBar progressBar;
	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;

	/**
	 * Query sent with every icon fetch: item_type, sort and app_action always, plus app_id,
	 * app_name and alliance_name when setupViews or loadMaterials find them; a search replaces the
	 * whole map.
	 */
	private HashMap<String, String> params;
	private LayoutInflater inflater;
	/**
	 * The host is cast to ParentAppDialogActivity in onCreateDialog, so any other host fails there
	 * with a ClassCastException.
	 */
	private ParentAppDialogActivity activity;
	private PackageManager packageManager;
	private ItemInfo themeInfo;
	private Dialog dialog;
	/**
	 * Kept so the inner image-source dialog's buttons start activities for result on this
	 * fragment, making the results arrive in this class's onActivityResult.
	 */
	private DialogFragment self;
	private List<Material> materials;
	/**
	 * Pages of up to twelve materials; the pager adapter holds this same list object, so clear()
	 * and add() here are what the pager shows after notifyDataSetChanged.
	 */
	private List<List<Material>> materialPages;
	private IconPagerAdapter pagerAdapter;
	/**
	 * An empty value means no app is known for the item, which hides the app thumbnail.
	 */
	private String packageName = "";
	private String category = "trend";
	private int nextPage = 1;
	/**
	 * Blocks a second fetch while one is in flight; set before the request and reset in each
	 * callback branch that runs while the fragment is attached.
	 */
	private boolean loading = false;
	/**
	 * MediaStore row created for a camera capture; onDismiss and onActivityResult try to remove
	 * it.
	 */
	protected Uri photoUri;
	private Bitmap selectedBitmap;
	private Bundle savedState;
	/**
	 * Action key found in setupViews; sent as app_action and matched against AllianceApp.actionKey
	 * in loadMaterials.
	 */
	private String actionName = "";
	private boolean drawerMode = false;

	public interface OnMaterialClickListener {
		public void onMaterialClick(Material data, int position);
	}

	/**
	 * tabId is the item id later passed to loadItem; drawerMode makes setupViews skip the intent
	 * and use the app-drawer action key.
	 */
	public static IconPickerDialog newInstance(int tabId, boolean drawerMode) {
		Bundle args = new Bundle();
		args.putInt("id", tabId);
		args.putBoolean("key_drawer", drawerMode);
		IconPickerDialog d = new IconPickerDialog();
		d.setArguments(args);
		return d;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		savedState = savedInstanceState;
		packageManager = getActivity().getPackageManager();
		activity = (ParentAppDialogActivity) getActivity();
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		dialog = new Dialog(getActivity());
		// requestFeature has to come before content is set, and setContentView only happens later
		// in onActivityCreated.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		self = this;
		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_iconpicker);

		params = new HashMap<String, String>();
		params.put("item_type", "icon");
		// The icons come in the order that Sort shows as chosen.
		params.put("sort", category);

		// Loaded before setupViews, which reads the item's iconData and intentUri.
		themeInfo = ((ParentAppDialogActivity) getActivity()).loadItem(getArguments().getInt("id"), getActivity());
		drawerMode = getArguments().getBoolean("key_drawer", false);

		setupViews(dialog);
		// Put after setupViews because that is where actionName is worked out.
		params.put("app_action", actionName);
		// A fully transparent window background, so only the layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Dialog takes 90% of the screen width, e.g. 1080 px wide gives 972 px.
		lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);

		dialog.getWindow().setAttributes(lp);
		loadMaterials();

	}

	private void setupViews(final Dialog root) {
		previewView = (ClickableImageView) root
				.findViewById(R.id.icon_preview);
		previewView.setOnTouchListener(null);
		// Decodes the item's stored icon into the mask view; any failure, such as missing
		// iconData, is swallowed and leaves the mask empty.
		try {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap icon = BitmapFactory.decodeByteArray(themeInfo.iconData, 0,
				themeInfo.iconData.length, options);
		ClickableImageView mask = (ClickableImageView) root
				.findViewById(R.id.icon_mask);
			mask.setImageBitmap(icon);
			mask.setOnTouchListener(null);
		}
		catch(Exception e) {

		}
		final ClickableImageView appView = (ClickableImageView) root
				.findViewById(R.id.current_icon);

		Drawable appIcon = null;
		try {
			// In drawer mode this block is skipped, appIcon stays null and the app thumbnail is
			// hidden below.
			if (!drawerMode) {

			Intent intent = Intent.parseUri(themeInfo.intentUri, 0);
			DebugLog.AppLog.debug("intent", themeInfo.intentUri);
			packageName = ItemInfo.getPackageName(Intent.parseUri(
					themeInfo.intentUri, 0));
			// An intent from this launcher's own package that carries a ccpl_action counts as no
			// app, so the app thumbnail is hidden for it.
			if (packageName.equals("jp.obtenor.app.cocoppa")
					&& themeInfo.intentUri.contains("ccpl_action")) {
				packageName = "";
			}
			DebugLog.AppLog.debug("intent", packageName);
			DebugLog.AppLog.debug("intent", intent.getAction());
			// An intent without a component throws here and lands in the catch, which hides the
			// app thumbnail.
			DebugLog.AppLog.debug("intent", intent.getComponent().toString());
			// For an alliance shortcut the package name becomes the app-open name from the extras,
			// and the icon comes from the component that ThemerPrefs stores under that name.
			if (themeInfo.intentUri
					.contains("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ALLIANCE_NAME")) {
				// a failed alliance icon lookup leaves the app icon empty
				try {
					String action = intent
							.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");
					packageName = action;

					params.put(
							"alliance_name",
							intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ALLIANCE_NAME"));
					ComponentName cn = ComponentName.unflattenFromString(ThemerPrefs
							.getStringPref(action));
					appIcon = packageManager.getActivityIcon(cn);
				} catch (Exception e) {
				}
			} else {

				appIcon = packageManager.getActivityIcon(intent
						.getComponent());

			}

			appView.setImageDrawable(appIcon);
			// componentTable rows hold a package at index 1; a match writes app_id and app_name.
			// break ends only the inner loop, so a later app with the same package overwrites
			// these params.
			for (AllianceApp app : AllianceApp.values()) {
				for (int j = 0; j < app.componentTable.length; j++) {
					if (app.componentTable[j][1].equals(packageName)) {
						params.put("app_id",
								String.valueOf(app.appId));
						params.put("app_name",
								app.getDisplayName(getResources()));
						break;
					}
				}
			}
			
		}
		} catch (Exception e) {
			root.findViewById(R.id.thumb_app_container).setVisibility(
					View.GONE);
			DebugLog.AppLog.debug("error", e.toString());
		}
		// Also covers the case where no exception occurred but no icon or package was found.
		if (appIcon == null || TextUtils.isEmpty(packageName)) {
			root.findViewById(R.id.thumb_app_container).setVisibility(
					View.GONE);
		}

		final ClickableImageView allianceLogoView = (ClickableImageView) root
				.findViewById(R.id.current_alliance);

		// Second thumbnail: the current theme's icon for this item's action key, worked out
		// through a chain of fallbacks.
		Drawable allianceIcon = null;
		try {
			String action = "";
			if (drawerMode) {
				action = "ccpl_action_appdrawer";
			}
			else {
			Intent intent = Intent.parseUri(themeInfo.intentUri, 0);
			DebugLog.AppLog.debug("intent", themeInfo.intentUri);
			// Launcher action intents: an app-open action uses its name extra as the key, and a
			// long-press menu action maps to the plus key. A missing EXTRA_THEMER_ACTION throws
			// and hides this thumbnail.
			if (!TextUtils.isEmpty(intent.getAction())
					&& (intent
							.getAction()
							.startsWith(
									"jp.obtenor.app.cocoppa.home.ACTION_THEMER_ACTION")
							|| "jp.obtenor.app.cocoppa.home.ACTION_THEMER_ACTION"
									.equals(intent.getAction()))) {
				String themerAction = intent
						.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION");
				DebugLog.AppLog.debug("intent", themerAction);
				if (themerAction
						.equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN")) {
					String actionName = intent
							.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");
					action = actionName;
				} else if (themerAction
						.equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_LONG_PRESS_MENU")) {
					action = "ccpl_action_cocoppahomeplus";
				}
			}
			// Fallback to the action keys ThemerPrefs has for this component; one is used only
			// when exactly one is found.
			if (TextUtils.isEmpty(action)) {
				ArrayList<String> foundActions = ThemerPrefs
						.getActionKeysFor(intent.getComponent());
				if (foundActions.size() == 1) {
					action = foundActions.get(0);
				}
			}
			// This launcher's own package maps to its generic key unless the plus key was already
			// chosen.
			if (packageName.equals("jp.obtenor.app.cocoppa")
					&& !"ccpl_action_cocoppahomeplus".equals(action))
				action = "ccpl_action_cocoppa";

			// Last fallback: the action key registered for the package name.
			if (TextUtils.isEmpty(action) && !TextUtils.isEmpty(packageName))
				action = IntentUtil.getActionKeyForPackage(packageName);
			}

			// Every alliance key becomes ccpl_action_generic1 for the store query, while the
			// original action is still used below to find the theme icon.
			if (!TextUtils.isEmpty(action)) {
				if (action.startsWith("ccpl_action_alliance")) {
					actionName = "ccpl_action_generic1";
				} else {
					actionName = action;
				}

				// The theme's files sit under <theme cache dir>/<current theme id>, with
				// config.json at the top and icon images in assets/icons.
				String id = ThemerPrefs.getCurrentTheme();
				String thumbFile = StoragePaths.getThemeCacheDir() + "/" + id;

				String configFile = thumbFile + "/config.json";
				File cfgFile = new File(configFile);
				// A missing config file throws here, and the catch hides this thumbnail.
				FileReader fReader = new FileReader(cfgFile);
				ThemeConfigMeta themeConfigMeta;
				// The finally closes the reader even when Gson fails to parse the file.
				try {
					Gson gson = new Gson();
					themeConfigMeta = gson.fromJson(fReader,
							ThemeConfigMeta.class);
				} finally {
					fReader.close();
				}
				
				String iconFile = null;
				// No break, so the last entry whose key matches wins; with no match iconFile stays
				// null, the path ends in "null", the file check fails and the thumbnail is hidden.
				for (int i = 0; i < themeConfigMeta.icons.size(); i++) {
					if (themeConfigMeta.icons.get(i).key.equals(action)) {
						iconFile = themeConfigMeta.icons.get(i).fileName;
					}
				}
				thumbFile = thumbFile + "/assets/icons/" + iconFile;
				DebugLog.AppLog.debug("intent", thumbFile);
				File f = new File(thumbFile);
				if (f.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(f
							.getAbsolutePath());
					allianceIcon = new BitmapDrawable(getResources(),
							bitmap);

					allianceLogoView.setImageDrawable(allianceIcon);
				}
			}

		} catch (Exception e) {
			root.findViewById(R.id.thumb_alliance_container).setVisibility(
					View.GONE);
			DebugLog.AppLog.debug("errorr", e.toString());
		}
		if (allianceIcon == null) {
			root.findViewById(R.id.thumb_alliance_container).setVisibility(
					View.GONE);
		}
		// Each thumbnail click sets selectedBitmap, then calls refreshPreview(false), which hides
		// all check marks and unchecks store icons, and only then shows its own mark; in the
		// reverse order the mark would be hidden again.
		root.findViewById(R.id.current_alliance).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The view only ever receives the BitmapDrawable built above, so this cast
						// takes that bitmap back out.
						selectedBitmap = ((BitmapDrawable) allianceLogoView
								.getDrawable()).getBitmap();
						refreshPreview(false);
						root.findViewById(R.id.alliance_check_mark)
								.setVisibility(View.VISIBLE);

					}
				});
		root.findViewById(R.id.current_icon).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The device gives an app's icon as any drawable (adaptive from Android 8).
						selectedBitmap = IntentUtil.drawableToBitmap(appView
								.getDrawable());
						refreshPreview(false);
						root.findViewById(R.id.app_check_mark).setVisibility(
								View.VISIBLE);
					}
				});

		// The preview is first set to the default bitmap by refreshPreview and then replaced with
		// selector_default, while selectedBitmap, which is what gets saved, stays item_default.
		root.findViewById(R.id.thumb_default_container).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.item_default);
						refreshPreview(false);
						root.findViewById(R.id.default_check_mark)
								.setVisibility(View.VISIBLE);
						previewView
								.setImageResource(R.drawable.selector_default);

					}
				});
		root.findViewById(R.id.thumb_photo_container).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showImageSourceDialog();

					}
				});
		// Opens the list screen with the current query, item id and package. It is started on the
		// activity with request 100, so the result goes to the activity and not to this fragment.
		root.findViewById(R.id.spinner_category).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						DebugLog.AppLog.debug("packagename", packageName);
						new HashMap<String, String>().put("item_type", "icon");
						Intent intent = CocoPPaListActivity.createIntent(
								getActivity(), params, 11);
						intent.putExtra("id", getArguments().getInt("id"));
						intent.putExtra("key_packagename", packageName);
						getActivity().startActivityForResult(intent, 100);

					}
				});
		root.findViewById(R.id.button_sort).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// SortDialog's "recommended" and "approved" are the store's
						// "trend" and "new".
						SortDialog dialog = SortDialog.newInstance(
								"new".equals(category) ? "approved" : "recommended",
								new SortDialog.OnSortListener() {

									@Override
									public void onSortSelected(String key) {
										// Any key other than "approved" falls back to trend.
										category = "approved".equals(key) ? "new"
												: "trend";
										params.put("sort", category);
										// As a new search: all pages go and the icons
										// are fetched in the chosen order.
										materialPages.clear();
										initPager();
										loadMaterials();
									}
								});
						dialog.show(getFragmentManager(), "dialog");
					}
				});

		root.findViewById(R.id.button_search).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog hands back a new map; the old one is cleared and replaced,
						// and actionName is set from the new app_action so loadMaterials matches
						// against it.
						SearchDialog dialog = SearchDialog.newInstance(params,
								new SearchDialog.OnSearchListener() {

									@Override
									public void onSearch(
											HashMap<String, String> params) {
										IconPickerDialog.this.params.clear();
										IconPickerDialog.this.params = params;

										if (!IconPickerDialog.this.params
												.containsKey("app_action")) {
											actionName = "";
										} else
											actionName = IconPickerDialog.this.params
													.get("app_action");
										materialPages.clear();
										initPager();
										loadMaterials();
									}
								});
						dialog.show(getFragmentManager(), "dialog");
					}
				});
		applyButton = (Button) root.findViewById(R.id.saveIconButton);
		// Stays disabled until refreshPreview gets a non-null bitmap.
		applyButton.setEnabled(false);
		applyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.saveImageToItem(themeInfo, selectedBitmap);
			}
		});
		progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
		viewPager = (ViewPager) root.findViewById(R.id.page);
		pageIndicator = (CirclePageIndicator) root
				.findViewById(R.id.page_indicator);

		materials = new ArrayList<Material>();
		materialPages = new ArrayList<List<Material>>();
		initPager();
	}

	/**
	 * Builds a new adapter over the same materialPages list; it runs once in setup and again after
	 * each sort or search has cleared the pages.
	 */
	private void initPager() {
		pagerAdapter = new IconPagerAdapter(getActivity(), inflater,
				materialPages, new OnMaterialClickListener() {

					@Override
					public void onMaterialClick(Material m, int position) {
						// A free icon is checked right away, but selectedBitmap changes only once
						// its full image loads non-null. refreshPreview(true) then keeps that
						// check in place.
						if (m.premium == 0) {
							selectMaterial(m);
							ImageLoader.getInstance().loadImage(m.getImage(),
									new SimpleImageLoadingListener() {

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											if (loadedImage != null) {
												selectedBitmap = loadedImage;
												refreshPreview(true);
											}
										}
									});
						} else {
							// A premium icon is not selected; it only binds the billing service if
							// none is bound, and a disconnect shows connection error 8.
							if (activity.billingService == null) {
								activity.bindBillingService(new BaseStoreActivity.StoreActionListener() {

									@Override
									public void onDisconnected() {
										activity.showConnectionError(8, "Grid 3");

									}

									@Override
									public void onConnected() {

									}
								});
							}
						}
					}
				});
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		// The indicator is bound after the adapter is set, since it reads its page count from the
		// pager.
		pageIndicator.setViewPager(viewPager);

		pageIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int arg0) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	/**
	 * Returns the first AllianceApp with a componentTable row whose index 1 equals packageName,
	 * skips apps with no table, and returns null for an empty package or no match.
	 */
	private AllianceApp findThemeApp() {
		if (!TextUtils.isEmpty(packageName)) {
			for (AllianceApp app : AllianceApp.values()) {
				if (app.componentTable != null) {
					for (int i = 0; i < app.componentTable.length; i++) {
						if (app.componentTable[i][1].equals(packageName)) {
							return app;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Fetches icons with the current params and appends them as new pages; calls made while a
	 * fetch is running do nothing.
	 */
	private void loadMaterials() {
		if (!loading) {
			dialog.findViewById(R.id.no_product_view).setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loading = true;

			findThemeApp();

			// A match on actionKey overwrites any app_id and app_name set from the package in
			// setupViews.
			if (!TextUtils.isEmpty(actionName)) {
				for (AllianceApp tmpApp : AllianceApp.values()) {
					if (actionName.equals(tmpApp.actionKey)) {
						params.put("app_id",
								String.valueOf(tmpApp.appId));
						params.put("app_name",
								tmpApp.getDisplayName(getResources()));
						break;
					}
				}
			}

			StoreApi.getInstance().fetchIconList(getActivity(), params, 0,
					new ApiCallback() {

						@Override
						public void onSuccess(Object content) {
							// Callbacks may arrive after the fragment has left its activity;
							// without this check the getString and view calls below would fail.
							if (isAdded()) {
								try {
									progressBar.setVisibility(View.GONE);
									Gson gson = new Gson();
									MaterialList ml = null;
									ml = gson.fromJson((String) content,
											MaterialList.class);
									List<Material> newPart = ml.getList();
									materials.addAll(ml.getList());
									int pageSize = 12;

									// split the result into pages of 12 icons
									int size = newPart.size()
											/ pageSize
											+ (newPart.size() % pageSize > 0 ? 1
													: 0);
									for (int i = 0; i < size; i++) {

										List<Material> page = new ArrayList<Material>();
										for (int j = 0; j < pageSize; j++) {
											if (i * pageSize + j < newPart
													.size()) {
												page.add(newPart.get(i
														* pageSize + j));
											}
										}
										materialPages.add(page);
										// Set inside the loop, so an empty result leaves nextPage
										// unchanged.
										nextPage = ml.nextpage;
									}
									// The empty view shows only when no pages exist at all,
									// counting pages from earlier fetches.
									if (materialPages.size() == 0) {
										dialog.findViewById(
												R.id.no_product_view)
												.setVisibility(View.VISIBLE);
									}
									pagerAdapter.notifyDataSetChanged();
									loading = false;
								} catch (Exception e) {
									DebugLog.AppLog.debug("error",
											e.toString());
									loading = false;
									activity.showConfirmDialog(
											getString(R.string.msg_json_error),
											null);
								}
							}
						}

						@Override
						public void onFailure(int statusCode) {
							if (isAdded()) {
								try {
									progressBar.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
								loading = false;
								activity.showConnectionError(statusCode,
										"Get Icon List");
							}
						}
					});
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() != null) {
			getActivity().finish();
		}
		try {
			getActivity().getContentResolver().delete(photoUri, null, null);
		} catch (Exception e) {
			DebugLog.AppLog.debug("error", e.toString());
		}
	}

	/**
	 * resetPage false, used for thumbnail and photo picks, unchecks every store icon; true, used
	 * for a store pick, keeps the check that selectMaterial set. The adapter is always notified so
	 * the marks redraw, even when the bitmap is null.
	 */
	private void refreshPreview(boolean resetPage) {
		if (selectedBitmap != null) {
			dialog.findViewById(R.id.alliance_check_mark).setVisibility(
					View.INVISIBLE);
			dialog.findViewById(R.id.app_check_mark).setVisibility(
					View.INVISIBLE);
			dialog.findViewById(R.id.default_check_mark).setVisibility(
					View.INVISIBLE);
			dialog.findViewById(R.id.photo_check_mark).setVisibility(
					View.GONE);
			previewView.setImageBitmap(selectedBitmap);
			applyButton.setBackgroundResource(R.drawable.btn_bg);
			applyButton.setEnabled(true);
			if (!resetPage) {
				for (int i = 0; i < materialPages.size(); i++) {
					List<Material> page = materialPages.get(i);
					for (int j = 0; j < page.size(); j++) {
						page.get(j).checked = 0;
					}
				}
			}

		}
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Walks every page and checks only the materials whose id equals m's, unchecking all the
	 * others.
	 */
	private void selectMaterial(Material m) {
		for (int i = 0; i < materialPages.size(); i++) {
			List<Material> page = materialPages.get(i);
			for (int j = 0; j < page.size(); j++) {
				Material match = page.get(j);
				if (m.getId() == match.getId()) {
					match.checked = 1;
				} else {
					match.checked = 0;
				}
			}
		}

	}

	/**
	 * The anonymous fragment subclass is what the ValidFragment lint check flags, since the system
	 * cannot re-create it.
	 */
	@SuppressLint("ValidFragment")
	protected void showImageSourceDialog() {
		BaseDialogFragment dialog = new BaseDialogFragment() {

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				Dialog dialog = super.onCreateDialog(savedInstanceState);
				dialog.setContentView(R.layout.dialog_image_source);
				dialog.findViewById(R.id.btn_camera).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The camera path empties DCIM/ccplimages first, inserts a
								// MediaStore row and passes its uri as EXTRA_OUTPUT so the camera
								// writes the photo there.
								String path = Environment
										.getExternalStoragePublicDirectory(
												Environment.DIRECTORY_DCIM)
										.getPath() + "/ccplimages";
								File dir = new File(path);
								if (!dir.exists()) {
									dir.mkdirs();
								}
								for (File f : dir.listFiles()) {
									f.delete();
								}
								path += "/tmp.png";
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.TITLE, path);
								values.put(MediaStore.Images.Media.MIME_TYPE,
										"image/png");
								photoUri = getActivity()
										.getContentResolver()
										.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												values);

								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(
										android.provider.MediaStore.EXTRA_OUTPUT,
										photoUri);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
								// Camera and gallery share request 101; onActivityResult tells
								// them apart by whether a data intent comes back.
								self.startActivityForResult(intent, 101);
								dismiss();

							}
						});
				dialog.findViewById(R.id.btn_gallery).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								self.startActivityForResult(intent, 101);
								dismiss();

							}
						});

				return dialog;
			}

		};
		dialog.show(getFragmentManager(), "dialog");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101) {
				// A camera given EXTRA_OUTPUT may return no data intent, so photoUri is used then;
				// a gallery pick returns its uri in data.
				Uri uri = (data == null ? photoUri : data.getData());

				Intent intent = new Intent(getActivity(),
						CropImageActivity.class);
				intent.putExtra("key_uri", uri.toString());
				startActivityForResult(intent, 102);

			} else if (requestCode == 102) {
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = data.getExtras();
					String result = bundle
							.getString("key_image");
					selectedBitmap = BitmapFactory.decodeFile(result);
					try {
						File photo = null;
						if (photoUri != null) {
							photo = new File(photoUri.getPath());
						}
						if (photo != null) {
							photo.delete();
						}
						// The cropped file is deleted once decoded, since the bitmap is already in
						// memory.
						photo = new File(result);
						if (photo != null) {
							photo.delete();
						}
					} catch (Exception e) {
						DebugLog.AppLog.debug("error", e.toString());
					}
					activity.saveImageToItem(themeInfo, selectedBitmap);
				}

			}
		} else {
			// On cancel or failure it tries to remove the capture; a null photoUri throws and is
			// only logged.
			try {
				File photo = new File(photoUri.getPath());
				if (photo != null) {
					photo.delete();
				}
			} catch (Exception e) {
				DebugLog.AppLog.debug("error", e.toString());
			}
		}

	}

	/**
	 * Each page inflates a grid backed by an IconGridAdapter over that page's list. materialPages
	 * is the outer fragment's list object, and since getItemPosition returns POSITION_NONE every
	 * notifyDataSetChanged rebuilds all pages, so new pages and check marks appear.
	 */
	public class IconPagerAdapter extends PagerAdapter {
		private int unusedCount = 0;
		private int position = 0;
		private Context context;
		private List<List<Material>> materialPages;
		private LayoutInflater inflater;
		private OnMaterialClickListener listener;
		private DisplayImageOptions displayOptions;
		private ImageLoader imageLoader;

		/**
		 * count is fixed when the grid adapter is built, which holds because pages are rebuilt
		 * whenever the outer adapter is notified.
		 */
		class IconGridAdapter extends ArrayAdapter<Material> {
			private LayoutInflater inflater;
			private Context context;
			private int count;

			class IconViewHolder {
				ClickableImageView thumbnail;
				ImageView checkMark;
			}

			public IconGridAdapter(Context context, List<Material> objects) {
				super(context, 0, objects);
				this.context = context;
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				count = objects.size();
			}

			@Override
			public int getCount() {
				return count;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final IconViewHolder holder;
				if (convertView == null) {
					holder = new IconViewHolder();
					convertView = inflater.inflate(R.layout.listview_item_icon,
							null);
					holder.thumbnail = (ClickableImageView) convertView
							.findViewById(R.id.ExpandedMenuRowItem_thumbnail);
					holder.checkMark = (ImageView) convertView
							.findViewById(R.id.ExpandedMenuRowItem_checkMark);
					convertView.setTag(holder);

				} else {
					holder = (IconViewHolder) convertView.getTag();
				}
				final Material material = getItem(position);
				// The options show default_icon while loading and reset the view first, so a
				// recycled row does not keep showing the previous icon; images are cached in
				// memory and on disk.
				imageLoader.displayImage(material.getImage(),
						holder.thumbnail, displayOptions);
				holder.thumbnail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onMaterialClick(material, position);
						notifyDataSetChanged();

					}
				});
				if (material.checked == 1) {
					holder.checkMark.setVisibility(View.VISIBLE);
				} else {
					holder.checkMark.setVisibility(View.GONE);
				}
				return convertView;
			}
		}

		public IconPagerAdapter(Context context, LayoutInflater inflater,
				List<List<Material>> materials, OnMaterialClickListener l) {
			this.materialPages = materials;
			this.context = context;
			this.inflater = inflater;
			listener = l;
			imageLoader = ImageLoader.getInstance();
			displayOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.resetViewBeforeLoading(true)
					.showImageOnLoading(R.drawable.default_icon).build();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return materialPages == null ? 0 : materialPages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final FrameLayout view = (FrameLayout) inflater.inflate(
					R.layout.view_pager_icon, null);
			HeaderFooterGridView grid = (HeaderFooterGridView) view
					.findViewById(R.id.grid_view);
			if (position == materialPages.size() - 1 && nextPage == 0) {
			}
			IconGridAdapter gridAdapter = new IconGridAdapter(context,
					materialPages.get(position));
			grid.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();

			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, forcing the pager to rebuild them all on each notify.
			return POSITION_NONE;
		}

	}
}
