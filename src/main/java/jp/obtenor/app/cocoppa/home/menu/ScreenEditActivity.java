/*
 * An Activity for editing the launcher's home screens: it shows each page capture in a
 * three-column grid over its wallpaper, and lets the user delete screens, add screens and pick the
 * default screen. onCreate builds the working state and setupViews waits for the first layout
 * before populateScreens fills the grid; every later add or delete edits the state and rebuilds
 * the whole grid. mScreenSlots pairs each opened screen's database number with its current
 * position, and in wallpaper mode 2 wallpaperEntries pairs each wallpaper file's number with the
 * screen it will move to. Done calls applyPendingChanges to move or delete database items, then
 * writes the settings. In mode 2 it also calls saveWallpapers on a worker thread to rename the
 * wallpaper files.
 */
package jp.obtenor.app.cocoppa.home.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.AppComparators;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.LauncherDbOps;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.HomeScreenSettings;
import jp.obtenor.app.cocoppa.home.themestore.api.StoreApi;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.view.ConfirmDialog;
import jp.obtenor.app.cocoppa.home.view.ConfirmDialog.ConfirmDialogListener;

public class ScreenEditActivity extends Activity {

	/**
	 * Parsed screen numbers are single digits, so this key cannot clash with a per-screen entry in
	 * wallpaperPaths.
	 */
	private static final Integer DEFAULT_SCREEN_KEY = 100;

	private GridLayout mScreenGrid;
	/**
	 * Set in onCreate from two settings: 2 for multi and scrolling, 1 for scrolling alone,
	 * otherwise 0 (multi alone, or neither, which keeps the field default).
	 */
	private int wallmode;
	/**
	 * Number of screen cells now in the grid. addScreen and deleteScreen change it, and
	 * populateScreens uses pageCaptures.size() instead if it is zero.
	 */
	private int screenCount = 0;

	/**
	 * One slot per screen that existed at open. originalIndex is the screen number the database
	 * uses, and currentIndex is the slot's position after deletions. Added screens get no slot.
	 */
	private ArrayList<ScreenSlot> mScreenSlots;

	/**
	 * Used in mode 2 and kept sorted by targetIndex, so entry i belongs to cell i. sourceIndex is
	 * the wallpaper file number at open and targetIndex is the number it is saved under. path is
	 * null for a screen with no wallpaper file.
	 */
	private ArrayList<WallpaperEntry> wallpaperEntries;

	/**
	 * Keys are screen numbers parsed from the stored file paths, plus DEFAULT_SCREEN_KEY for the
	 * shared wallpaper.
	 */
	TreeMap<Integer, String> wallpaperPaths = new TreeMap<Integer, String>();// 選択した壁紙前
	/**
	 * The single wallpaper that every cell shows when wallmode is not 2.
	 */
	private String mDefWallPath = StoragePaths.getPrefsDir() + "/wall0.png";

	/**
	 * Zero-based here. The settings store it one-based, so onCreate subtracts 1 and Done adds 1.
	 */
	private int defaultScreen;
	private int initialScreenCount;
	private RelativeLayout addScreenLayout;
	/**
	 * Pixel size of one cell's image, set by populateScreens. loadWallpaper, setSliceImage and the
	 * empty bitmaps are all sized from it.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * The trailing add cell. It is kept so the layout listener can tell whether it is already
	 * attached to the grid.
	 */
	private View addScreenView;

	/**
	 * The last decoded and scaled wallpaper. Outside mode 2, loadWallpaper returns it without
	 * decoding again once it is set.
	 */
	private Bitmap scaledBitmap;
	/**
	 * Taken from the application and drawn on cells that have no page capture, which are the
	 * screens added in this session.
	 */
	private Bitmap addBitmap;
	/**
	 * Filled with the dialog background colour and shown on cells without a wallpaper.
	 * emptyOverlayBitmap, filled with the add-screen overlay colour, is drawn on the add cell.
	 */
	private Bitmap emptyBitmap;
	private Bitmap emptyOverlayBitmap;
	/**
	 * Quarter-size ARGB_4444 decode options for the thumbnails that loadWallpaper stores on
	 * wallpaper entries.
	 */
	private BitmapFactory.Options opts;

	/**
	 * Page images held by the application. deleteScreen removes the same index from it, so capture
	 * i stays paired with cell i.
	 */
	private ArrayList<Bitmap> pageCaptures;
	private ArrayList<Integer> mDeleteSelectedPos = new ArrayList<Integer>();// 削除する画面のpostion
	private ArrayList<Integer> screenposition = new ArrayList<Integer>();// screenのposition
	/**
	 * Highest position number handed out so far. addScreen increments it and records the new value
	 * in screenposition.
	 */
	private int lastposition;
	private int mAddHeight = 0;
	private HashMap<String, Bitmap> temps;
	private boolean showWarning = true;

	/**
	 * If the application holds no page captures, the Activity finishes before any views are set
	 * up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_screenedit);

		mScreenSlots = new ArrayList<ScreenSlot>();
		wallpaperEntries = new ArrayList<WallpaperEntry>();
		temps = new HashMap<String, Bitmap>();
		final SharedPreferences prefs = getSharedPreferences(ThemerPrefs.getPrefsName(), MODE_MULTI_PROCESS);
		Set<String> wall = prefs.getStringSet("wallpaper", null);
		opts = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of the width and height.
		opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opts.inSampleSize = 4;
		boolean wallscroll = HomeScreenSettings.isWallpaperScrolling(this);
		boolean wallmulti = HomeScreenSettings.isWallpaperMultiMode(this);
		if (wallmulti && wallscroll) {
			wallmode = 2;
		} else if (wallmulti && !wallscroll) {
			wallmode = 0;
		} else if (!wallmulti && wallscroll) {
			wallmode = 1;
		}

		// The default wallpaper is registered before the stored set is read, so it is present even
		// if no per-screen files exist.
		wallpaperPaths.put(DEFAULT_SCREEN_KEY, mDefWallPath);
		addBitmap = ((MyApplication) getApplication()).getWallpaperBitmap();
		if (wall != null) {
			for (String s : wall) {
				try {
					AppLog.debug("ScreenEditActivity", s);
					// The screen number is the character just before ".png": for a path ending in
					// "wall3.png" it is '3', giving screen 3. Only one digit is read, and a path
					// too short for this or a non-digit character throws and is skipped by the
					// empty catch.
					int screennumber = Integer.valueOf(s.charAt(s.length() - 5) + "");
					wallpaperPaths.put(screennumber, s);
					if (wallmode == 2) {
						WallpaperEntry wallentry = new WallpaperEntry();
						wallentry.targetIndex = screennumber;
						wallentry.sourceIndex = screennumber;
						wallentry.path = s;
						wallpaperEntries.add(wallentry);
					}
				} catch (Exception e) {

				}

			}
		}
		// At open, each slot's original and current index are equal, so an untouched screen moves
		// no database items on Done.
		screenCount = HomeScreenSettings.getNumHomeScreens(this);
		for (int i = 0; i < screenCount; i++) {
			ScreenSlot slot = new ScreenSlot();
			slot.originalIndex = i;
			slot.currentIndex = i;
			mScreenSlots.add(slot);
		}
		// Adds an entry with no path for each screen below screenCount that has no wallpaper file.
		// Sorting by targetIndex then lines entry i up with cell i; for example, files for screens
		// 0 and 2 plus three screens give entries 0, 1 (no path), 2.
		if (wallmode == 2) {
			ArrayList<Integer> nowallpaper = new ArrayList<Integer>();
			ArrayList<Integer> haswallpaper = new ArrayList<Integer>();
			for (int h = 0; h < wallpaperEntries.size(); h++) {
				haswallpaper.add(wallpaperEntries.get(h).sourceIndex);
			}
			for (int j = 0; j < screenCount; j++) {
				if (!haswallpaper.contains(j)) {
					nowallpaper.add(j);
				}
			}
			ArrayList<WallpaperEntry> current = new ArrayList<WallpaperEntry>();
			for (int l = 0; l < nowallpaper.size(); l++) {
				WallpaperEntry entry = new WallpaperEntry();
				entry.sourceIndex = nowallpaper.get(l);
				entry.targetIndex = nowallpaper.get(l);
				current.add(entry);
			}
			wallpaperEntries.addAll(current);
			Collections.sort(wallpaperEntries, new ScreenOrderComparator());
		}
		defaultScreen = HomeScreenSettings.getHomeScreenDefault(this) - 1;
		initialScreenCount = screenCount;
		for (int i = 0; i < screenCount; i++) {
			screenposition.add(i);
		}
		lastposition = screenCount - 1;

		// Ownership is shared with the application: onDestroy calls its recycleBitmaps and also
		// recycles this list.
		pageCaptures = ((MyApplication) getApplication()).getBitmaps();

		if (pageCaptures == null) {
			finish();
		} else {
			setupViews();
		}

	}

	/**
	 * Recycles every bitmap the Activity holds or cached, then nulls the fields so none is used
	 * after recycling.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((MyApplication) getApplication()).recycleBitmaps();
		if (pageCaptures != null) {
			for (int i = 0; i < pageCaptures.size(); i++) {
				pageCaptures.get(i).recycle();
			}
		}
		pageCaptures = null;
		if (wallpaperEntries != null) {
			for (int i = 0; i < wallpaperEntries.size(); i++) {
				if (wallpaperEntries.get(i).fullBitmap != null) {
					wallpaperEntries.get(i).fullBitmap.recycle();
					wallpaperEntries.get(i).fullBitmap = null;
				}
				if (wallpaperEntries.get(i).thumbnail != null) {
					wallpaperEntries.get(i).thumbnail.recycle();
					wallpaperEntries.get(i).thumbnail = null;
				}
			}
		}
		wallpaperEntries = null;
		if (temps != null) {
			for (String s : temps.keySet()) {
				if (temps.get(s) != null) {
					temps.get(s).recycle();
				}
			}
		}
		temps = null;
		if (scaledBitmap != null) {
			scaledBitmap.recycle();
			scaledBitmap = null;
		}
		if (addBitmap != null) {
			addBitmap.recycle();
			addBitmap = null;
		}
		if (emptyBitmap != null) {
			emptyBitmap.recycle();
			emptyBitmap = null;
		}
		if (emptyOverlayBitmap != null) {
			emptyOverlayBitmap.recycle();
			emptyOverlayBitmap = null;
		}
		System.gc();
	}

	private void setupViews() {
		mScreenGrid = (GridLayout) findViewById(R.id.screens);

		// The grid width is 0 until the first layout, so the cells are built from a layout
		// listener. The listener stays registered but acts only while the grid has no children;
		// populateScreens re-adds children straight after removing them.
		mScreenGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mScreenGrid.getChildCount() <= 0) {
					populateScreens();
				}
			}

		});

		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Items are moved in the database before the new screen count is written, so no
				// item is left on a screen number beyond the new count.
				applyPendingChanges();
				final SharedPreferences.Editor editor = getSharedPreferences(
						"jp.obtenor.app.cocoppa.home_launcher_settings_preferences", MODE_MULTI_PROCESS).edit();
				editor.putInt("jp.obtenor.app.cocoppa.home.num_home_screens", screenCount);
				editor.putInt("jp.obtenor.app.cocoppa.home.home_screen_default", defaultScreen + 1);
				// In mode 2, file renames run off the UI thread behind a dialog that cannot be
				// cancelled. The Handler is created on the UI thread, so the commit, result and
				// finish are posted back there once the files are moved.
				if (wallmode == 2) {
					final ProgressDialog progressDialog = StoreApi.createProgressDialog(ScreenEditActivity.this);
					progressDialog.setCancelable(false);
					progressDialog.show();
					final Handler handler = new Handler();
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							saveWallpapers();
							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										progressDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
									editor.commit();
									setResult(RESULT_OK);
									finish();
								}
							});
						}
					});
					thread.start();

				} else {
					// With one screen left in scrolling single-wallpaper mode, the settings switch
					// to multi mode without scrolling, which onCreate reads as wallmode 0.
					if (wallmode == 1 && screenCount == 1) {
						editor.putBoolean("jp.obtenor.app.cocoppa.home.wallpaper_multi_mode", true);
						editor.putBoolean("jp.obtenor.app.cocoppa.home.wallpaper_scrolling", false);
					}
					editor.commit();
					setResult(RESULT_OK);
					finish();
				}
			}
		});

	}

	/**
	 * mScreenGridにaddScreenLayoutとdeleteBtnを追加する
	 */
	private void populateScreens() {
		// Rebuilds every cell from the current state. It is called on first layout and after each
		// add or delete.
		if (screenCount == 0) {
			screenCount = pageCaptures.size();
		}
		// Keeps the default inside the grid after deletions. For example, a default of 3 with
		// three screens left becomes 0.
		if (defaultScreen > (screenCount - 1)) {
			defaultScreen = 0;
		}
		mScreenGrid.removeAllViews();

		// Three columns per row. Five screens give 5/3+1 = 2 rows, which leaves room for the add
		// cell at index 5 (row 1, column 2).
		mScreenGrid.setRowCount((screenCount / 3) + 1);

		final int screenmargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		final LayoutInflater inflater = LayoutInflater.from(this);
		int imageheight = 0;

		for (int i = 0; i < screenCount; i++) {

			View layout = inflater.inflate(R.layout.screen_edit_item, null);

			ClickableImageView screenImage = (ClickableImageView) layout.findViewById(R.id.screen);
			screenImage.setOnTouchListener(null);

			// mScreenGrid.getWidth()は0になるとき
			int w = mScreenGrid.getWidth() / 3;

			if (i < pageCaptures.size()) {
				Bitmap b = pageCaptures.get(i);

				if (w == 0) {
					w = mScreenGrid.getWidth() / 3;
					imageheight = (int) (((float) w * b.getHeight()) / ((float) b.getWidth()));
					imageheight = imageheight - screenmargin;
				}
				screenImage.setImageBitmap(b);
			}
			final int cellwidth = w;
			// imageheight carries over between iterations, so it is computed once from the
			// available area's aspect ratio. For example, w = 300 with an available area of
			// 900×1600 gives 533, minus the margin.
			if (imageheight == 0) {
				imageheight = (int) ((float) w * HomeScreenSettings.getAvailableY(this) / HomeScreenSettings
						.getAvailableX(this));
				imageheight = imageheight - screenmargin;
			}
			// Cell i sits at row i/3 and column i%3; for example, i = 4 goes to row 1, column 1.
			GridLayout.Spec rowSpec = GridLayout.spec(i / 3);
			GridLayout.Spec colspec = GridLayout.spec(i % 3);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colspec);
			params.width = cellwidth;
			layout.setLayoutParams(params);

			// Cells at or past the number of captures are screens added in this session, so they
			// show addBitmap.
			if (i >= pageCaptures.size()) {
				ClickableImageView addScreenImage = ((ClickableImageView) layout.findViewById(R.id.add_screen));

				addScreenImage.setOnTouchListener(null);
				addScreenImage.setImageBitmap(addBitmap);
			}

			RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The margin is taken off again here, so the image is two margins shorter than the
			// height computed from the aspect ratio.
			imageViewParams.height = imageheight - screenmargin;
			imageViewParams.width = cellwidth - screenmargin;
			screenWidth = cellwidth - screenmargin;
			screenHeight = imageheight - screenmargin;
			if (screenHeight == 0) {
				imageheight = (int) ((float) w * HomeScreenSettings.getAvailableY(this) / HomeScreenSettings
						.getAvailableX(this));
				imageheight = imageheight - screenmargin;
				screenHeight = imageheight - screenmargin;
			}
			ImageView image = (ImageView) layout.findViewById(R.id.wallpaper);
			String path = null;
			// Mode 2 uses entry i's own path and leaves null for a screen without a file. Every
			// other mode gives each cell the same default path.
			if (wallpaperPaths != null) {
				switch (wallmode) {
				case 2:
					for (int j = 0; j < wallpaperEntries.size(); j++) {
						AppLog.debug("wallpaperpath8", String.valueOf(wallpaperEntries.get(j).targetIndex));
						if (wallpaperEntries.get(j).path != null) {
							AppLog.debug("wallpaperpath8", wallpaperEntries.get(j).path);
						}
					}
					if (i < wallpaperEntries.size() && wallpaperEntries.get(i).path != null) {

						path = wallpaperEntries.get(i).path;

					}
					break;
				case 0:
				case 1:
				case 3:
				default:
					path = wallpaperPaths.get(DEFAULT_SCREEN_KEY);

					break;
				}

			}
			try {
				if (path != null && !path.isEmpty()) {
					AppLog.debug("ScreenEditActivity", path);

					Bitmap bitmap = loadWallpaper(path);
					// The empty bitmaps are created once, sized from the first cell, and
					// emptyOverlayBitmap is also needed by the add cell. That is why they are
					// built even when a wallpaper loads.
					if (emptyBitmap == null) {
						emptyBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
						Canvas canvas = new Canvas(emptyBitmap);
						canvas.drawColor(getResources().getColor(R.color.dialog_bg));
						emptyOverlayBitmap = Bitmap.createBitmap(emptyBitmap.getWidth(), emptyBitmap.getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas overlayCanvas = new Canvas(emptyOverlayBitmap);
						overlayCanvas.drawColor(getResources().getColor(R.color.add_screen_overlay));
					}
					// Mode 1 shows each cell as its own part of one wide wallpaper, not the whole
					// image.
					if (wallmode == 1) {
						setSliceImage(image, bitmap, i);
					} else {
						setImage(image, bitmap);
					}

				} else if (emptyBitmap != null) {
					setImage(image, emptyBitmap);
				} else if (emptyBitmap == null) {
					emptyBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(emptyBitmap);
					canvas.drawColor(getResources().getColor(R.color.dialog_bg));
					emptyOverlayBitmap = Bitmap.createBitmap(emptyBitmap.getWidth(), emptyBitmap.getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas overlayCanvas = new Canvas(emptyOverlayBitmap);
					overlayCanvas.drawColor(getResources().getColor(R.color.add_screen_overlay));
					setImage(image, emptyBitmap);

				}

			} catch (Exception e) {
				// Any failure, for example a file that fails to decode and leaves a null bitmap
				// that cannot be scaled, replaces the cell with newly created empty bitmaps.
				e.printStackTrace();
				try {
					emptyBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(emptyBitmap);
					canvas.drawColor(getResources().getColor(R.color.dialog_bg));
					emptyOverlayBitmap = Bitmap.createBitmap(emptyBitmap.getWidth(), emptyBitmap.getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas overlayCanvas = new Canvas(emptyOverlayBitmap);
					overlayCanvas.drawColor(getResources().getColor(R.color.add_screen_overlay));
					setImage(image, emptyBitmap);
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
			// 画面数が2未満、デリートボタン無し
			if (screenCount > 1) {
				final View deleteBtn = layout.findViewById(R.id.delete_screen_button);
				layout.findViewById(R.id.delete_screen_button).setVisibility(View.VISIBLE);

				final int position = i;
				layout.findViewById(R.id.delete_screen_button).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Disabling the button stops a second tap from starting another delete.
						// Only the dialog's No, cancel or dismiss turn it back on; otherwise the
						// grid is rebuilt.
						deleteBtn.setEnabled(false);
						deleteScreen(position, deleteBtn);
					}
				});
			}

			final int selectedPosition = i;
			layout.findViewById(R.id.select_home_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ScreenEditActivity.this.updateSelection(selectedPosition);
				}
			});

			mScreenGrid.addView(layout);

			// The add cell is added after the last screen cell is laid out. The listener removes
			// itself on its first pass, and the parent check keeps the add cell from being added twice.
			if (i == (screenCount - 1)) {
				final View lastScreen = layout.findViewById(R.id.add_screen_button_layout);
				lastScreen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						lastScreen.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// The listener is added again on each rebuild. The parent check skips
						// adding when an add cell is already attached.
						if (addScreenView == null || addScreenView.getParent() == null) {
							mAddHeight = lastScreen.getHeight();
							// The cap keeps screen numbers within 0–9. That is the range the
							// one-character file-number parsing and the cleanup loop in
							// saveWallpapers cover.
							if (screenCount < 10) {
								if (emptyOverlayBitmap == null) {
									AppLog.debug("screeneditactivity", "addbitmap is null");
								}
								addScreenView = inflater.inflate(R.layout.screenadd_edit_item, null);
								addScreenLayout = (RelativeLayout) addScreenView.findViewById(R.id.add_screen_button);
								// The add cell takes index screenCount. With five screens it lands
								// at row 1, column 2.
								GridLayout.Spec rowSpec = GridLayout.spec(screenCount / 3);
								GridLayout.Spec colspec = GridLayout.spec(screenCount % 3);
								GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colspec);
								params.width = cellwidth;
								addScreenView.setLayoutParams(params);

								((ImageView) addScreenView.findViewById(R.id.wallpaper))
										.setImageBitmap(emptyOverlayBitmap);
								mScreenGrid.addView(addScreenView);

								addScreenLayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										addScreen();
									}
								});
							}
						}
					}
				});
			}
		}
		// Re-applies the highlight after each rebuild, using the default clamped above.
		updateSelection(defaultScreen);
	}

	/**
	 * Marks one cell as the default home screen and stores its index.
	 */
	private void updateSelection(int selectedPosition) {
		// Relies on the first screenCount children being the screen cells in order, with the add
		// cell after them.
		for (int i = 0; i < screenCount; i++) {
			View tempRootLayout = mScreenGrid.getChildAt(i);
			View selectHomeButton = tempRootLayout.findViewById(R.id.select_home_button);

			if (i == selectedPosition) {
				selectHomeButton.setBackgroundResource(R.drawable.bg_home_btn_selected);
			} else {
				selectHomeButton.setBackgroundResource(R.drawable.bg_home_btn_unselected);
			}
		}
		defaultScreen = selectedPosition;
	}

	/**
	 * Decodes a wallpaper file to cell size, or returns a cached bitmap. Outside mode 2, once
	 * scaledBitmap is set it is returned for every path.
	 */
	private Bitmap loadWallpaper(String item) throws FileNotFoundException {
		// Mode 2 looks for the path in the entry cache first. Otherwise it decodes and overwrites
		// scaledBitmap, which onDestroy also recycles.
		if (scaledBitmap == null || wallmode == 2) {
			if (wallmode == 2) {
				for (int i = 0; i < wallpaperEntries.size(); i++) {
					if (wallpaperEntries.get(i).fullBitmap != null && wallpaperEntries.get(i).path.equals(item)) {
						return (wallpaperEntries.get(i).fullBitmap);
					}
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the image dimensions to choose a sample size, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(item, options);

			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;

			int inSampleSize = 1;
			int height = screenHeight;
			int width = screenWidth;
			if (wallmode == 1) {
				width = (int) (width * 1.5);
			}
			// Halves while both halves still cover the target. For example, a 1080×1920 image and
			// a 300×533 cell give 540×960 with a sample size of 2, then stop because 270 < 300.
			while (imageWidth / 2 >= width && imageHeight / 2 >= height) {
				imageWidth /= 2;
				imageHeight /= 2;
				inSampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			options.inPurgeable = true;
			Bitmap bitmap = BitmapFactory.decodeFile(item, options);
			// Mode 1 keeps the image 1.5 cell widths wide, so setSliceImage can cut a different
			// window for each screen.
			if (wallmode == 1) {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (screenWidth * 1.5), screenHeight, true);
			} else {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
			}
			// Caches the scaled bitmap and a quarter-size thumbnail on the entries whose path is
			// this same reference.
			if (wallmode == 2) {
				for (int i = 0; i < wallpaperEntries.size(); i++) {
					if (item == wallpaperEntries.get(i).path) {
						wallpaperEntries.get(i).fullBitmap = scaledBitmap;
						Bitmap thumbbitmap = BitmapFactory.decodeFile(item, opts);
						wallpaperEntries.get(i).thumbnail = thumbbitmap;
					}
				}
			}

		}

		return scaledBitmap;
	}

	private void setImage(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Draws into a new bitmap the cell-sized window of oriBitmap that belongs to screen i.
	 */
	private void setSliceImage(ImageView view, Bitmap oriBitmap, int i) {
		// The extra width is split evenly across the screens. For example, a 450-pixel image with
		// 300-pixel cells and four screens moves 50 pixels per screen, so screen 2 starts at x =
		// 100.
		int offsetX = (int) ((((float) (oriBitmap.getWidth() - screenWidth)) / (screenCount - 1)) * i);
		Bitmap resultbmp = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultbmp);
		Rect srcRect = new Rect(offsetX, 0, screenWidth + offsetX, screenHeight);
		Rect dstRect = new Rect(0, 0, screenWidth, screenHeight);
		canvas.drawBitmap(oriBitmap, srcRect, dstRect, null);
		view.setImageBitmap(resultbmp);
	}

	/**
	 * No slot is added, so applyPendingChanges moves nothing onto the new screen. A cell at or
	 * beyond pageCaptures.size() shows addBitmap.
	 */
	private void addScreen() {
		// The count is raised before the rebuild, so populateScreens draws one more cell than
		// before.
		screenCount++;
		populateScreens();
		lastposition++;
		screenposition.add(lastposition);
	}

	/**
	 * Removes the screen at position from every parallel list, shifts later indices down by one
	 * and rebuilds the grid. It asks first when the screen holds items and the warning is on.
	 */
	private void deleteScreen(final int position, final View button) {

		final SharedPreferences prefs = getSharedPreferences(ThemerPrefs.getPrefsName(), MODE_MULTI_PROCESS);
		showWarning = prefs.getBoolean("wallpaper_show_delete_screen_warning", true);
		// The database holds items under the page's number at open; an added page has no slot and no items.
		boolean hasitems = false;
		// The slot is matched by its current index, and the database is queried by the screen
		// number it had at open.
		for (int i = 0; i < mScreenSlots.size(); i++) {
			if (mScreenSlots.get(i).currentIndex == position) {
				hasitems = !LauncherDbOps.getItemIdsOnScreen(this, mScreenSlots.get(i).originalIndex).isEmpty();
			}
		}
		// The warning appears only for a screen that has items, until a Yes with the box cleared.
		if (hasitems && showWarning) {
			ConfirmDialog.newInstance(getString(R.string.delete_screen_warning),
					getString(R.string.yes), getString(R.string.no), false, true, new ConfirmDialogListener() {
						@Override
						public void onConfirm(boolean isChecked) {
							// Replaces the entry at position and every entry after it with copies
							// shifted down one. For example, after deleting screen 2, the entry
							// for wall3.png gets targetIndex 2 and path wall2.png. It keeps
							// sourceIndex 3, so saveWallpapers moves the old file into place.
							if (wallmode == 2) {
								for (int i = 0; i < wallpaperEntries.size(); i++) {
									if (i == position && i < wallpaperEntries.size()) {
										ArrayList<WallpaperEntry> backup = new ArrayList<WallpaperEntry>();
										for (int n = position + 1; n < wallpaperEntries.size(); n++) {
											WallpaperEntry walls = new WallpaperEntry();
											walls.targetIndex = wallpaperEntries.get(n).targetIndex - 1;
											walls.sourceIndex = wallpaperEntries.get(n).sourceIndex;
											if (!TextUtils.isEmpty(wallpaperEntries.get(n).path)) {
												walls.fullBitmap = wallpaperEntries.get(n).fullBitmap;
												int number = Integer.valueOf(wallpaperEntries.get(n).path
														.charAt(wallpaperEntries.get(n).path.length() - 5)
														+ "");
												walls.path = StoragePaths.getPrefsDir() + "/wall" + (number - 1)
														+ ".png";
											}
											AppLog.debug("wallpaperpath5", walls.path);
											backup.add(walls);
										}
										// Removes from the end so lower indices stay valid while
										// removing.
										for (int k = wallpaperEntries.size() - 1; k >= i; k--) {
											try {
												AppLog.debug("wallpaperpath4", wallpaperEntries.get(k).path);
												wallpaperEntries.remove(k);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										wallpaperEntries.addAll(backup);
										for (int w = 0; w < wallpaperEntries.size(); w++) {
											AppLog.debug("wallpaperpath7", wallpaperEntries.get(w).path);
										}
										break;
									}
								}
							}

							if (screenposition.contains(position)) {
								screenposition.remove(position);
							}
							// Drops the deleted screen's slot. Its original number then has no
							// slot, and applyPendingChanges treats that as a screen to delete.
							for (int i = 0; i < mScreenSlots.size(); i++) {
								if (mScreenSlots.get(i).currentIndex == position) {
									mScreenSlots.remove(i);
									break;
								}
							}

							// Later slots move down one. For example, after deleting position 1 of
							// four, the slot from screen 2 now has current index 1 and the slot
							// from screen 3 has 2.
							for (int i = 0; i < mScreenSlots.size(); i++) {
								if (mScreenSlots.get(i).currentIndex > position) {
									mScreenSlots.get(i).currentIndex = mScreenSlots.get(i).currentIndex - 1;
								}
							}
							// pageCaptures holds images only for screens that existed at open. Added
							// screens beyond its size have none to remove.
							if (position < pageCaptures.size()) {
								pageCaptures.remove(position);
							}
							mDeleteSelectedPos.add(position);
							screenCount--;
							// A default above the deleted screen follows its screen down. A
							// default equal to position is left for populateScreens to clamp.
							if (defaultScreen > position) {
								defaultScreen--;
							}
							SharedPreferences prefs = getSharedPreferences(ThemerPrefs.getPrefsName(),
									MODE_MULTI_PROCESS);
							prefs.edit().putBoolean("wallpaper_show_delete_screen_warning", isChecked)
									.apply();
							populateScreens();
						}

						// Any outcome other than Yes leaves the state unchanged and makes the
						// button usable again.
						@Override
						public void onNegative() {
							button.setEnabled(true);
						}

						@Override
						public void onCancel() {
							button.setEnabled(true);
						}

						@Override
						public void onDismiss() {
							button.setEnabled(true);
						}
					}).show(getFragmentManager(), "dialog");
		} else {
			// Performs the same state changes as the confirm path, but does not write the warning
			// preference.
			if (wallmode == 2) {
				for (int i = 0; i < wallpaperEntries.size(); i++) {
					if (i == position && i < wallpaperEntries.size()) {
						ArrayList<WallpaperEntry> backup = new ArrayList<WallpaperEntry>();
						for (int n = position + 1; n < wallpaperEntries.size(); n++) {
							WallpaperEntry walls = new WallpaperEntry();
							walls.targetIndex = wallpaperEntries.get(n).targetIndex - 1;
							walls.sourceIndex = wallpaperEntries.get(n).sourceIndex;
							if (!TextUtils.isEmpty(wallpaperEntries.get(n).path)) {
								walls.fullBitmap = wallpaperEntries.get(n).fullBitmap;

								int number = Integer.valueOf(wallpaperEntries.get(n).path.charAt(wallpaperEntries
										.get(n).path.length() - 5) + "");
								walls.path = StoragePaths.getPrefsDir() + "/wall" + (number - 1) + ".png";
							}
							AppLog.debug("wallpaperpath5", walls.path);
							backup.add(walls);
						}
						for (int k = wallpaperEntries.size() - 1; k >= i; k--) {
							try {
								AppLog.debug("wallpaperpath4", wallpaperEntries.get(k).path);
								wallpaperEntries.remove(k);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						wallpaperEntries.addAll(backup);
						for (int w = 0; w < wallpaperEntries.size(); w++) {
							AppLog.debug("wallpaperpath7", wallpaperEntries.get(w).path);
						}
						break;
					}
				}
			}

			if (position < pageCaptures.size()) {
				pageCaptures.remove(position);
			}
			if (screenposition.contains(position)) {
				screenposition.remove(position);
			}
			for (int i = 0; i < mScreenSlots.size(); i++) {
				if (mScreenSlots.get(i).currentIndex == position) {
					mScreenSlots.remove(i);
					break;
				}
			}

			for (int i = 0; i < mScreenSlots.size(); i++) {
				if (mScreenSlots.get(i).currentIndex > position) {
					mScreenSlots.get(i).currentIndex = mScreenSlots.get(i).currentIndex - 1;
				}
			}
			screenCount--;
			if (defaultScreen > position) {
				defaultScreen--;
			}
			populateScreens();
		}

	}

	/**
	 * Applies the session's deletions and moves to the launcher database, comparing the slots with
	 * the screen count saved at open.
	 */
	private void applyPendingChanges() {
		// The saved setting still holds the count at open, so each screen number below it that has
		// no slot was deleted.
		int count = HomeScreenSettings.getNumHomeScreens(this);

		ArrayList<Integer> existposition = new ArrayList<Integer>();
		for (int i = 0; i < mScreenSlots.size(); i++) {
			existposition.add(mScreenSlots.get(i).originalIndex);
		}
		ArrayList<Integer> deleteposition = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			if (!existposition.contains(i)) {
				AppLog.debug("deletescreen", String.valueOf(i));
				deleteposition.add(i);
			}
		}
		// Deleted screens are cleared first, so items moved in the next loop onto their old
		// numbers are not deleted with them.
		for (int i = 0; i < deleteposition.size(); i++) {
			ArrayList<Long> deleteList = LauncherDbOps.getItemIdsOnScreen(this, deleteposition.get(i));
			LauncherDbOps.deleteItems(this, deleteList);
			AppComparators.removeItems(this, deleteList);

		}

		// Slots stay in ascending originalIndex order and only move down. Screen 2's items are
		// therefore read and moved before screen 3's items are moved onto number 2.
		for (int i = 0; i < mScreenSlots.size(); i++) {
			ScreenSlot slot = mScreenSlots.get(i);
			if (slot.originalIndex != slot.currentIndex) {

				int newScreen = slot.currentIndex;
				ArrayList<Long> moveList = LauncherDbOps.getItemIdsOnScreen(this, slot.originalIndex);
				if (!moveList.isEmpty()) {
					for (Long id : moveList) {
						LauncherDbOps.setScreen(this, id, newScreen);
					}
				}
			}
		}

	}

	/**
	 * Runs on the worker thread started by Done. It renames the wallpaper files to their target
	 * screen numbers and stores the new set of paths.
	 */
	private void saveWallpapers() {
		final ArrayList<WallpaperEntry> wallpaperEntries = this.wallpaperEntries;
		File f;

		ArrayList<Integer> haswall = new ArrayList<Integer>();
		// Moving every file to a temporary name first stops a rename from overwriting a file that
		// has not moved yet. For example, wall3 → wall2 would otherwise overwrite the original
		// wall2.
		for (int i = 0; i < wallpaperEntries.size(); i++) {
			String wallstring = StoragePaths.getPrefsDir() + "/wall" + wallpaperEntries.get(i).sourceIndex + ".png";
			f = new File(wallstring);
			if (f.exists()) {
				f.renameTo(new File(StoragePaths.getPrefsDir() + "/tempwall" + wallpaperEntries.get(i).sourceIndex
						+ ".png"));
			}
		}
		// Each temporary file is renamed to the entry's target number. An entry with no file adds
		// nothing, but its number is still recorded.
		for (int i = 0; i < wallpaperEntries.size(); i++) {
			WallpaperEntry item = wallpaperEntries.get(i);
			if (item.sourceIndex != item.targetIndex) {
				f = new File(StoragePaths.getPrefsDir() + "/tempwall" + item.sourceIndex + ".png");
				if (f.exists()) {
					f.renameTo(new File(StoragePaths.getPrefsDir() + "/wall" + item.targetIndex + ".png"));
				}
			} else {
				f = new File(StoragePaths.getPrefsDir() + "/tempwall" + item.sourceIndex + ".png");
				if (f.exists()) {
					f.renameTo(new File(StoragePaths.getPrefsDir() + "/wall" + item.sourceIndex + ".png"));
				}
			}
			haswall.add(item.targetIndex);
		}
		// Removes any wall file for 0–9 that no entry targets, and any temporary file left behind.
		for (int i = 0; i < 10; i++) {
			if (!haswall.contains(i)) {
				f = new File(StoragePaths.getPrefsDir() + "/wall" + i + ".png");
				if (f.exists()) {
					f.delete();
				}
			}
			f = new File(StoragePaths.getPrefsDir() + "/tempwall" + i + ".png");
			if (f.exists()) {
				f.delete();
			}
		}

		// Stored paths skip entries with no wallpaper. Paths were already renumbered by
		// deleteScreen, so they name the renamed files.
		int wallsize = wallpaperEntries.size();
		Set<String> wallpapers = new LinkedHashSet<String>();
		for (int i = 0; i < wallsize; i++) {
			AppLog.debug("wallpaperpath6", wallpaperEntries.get(i).path);
			if (!TextUtils.isEmpty(wallpaperEntries.get(i).path)) {
				wallpapers.add(wallpaperEntries.get(i).path);
			}

		}
		SharedPreferences.Editor editors = getSharedPreferences(ThemerPrefs.getPrefsName(), MODE_MULTI_PROCESS).edit();
		editors.remove("wallpaper");
		editors.commit();
		editors.putStringSet("wallpaper", wallpapers);
		editors.commit();
	}

	/**
	 * Tracks one screen from open: the number the database uses for its items, and its position
	 * now.
	 */
	private class ScreenSlot {
		int originalIndex;
		int currentIndex;
	}

	/**
	 * One screen's wallpaper in mode 2: the file number to read on save, the number to write, the
	 * path, and the cached bitmaps.
	 */
	private class WallpaperEntry {
		int targetIndex;
		int sourceIndex;
		boolean modified = false;
		String path;
		Bitmap fullBitmap;
		Bitmap thumbnail;
	}

	/**
	 * Orders wallpaper entries by targetIndex. onCreate uses it so entry i lines up with cell i.
	 */
	private class ScreenOrderComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareEntries((WallpaperEntry) lhs, (WallpaperEntry) rhs);
		}

		public int compareEntries(WallpaperEntry entry1, WallpaperEntry entry2) {
			if (entry1.targetIndex < entry2.targetIndex)
				return -1;
			return 1;
		}
	}

}
