/*
 * Lets the user choose how the launcher's home-screen wallpaper is laid out (one image for every
 * page, one wide image scrolled across the pages, or one image per page) and saves the choice.
 * Images come from the store screen or from an external picker, are copied to a temporary file and
 * sent through a crop screen. Each cropped result is written back under its page index. Page
 * thumbnails are built once the container has been laid out and hold scaled previews that are
 * cached by file path. Confirming moves or deletes launcher items for home screens that changed
 * position, writes the mode flags to the launcher preferences and copies the chosen images into
 * the prefs directory under names that carry the page index.
 */
package jp.obtenor.app.cocoppa.home;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.customwallpaper.CustomWallpaperPager;
import jp.obtenor.app.cocoppa.home.customwallpaper.crop.BitmapUtils;
import jp.obtenor.app.cocoppa.home.customwallpaper.crop.CropImage;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.notification.NotificationUtil;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.HomeScreenSettings;
import jp.obtenor.app.cocoppa.home.themestore.search.StoreListActivity;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;
import jp.obtenor.app.cocoppa.home.util.BitmapSaver;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

/**
 * Mode rules: mode 2 keeps one path per page index in pagePaths, while modes 0 and 1 read and
 * write only the entry under DEFAULT_SCREEN_KEY. Request codes of 1000 and above mark picker
 * results, and codes below 1000 mark crop results whose code equals the page index.
 */
public class WallpaperSettingActivity extends Activity {
    // 0: single, 1: scrolling, 2: multi
    private int wallpaperMode;
    /**
     * Mode to return to when the user leaves per-page mode. It is recorded when per-page mode is
     * entered and starts equal to the mode loaded from settings.
     */
    private int savedMode;
    /**
     * Default home screen setting minus one, read once in onCreate and compared again in
     * saveSettings.
     */
    private int savedScreenCount;
    /**
     * Number of pages taken from the launching intent. It bounds the per-page loops, the scroll
     * offsets and the initial screen order.
     */
    private int screenCount;
    /**
     * Key 100 stays clear of page indexes and of the values parsed from stored file names, which
     * are single digits.
     */
    private static final Integer DEFAULT_SCREEN_KEY = 100;
    /**
     * Size of one thumbnail slot, taken from the last page laid out by populateScreens. Every
     * decode and scale of a preview targets this size, or 1.5 times this width in scrolling mode.
     */
    private int cellWidth;
    private int cellHeight;
    private LayoutInflater inflater;
    private Button singleButton;
    private Button multiButton;
    /**
     * Handoff file: each picked or theme image is written here before startCrop passes its path to
     * the crop screen.
     */
    private File tempFile;
    /**
     * Target screen size, taken from the launching intent with the display size as fallback. It
     * sets the crop aspect ratio and output size.
     */
    private int availableHeight;
    private int availableWidth;
    private BitmapFactory.Options decodeOptions;
    /**
     * Position in this list is the new index of an old screen, and the value is that screen's
     * original index. It starts as 0..screenCount-1 and is read by rearrangeHomeScreens.
     */
    private ArrayList<Integer> originalScreenIndexes;
    /**
     * Fixed destination for the shared wallpaper in modes 0 and 1, and the initial value under
     * DEFAULT_SCREEN_KEY.
     */
    private String wallpaperPath = StoragePaths.getPrefsDir() + "/wall0.png";
    // 0: store, 1: initial value, 2: another app
    private int pickSource = 1;

    // key: screen index
    // the default background is store with key DEFAULT_SCREEN_KEY
    HashMap<Integer, String> pagePaths = new HashMap<Integer, String>();
    /**
     * Preview caches keyed by absolute file path. Scrolling previews are 1.5 times wider, so they
     * have a cache of their own and the same file can sit in both caches at two sizes. Both caches
     * are recycled in onDestroy.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    HashMap<String, Bitmap> scrollingBitmapCache = new HashMap<String, Bitmap>();

    private LinearLayout screenContainer;
    /**
     * Page that receives the next picked image. It is also encoded into the pick request code as
     * selectedIndex + 1000.
     */
    private int selectedIndex;

    /**
     * Derives the mode from the two stored flags. Multi with scrolling gives 2, multi without
     * scrolling gives 0, and scrolling alone gives 1; with neither flag set, the field keeps its
     * default of 0. Views are only wired here; thumbnails wait for the first layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        originalScreenIndexes = new ArrayList<Integer>();
        setContentView(R.layout.wallpaper_setting_activity);

        // Half-size ARGB_4444 decoding, used when a theme's wallpaper asset is re-encoded into the
        // temp file, to keep memory low.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        decodeOptions.inSampleSize = 2;

        boolean scrolling = HomeScreenSettings.isWallpaperScrolling(this);
        boolean multiMode = HomeScreenSettings.isWallpaperMultiMode(this);

        // Inverse of the mapping written by saveSettings, where multi is true for modes 0 and 2
        // and scrolling is true for modes 1 and 2.
        if (multiMode && scrolling) {
            wallpaperMode = 2;
        } else if (multiMode && !scrolling){
            wallpaperMode = 0;
        } else if (!multiMode && scrolling){
            wallpaperMode = 1;
        }

        savedMode = wallpaperMode;

        tempFile = new File(StoragePaths.getTmpWallpaperDir(), "temp_wall.pic");

        // Stored as a zero-based value, so a default setting of 3 gives 2.
        savedScreenCount = HomeScreenSettings.getHomeScreenDefault(this) - 1;

        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        availableWidth = getIntent().getIntExtra("availableX", size.x);
        availableHeight = getIntent().getIntExtra("availableY", size.y);

        // Restores per-page paths saved earlier by saveWallpaperPaths. The default entry is put in
        // first, so modes 0 and 1 always have a path to preview.
        SharedPreferences wallPrefs = getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
        Set<String> wallPapers = wallPrefs.getStringSet("wallpaper", null);

        pagePaths.put(DEFAULT_SCREEN_KEY, wallpaperPath);

        if(wallPapers != null){
            for(String str: wallPapers){
                try {
                    // Reads the single character just before the four-character extension, so
                    // "/x/wall3.png" gives page 3. A non-digit there throws NumberFormatException
                    // and the catch skips that entry.
                    int screenIndex = Integer.valueOf(str.charAt(str.length() - 5) + "");
                    pagePaths.put(screenIndex, str);
                } catch (Exception e){
                }
            }
        }

        // With no extra the count is 0. The per-page loops and the initial order list are then
        // empty, though thumbnails still come from the application's bitmap list.
        screenCount = getIntent().getIntExtra("numHomeScreens", 0);

        for(int i=0; i<screenCount; i++){
            originalScreenIndexes.add(i);
        }

        // Must run after every field above is set, because the button handlers and the layout
        // listener read those fields.
        initViews();

        AppLog.debug("max mem", String.valueOf(MyApplication.getMaxHeapKb() / 1024));
    }

    /**
     * Wires the mode tabs, the store button, one button for each external image source, cancel and
     * OK. Thumbnail creation is deferred to a global-layout callback because the container height
     * is zero until layout.
     */
    private void initViews(){
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        singleButton = (Button) findViewById(R.id.wallpaper_single);
        multiButton = (Button) findViewById(R.id.wallpaper_multi);
        updateModeButtons();
        singleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switching out of per-page mode does anything. The earlier non-multi mode is
                // restored, with 2 mapped to 1 so this tab never lands back in per-page mode.
                if (wallpaperMode != 2) {
                    return;
                }

                wallpaperMode = savedMode == 2 ? 1 : savedMode;

                selectedIndex = 0;
                updateModeButtons();
                populateScreens();
            }
        });

        multiButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current mode is saved so the single tab can return to it later. Thumbnails
                // are rebuilt so each page gets a click listener for selection.
                if (wallpaperMode == 2) {
                    return;
                }
                savedMode = wallpaperMode;
                wallpaperMode = 2;

                updateModeButtons();
                populateScreens();
            }
        });

        findViewById(R.id.btn_download).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Source 0 marks a store pick. The request code carries the target page, so page 2
                // gives 1002.
                pickSource = 0;
                HashMap<String, String> wpParams = new HashMap<String, String>();
                wpParams.put("item_type", "wp");
                wpParams.put("is_cocoppa", "1");
                wpParams.put("is_direct", "1");
                Intent intent = StoreListActivity.newIntent(WallpaperSettingActivity.this, wpParams);
                startActivityForResult(intent, selectedIndex + 1000);
            }
        });

        final LinearLayout divider = (LinearLayout) findViewById(R.id.divider);
        PackageManager packageManager = getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Lists every activity that answers an image GET_CONTENT request and adds an icon and
        // label for each one to the divider layout.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        for (final ResolveInfo resolveInfo : list) {
            final String label = resolveInfo.loadLabel(packageManager).toString();
            final Drawable drawable = resolveInfo.loadIcon(packageManager);

            // Entries with an empty label or a missing icon are skipped, as is one fixed label.
            if(TextUtils.isEmpty(label) || drawable == null || label.equals("CocoPPa")) { continue;}

            View es = inflater.inflate(R.layout.extra_source_list_item, null);
            final ClickableImageView m = (ClickableImageView) es.findViewById(R.id.icon);
            m.setImageDrawable(drawable);
            TextView t = (TextView) es.findViewById(android.support.v4.R.id.text);
            t.setText(label);
            divider.addView(es);

            m.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickSource = 2;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.setType("image/*");
                    // Sets the component explicitly so the chosen app opens directly and no
                    // chooser appears.
                    i.setClassName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                    startActivityForResult(i, selectedIndex + 1000);
                }
            });
        }

        findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findViewById(R.id.okButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Source 1 means nothing was picked during this visit. Only then, and when the
                // review popup is due, is a notification alarm scheduled five seconds later.
                if (pickSource == 1 && ThemerPrefs.shouldShowReviewPopup()) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.SECOND, 5);

                    NotificationUtil.scheduleAlarm(WallpaperSettingActivity.this, c, 4, "review_order");
                }
                // The last argument maps the mode to its tab name: 2 is Multi, 0 is Single and
                // anything else is Scrolling.
                AnalyticsTracker.sendEventWithLabel(WallpaperSettingActivity.this,
                        "\u8a2d\u7f6e\u5b8c\u4e86",
                        "\u30e1\u30cb\u30e5\u30fc\u7d4c\u7531\u58c1\u7d19",
                        wallpaperMode == 2 ? "Multi" : wallpaperMode == 0 ? "Single" : "Scrolling");
                // Settings are written before RESULT_OK, so the caller can already read the new
                // values when it resumes.
                saveSettings();
                setResult(RESULT_OK);
                ((MyApplication) getApplication()).setSharedFlag(true);
                finish();
            }
        });

        screenContainer = (LinearLayout) findViewById(R.id.horizontal_scroll);

        // The callback runs on every layout pass. The child-count check limits it to the first
        // pass after the container is empty, once the height needed for slot sizing is known.
        screenContainer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // populateScreens adds children, so without this check each later layout would
                // rebuild all the thumbnails.
                if(screenContainer.getChildCount() > 0) {
                    return;
                }
                populateScreens();
            }
        });
    }

    private void populateScreens(){
        // 8dp converted to pixels, added to each slot width as spacing.
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        screenContainer.removeAllViews();

        Application app = getApplication();
        ArrayList<Bitmap> bitmaps = ((MyApplication) app).getBitmaps();
        // With no page snapshots there is nothing to show, so the screen closes.
        if (bitmaps == null) {
            finish();
            return;
        }

        Bitmap b;
        for(int i=0; i<bitmaps.size(); i++){
            b = bitmaps.get(i);

            View view = inflater.inflate(R.layout.view, null);
            final ClickableImageView touchLayout = (ClickableImageView) view.findViewById(R.id.icon);

            // Keeps the snapshot's aspect ratio at the container height. A 720x1280 snapshot in a
            // 300px tall container gives 300*720/1280 = 168 (truncated), then 168 plus the gap.
            int containerHeight = screenContainer.getHeight();
            int desireWidth = (int) ((float)containerHeight * b.getWidth() / b.getHeight());
            desireWidth = desireWidth + gap;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.width = desireWidth;
            params.height = containerHeight;
            view.setLayoutParams(params);

            // Highlights the selected page only in per-page mode. Other pages keep the layout's
            // default background.
            if (wallpaperMode == 2 && i == selectedIndex) {
                view.findViewById(R.id.selected).setBackgroundColor(getResources().getColor(R.color.check_color));
            }

            // Set before loadScaledBitmap runs further down in this loop, because that method
            // sizes its output from these fields.
            cellWidth = desireWidth;
            cellHeight = containerHeight;

            touchLayout.setImageBitmap(b);
            // Pages get a selection click listener only in per-page mode. Clicking a page repaints
            // every child's marker so exactly one is highlighted.
            if(wallpaperMode != 2) {
                touchLayout.setOnTouchListener(null);
            } else {
                final int pageIndex = i;
                touchLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedIndex = pageIndex;
                        for(int i=0; i<screenContainer.getChildCount(); i++) {
                            View selected = screenContainer.getChildAt(i).findViewById(R.id.selected);
                            selected.setBackgroundColor(i == selectedIndex ? getResources().getColor(R.color.check_color) : Color.TRANSPARENT);
                        }
                    }
                });
            }

            ImageView iv = (ImageView) view.findViewById(R.id.preview);
            iv.setLayoutParams(params);

            // In per-page mode a page with no stored path keeps its plain snapshot. The other
            // modes all preview the one default path.
            String bp = null;
            if(pagePaths != null) {
                switch (wallpaperMode) {
                    case 2:
                        bp = pagePaths.get(i);
                        break;
                    default:
                        bp = pagePaths.get(DEFAULT_SCREEN_KEY);
                }
            }

            try{
                if(bp != null && !bp.isEmpty()) {
                    AppLog.debug("WallpaperSettingActivity", bp);
                    // Decoding failures, including a missing file, are caught below. The page is
                    // still added without a wallpaper preview.
                    b = loadScaledBitmap(bp);
                    if(wallpaperMode == 1) {
                        showScrollingPage(iv, b, i);
                    } else {
                        showPageImage(iv, b);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            screenContainer.addView(view);
        }
    }

    /**
     * Returns the cached preview for this path when one exists in the current mode's cache.
     * Otherwise the file is decoded with the largest power-of-two sample size that keeps both
     * sides at or above the slot size, scaled to the exact slot size and cached.
     */
    private Bitmap loadScaledBitmap(String filepath) throws FileNotFoundException{
        // The cache depends on the mode, so switching modes decodes the file again at the other
        // size.
        Bitmap resultBitmap = wallpaperMode == 1?
                scrollingBitmapCache.get(filepath) : bitmapCache.get(filepath);
        if(resultBitmap != null ){
            return resultBitmap;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, o);

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        int srcWidth = cellWidth;
        int srcHeight = cellHeight;

        // The int compound assignment truncates, so a width of 181 becomes 271.
        if(wallpaperMode == 1) {
            srcWidth *= 1.5;
        }

        // Halves while both halves stay at or above the target. A 1440x2560 image with a 180x320
        // target stops at scale 8 (180x320). In scrolling mode the target is 270x320, and the loop
        // stops at scale 4 because 180 < 270.
        while(true){
            if(width_tmp/2 < srcWidth || height_tmp/2 < srcHeight){
                break;
            }
            width_tmp/=2;
            height_tmp/=2;
            scale*=2;
        }

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inSampleSize = scale;
        op.inPurgeable = true;
        Bitmap b = null;

        // On OutOfMemoryError the decode is retried with ARGB_4444, which uses two bytes per pixel
        // instead of four.
        try{
            b = BitmapFactory.decodeFile(filepath, op);
        }catch(OutOfMemoryError e){
            System.gc();
            op.inPreferredConfig = Bitmap.Config.ARGB_4444;
            b = BitmapFactory.decodeFile(filepath, op);
        }

        if(wallpaperMode == 1) {
            // Scrolling previews are 1.5 slots wide, so showScrollingPage can take a slot-wide
            // window at a different offset for each page.
            resultBitmap = Bitmap.createScaledBitmap(b, (int)(cellWidth*1.5), cellHeight, true);
            scrollingBitmapCache.put(filepath, resultBitmap);
        } else {
            resultBitmap = Bitmap.createScaledBitmap(b, cellWidth, cellHeight, true);
            bitmapCache.put(filepath, resultBitmap);
        }

        // createScaledBitmap can return the source itself when the size already matches. Recycling
        // it in that case would destroy the cached preview.
        if (b != resultBitmap) {
            b.recycle();
        }

        return resultBitmap;
    }

    /**
     * Frees the page snapshots held by the application object, every cached preview and the shared
     * image cache, then detaches the view tree.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MyApplication) getApplication()).recycleBitmaps();
        if (scrollingBitmapCache != null) {
            for(String key : scrollingBitmapCache.keySet()) {
                Bitmap bitmap = scrollingBitmapCache.get(key);
                bitmap.recycle();
            }
        }

        if (bitmapCache != null){
            for (String key : bitmapCache.keySet()) {
                Bitmap bitmap = bitmapCache.get(key);
                bitmap.recycle();
            }
        }
        MyApplication.getInstance().clearImageCache();
        releaseViews(findViewById(R.id.wallpaper_setting_root));
        System.gc();
    }

    /**
     * The single tab shows as selected for modes 0 and 1, and the multi tab only for mode 2.
     */
    private void updateModeButtons() {
        if (wallpaperMode != 2) {
            singleButton.setTextColor(getResources().getColor(R.color.color_wallpaper_btn_selected));
            multiButton.setTextColor(getResources().getColor(R.color.color_wallpaper_btn_normal));
            singleButton.setBackgroundResource(R.drawable.tab_right_selected);
            multiButton.setBackgroundResource(R.drawable.tab_left_normal);
        } else {
            singleButton.setTextColor(getResources().getColor(R.color.color_wallpaper_btn_normal));
            multiButton.setTextColor(getResources().getColor(R.color.color_wallpaper_btn_selected));
            singleButton.setBackgroundResource(R.drawable.tab_left_normal);
            multiButton.setBackgroundResource(R.drawable.tab_right_selected);
        }
    }

    /**
     * Copies a slot-wide window of the wide preview, with the offsets spread evenly so page 0
     * starts at the left edge and the last page ends at the right edge.
     */
    private void showScrollingPage(ImageView previewResource, Bitmap image, int index) {
        // With a 270px image, a 180px slot and 5 screens, the step is 90/4 = 22.5, so page 4
        // starts at 90. With one screen the float division by zero becomes NaN when multiplied by
        // index 0, and the int cast turns that into 0.
        int startPos = (int) ((float)(image.getWidth() - cellWidth) / (screenCount - 1) * index);
        Bitmap b = Bitmap.createBitmap(cellWidth, cellHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        AppLog.debug("WallpaperSettingActivity", String.valueOf(cellWidth));
        AppLog.debug("WallpaperSettingActivity", String.valueOf(image.getWidth()));
        c.drawBitmap(image,
                new Rect(startPos, 0, cellWidth + startPos, cellHeight),
                new Rect(0, 0, cellWidth, cellHeight), null);
        previewResource.setImageBitmap(b);
        System.gc();
    }

    private void showPageImage(ImageView previewResource, Bitmap image) {
        previewResource.setImageBitmap(image);
        System.gc();
    }

    /**
     * Sends the temp file to the crop screen. Subtracting 1000 turns the pick request code back
     * into the page index, so the crop result arrives below 1000 and reaches the crop branch of
     * onActivityResult.
     */
    private void startCrop(int requestCode) {
        Intent i = new Intent(this, CropImage.class);
        i.putExtra("image-path", tempFile.getPath());
        i.putExtra("scale", true);
        // True only when no source was chosen during this visit, because pickSource keeps its
        // initial value of 1.
        i.putExtra("is_ccpl", pickSource == 1);
        // Modes 0 and 2 crop to the full screen size. Scrolling mode crops a square whose side is
        // the screen height.
        if (wallpaperMode != 1) {
            i.putExtra("aspectX", availableWidth);
            i.putExtra("aspectY", availableHeight);
            i.putExtra("outputX", availableWidth);
            i.putExtra("outputY", availableHeight);
        } else {
            i.putExtra("aspectX", availableHeight);
            i.putExtra("aspectY", availableHeight);
            i.putExtra("outputX", availableHeight);
            i.putExtra("outputY", availableHeight);
        }
        i.putExtra("wallpaper_mode", wallpaperMode);
        i.putExtra("availableX", availableWidth);
        System.gc();
        startActivityForResult(i, requestCode - 1000);
    }

    /**
     * Handles both stages of a pick. Request codes of 1000 and above carry the picked source, and
     * lower codes carry a cropped image for that page. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if(requestCode >= 1000){
                // Outside product mode there is no crop step. The theme asset or picked content is
                // copied straight to prefs/wall0.png, and settings are saved and the screen
                // closes.
                if (!ThemerPrefs.isProductMode()) {
                    try {
                        Bundle bundle = data.getExtras();
                        String wallPath = StoragePaths.getPrefsDir() + "/wall0.png";

                        // A positive theme id means the store returned a theme. Its wallpaper is
                        // read from that theme's cached assets directory.
                        if (bundle != null && bundle.getLong("key_theme_id", 0) > 0) {
                            long themeId = bundle.getLong("key_theme_id");

                            String themeAssetsPath = StoragePaths.getThemeCacheDir() + "/" + themeId + "/assets/wallpapers/wall0.png";

                            FileUtils.copyFile(new File(themeAssetsPath), new File(wallPath));
                        } else {
                            ContentResolver cr = getContentResolver();
                            InputStream in = cr.openInputStream(data.getData());
                            FileOutputStream outStream = new FileOutputStream(wallPath);
                            FileUtils.copyStream(in, outStream);
                            outStream.close();
                            in.close();
                        }

                        // Any failure in the copy is caught below. In that case nothing is saved
                        // and the screen stays open.
                        saveSettings();
                        setResult(RESULT_OK);
                        ((MyApplication) getApplication()).setSharedFlag(true);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLog.debug("screennumber", String.valueOf(requestCode));
                    try {
                        InputStream in;
                        Bundle bundle = data.getExtras();
                        // A result with a full-image extra goes straight to cropping, and the temp
                        // file is not rewritten here.
                        if (bundle != null && (bundle.getString("key_cocoppa_image_full") != null || bundle.getString("KEY_CCPL_IMAGE_FULL") != null)) {
                            startCrop(selectedIndex + 1000);
                            return;
                        } else if (bundle != null && bundle.getLong("key_theme_id", 0) > 0 && bundle.getBoolean("key_from_ccph_list_Flg", false)) {
                            startCrop(requestCode);
                            return;
                        } else if (bundle != null && bundle.getLong("key_theme_id", 0) > 0) {
                            long themeId = bundle.getLong("key_theme_id");

                            String themeAssetsPath = StoragePaths.getThemeCacheDir() + "/" + themeId + "/assets/wallpapers/wall0.png";
                            File themeAssetsFile = new File(themeAssetsPath);

                            // If the theme's cached wallpaper file is missing, the method returns
                            // and nothing changes.
                            if (!themeAssetsFile.exists()) {
                                return;
                            }

                            try {
                                Bitmap bm = null;
                                // The decode is retried after an OutOfMemoryError, again at half
                                // size and ARGB_4444.
                                try {
                                    bm = BitmapFactory.decodeFile(themeAssetsFile.getAbsolutePath(), decodeOptions);
                                } catch (OutOfMemoryError ex) {
                                    System.gc();
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 2;
                                    options.inPreferredConfig = Bitmap.Config.ARGB_4444 ;
                                    bm = BitmapFactory.decodeFile(themeAssetsFile.getAbsolutePath(), options);
                                }

                                // A file that cannot be decoded closes the whole screen without
                                // saving.
                                if (bm == null) {
                                    finish();
                                    return;
                                }

                                // Re-encodes the theme image as JPEG at quality 100 into the
                                // handoff file that the crop screen reads.
                                FileOutputStream out = new FileOutputStream(tempFile);
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                                bm.recycle();
                                System.gc();
                            } catch (Exception e) {
                                Log.e("WallpaperSettingActivity", "Error while creating temp file", e);
                                return;
                            }
                        } else {
                            ContentResolver cr = getContentResolver();
                            in = cr.openInputStream(data.getData());
                            // Copies the picked content into the temp file. The nested finally
                            // blocks close both streams even when the copy throws.
                            try {
                                FileOutputStream outStream = new FileOutputStream(tempFile);
                                try {
                                    FileUtils.copyStream(in, outStream);
                                } finally {
                                    outStream.close();
                                }
                            } finally {
                                in.close();
                            }
                        }
                        // Reached after the theme and content-URI branches have written the temp
                        // file. A copy failure is logged by the catch below and skips the crop.
                        startCrop(requestCode);
                    } catch (Exception e) {
                        Log.e("WallpaperSettingActivity", "Error while creating temp file", e);
                    }
                }
            } else {
                try{
                    // A crop result without a path is ignored.
                    String croppedPath = data.getStringExtra("image-path");
                    if(croppedPath != null){
                        // The crop screen reports the mode back. When that extra is missing,
                        // scrolling mode (1) is used.
                        wallpaperMode = data.getIntExtra("wallpaper_mode", 1);

                        File croppedImage = new File(croppedPath);
                        String path = croppedImage.getParent();

                        // The cropped file is copied to a sibling named after the page, for
                        // example 2.png, so a later crop does not overwrite an earlier page's
                        // image.
                        File newPlace = new File(path, requestCode + ".png");

                        FileUtils.copyPath(croppedPath, newPlace.getCanonicalPath());

                        Bitmap b = null;
                        // Decoding also fills the preview cache, so a later populateScreens call
                        // finds this preview without reading the file again.
                        b = decodeWallpaperFile(newPlace);

                        AppLog.debug("WallpaperSettingActivity", "onActivityResult: b.width=" + b.getWidth() + "; b.hight=" + b.getHeight());

                        // Per-page mode records the path and refreshes only the child at that page
                        // index. Modes 0 and 1 store the shared path and refresh every page.
                        if(wallpaperMode == 2){
                            pagePaths.put(requestCode, newPlace.getAbsolutePath());

                            LinearLayout v = (LinearLayout)screenContainer.getChildAt(requestCode);
                            ImageView iv = (ImageView)v.findViewById(R.id.preview);
                            showPageImage(iv, b);
                        }else if(wallpaperMode == 0){
                            // Each page shows the same slot-sized bitmap instance.
                            pagePaths.put(DEFAULT_SCREEN_KEY, newPlace.getAbsolutePath());
                            for(int i=0; i<screenCount; i++){
                                LinearLayout v = (LinearLayout)screenContainer.getChildAt(i);
                                ImageView iv = (ImageView)v.findViewById(R.id.preview);
                                showPageImage(iv, b);
                            }

                        }else if(wallpaperMode == 1){
                            // Each page draws its own window of the one wide bitmap.
                            pagePaths.put(DEFAULT_SCREEN_KEY, newPlace.getAbsolutePath());
                            for(int i=0; i<screenCount; i++){
                                LinearLayout v = (LinearLayout)screenContainer.getChildAt(i);
                                ImageView iv = (ImageView)v.findViewById(R.id.preview);
                                showScrollingPage(iv, b, i);
                            }
                        }
                    }
                }catch(Exception e){
                    Log.e("WallpaperSettingActivity", e.getMessage());
                }
            }
        }
    }

    /**
     * Decodes a file through a file URI, using the same power-of-two sampling as loadScaledBitmap,
     * then scales to the slot size (1.5 times wider in scrolling mode). The result is cached under
     * the absolute path.
     */
    private Bitmap decodeWallpaperFile(File file) throws FileNotFoundException {
        Bitmap b = null;

        Uri uri = Uri.fromFile(file);
        String bitmapKey = file.getAbsolutePath();

        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        // The bounds pass consumes its stream, so a second stream is opened for the real decode
        // below.
        InputStream boundsIn = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(boundsIn, null, o);
        } finally {
            BitmapUtils.closeQuietly(boundsIn);
        }
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        AppLog.debug("WallpaperSettingActivity", "before decode: width=" + o.outWidth + "; hight=" + o.outHeight);

        int desireWidth = cellWidth;
        int desireHeight = cellHeight;
        if(wallpaperMode == 1){
            desireWidth = (int) (cellWidth * 1.5);
        }

        // Example: a 1080x1920 crop with a 180x320 target reaches scale 4 (270x480), then stops
        // because 135 < 180.
        while(true){
            if(width_tmp/2 < desireWidth || height_tmp/2 < desireHeight){
                break;
            }
            width_tmp/=2;
            height_tmp/=2;
            scale*=2;
        }

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inSampleSize = scale;
        op.inPreferredConfig = Bitmap.Config.ARGB_4444;
        op.inPurgeable = true;
        // Unlike loadScaledBitmap, this decode always uses ARGB_4444 rather than falling back to
        // it after a failure.
        InputStream imageIn = getContentResolver().openInputStream(uri);
        try {
            b = BitmapFactory.decodeStream(imageIn, null, op);
        } finally {
            BitmapUtils.closeQuietly(imageIn);
        }

        AppLog.debug("WallpaperSettingActivity", "after decode: width=" + b.getWidth() + "; hight=" + b.getHeight());

        // The key matches what loadScaledBitmap looks up, so both methods share one preview per
        // path and mode.
        if (wallpaperMode == 1) {
            b = Bitmap.createScaledBitmap(b, (int)(cellWidth * 1.5), cellHeight, true);
            scrollingBitmapCache.put(bitmapKey, b);
        } else {
            b = Bitmap.createScaledBitmap(b, cellWidth, cellHeight, true);
            bitmapCache.put(bitmapKey, b);
        }
        AppLog.debug("WallpaperSettingActivity", "after scale: width=" + b.getWidth() + "; hight=" + b.getHeight());

        return b;
    }

    /**
     * Writes into the launcher's own preferences file, putting only values that differ from the
     * current settings. Home screen items are rearranged first, then the wallpaper files are
     * saved.
     */
    @SuppressWarnings("deprecation")
    private void saveSettings(){
        SharedPreferences prefs = WallpaperSettingActivity.this.getSharedPreferences("jp.obtenor.app.cocoppa.home_launcher_settings_preferences",Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();

        //move apps if needed and remove appInfo from db
        rearrangeHomeScreens();

        // Mode 0 stores multi=true with scrolling=false, mode 1 multi=false with scrolling=true,
        // and mode 2 both true. This matches the decoding in onCreate.
        boolean multi = (wallpaperMode == 0 || wallpaperMode == 2);
        boolean scrolling = (wallpaperMode != 0);
        if(multi != HomeScreenSettings.isWallpaperMultiMode(this)) {
            editor.putBoolean("jp.obtenor.app.cocoppa.home.wallpaper_multi_mode", multi);
        }
        if(scrolling != HomeScreenSettings.isWallpaperScrolling(this)) {
            editor.putBoolean("jp.obtenor.app.cocoppa.home.wallpaper_scrolling", scrolling);
        }

        // The page count saved is the number of thumbnails shown, which is the application's
        // snapshot count.
        if(screenContainer.getChildCount() != HomeScreenSettings.getNumHomeScreens(this)){
            editor.putInt("jp.obtenor.app.cocoppa.home.num_home_screens", screenContainer.getChildCount());
        }
        if (savedScreenCount + 1 != HomeScreenSettings.getHomeScreenDefault(this)) {
        }
        // Writes to a different preferences file and commits on its own, before the launcher
        // editor above is committed.
        saveWallpaperPaths();

        editor.commit();
        MyApplication.setThemeChanged(true);
    }

    /**
     * Copies the chosen wallpapers into the prefs directory and stores their paths.
     */
    @SuppressWarnings("deprecation")
    private void saveWallpaperPaths() {
        // The old set is removed and committed first, so when nothing is collected below the key
        // stays absent.
        SharedPreferences prefs = getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove("wallpaper");
        editor.commit();

        LinkedHashSet<String> wallPapers = null;
        // Per-page mode saves one file for each page. The other modes run the single-file copy,
        // and the set stored is the fixed prefs wall0.png path.
        if (wallpaperMode == 2) {
            wallPapers = collectMultiWallpapers();
            BitmapSaver.save(this);
        } else {
            collectSingleWallpaper();
            wallPapers = new LinkedHashSet<String>();
            wallPapers.add(wallpaperPath);
        }

        // An empty set is never stored, so the key stays removed.
        if (wallPapers == null || wallPapers.isEmpty()) {
            return;
        }

        editor.putStringSet("wallpaper", wallPapers);
        editor.commit();
    }

    /**
     * Copies each page's wallpaper into the prefs directory.
     */
    private LinkedHashSet<String> collectMultiWallpapers() {
        // Insertion order follows the page loop. Pages with no usable image are skipped, and the
        // file name still carries each page's index for onCreate to read back.
        LinkedHashSet<String> wallpapers = new LinkedHashSet<String>();
        for (int i=0; i<screenCount; i++) {
            String path = pagePaths.get(i);
            boolean deleteFlag = true;
            // A page with no chosen image falls back to the current theme's wallpaper file. That
            // file is copied but never deleted.
            if (path == null || path.isEmpty()) {

                File current = CustomWallpaperPager.getCurrentThemeFile(this);
                if (current == null || !current.exists()) {
                    continue;
                }

                path = current.getAbsolutePath();
                deleteFlag = false;

            } else if (path.endsWith("prefs/wall" + i + ".png")) {
                // The path is already the page's prefs file, so nothing is copied or deleted.
                wallpapers.add(path);
                continue;
            }

            // Example: page 2 holding a crop result named 2.png is copied to prefs/wall2.png, and
            // then 2.png is deleted.
            try {
                String backup = StoragePaths.getPrefsDir() + "/wall" + i + ".png";
                FileUtils.copyPath(path, backup);
                wallpapers.add(backup);
            } catch (Exception e) {
                Log.e("WallpaperSettingActivity", "Error while copying wallpaper", e);
                deleteFlag = false;
            }

            // The source is deleted only after a successful copy from a source that is not the
            // theme fallback. Errors during deletion are ignored.
            if (deleteFlag) {
                try {
                    AppLog.debug("WallpaperSettingActivity", "delete file: " + path);
                    FileUtils.delete(path);
                } catch (Exception e) {
                }
            }
        }

        return wallpapers;
    }

    /**
     * Copies the shared wallpaper into the prefs directory.
     */
    private LinkedHashSet<String> collectSingleWallpaper() {
        LinkedHashSet<String> wallpapers = new LinkedHashSet<String>();

        // Same rules as the per-page copy, applied to the single shared path and the fixed
        // wall0.png target.
        String path = pagePaths.get(DEFAULT_SCREEN_KEY);
        boolean deleteFlag = true;
        // Returns null when there is neither a chosen image nor a theme wallpaper file.
        if (path == null || path.isEmpty()) {

            File current = CustomWallpaperPager.getCurrentThemeFile(this);
            if (current == null || !current.exists()) {
                return null;
            }

            path = current.getAbsolutePath();
            deleteFlag = false;

        } else if (path.endsWith("prefs/wall0.png")) {
            // The prefs file is already in place, so there is nothing to copy.
            wallpapers.add(path);
            return wallpapers;
        }

        try {
            String backup =  StoragePaths.getPrefsDir() + "/wall0.png";
            FileUtils.copyPath(path, backup);
            wallpapers.add(backup);
        } catch (Exception e) {
            Log.e("WallpaperSettingActivity", "Error while copying wallpaper", e);
            deleteFlag = false;
        }

        // A temporary crop result is removed once its copy exists in the prefs directory.
        if (deleteFlag) {
            try {
                AppLog.debug("WallpaperSettingActivity", "delete file: " + path);
                FileUtils.delete(path);
            } catch (Exception e) {
            }
        }

        return wallpapers;
    }

    /**
     * Moves items of home screens whose position changed and removes items of dropped screens.
     */
    private void rearrangeHomeScreens(){
        // Loops over the screen count stored in settings, not the count passed to this screen.
        int n = HomeScreenSettings.getNumHomeScreens(this);
        for(int i=0; i<n; i++){
            // Example: with the list [0, 2, 3], screen 2 is at position 1, so its items move to
            // screen 1. Screen 1 is not in the list, so its items are deleted.
            if(originalScreenIndexes.contains(i)){
                if(originalScreenIndexes.indexOf(i) != i){
                    ArrayList<Long> ids = LauncherDbOps.getItemIdsOnScreen(WallpaperSettingActivity.this, i);
                    if(!ids.isEmpty()){
                        for(Long id: ids){
                            LauncherDbOps.setScreen(this, id, originalScreenIndexes.indexOf(i));
                        }
                    }
                }
            }else{
                //remove the screen's items
                ArrayList<Long> ids = LauncherDbOps.getItemIdsOnScreen(WallpaperSettingActivity.this, i);
                // Deletes the items from the launcher database and also removes them through
                // AppComparators.
                LauncherDbOps.deleteItems(this, ids);
                AppComparators.removeItems(this, ids);
            }
        }
    }

    /**
     * Detaches background drawable callbacks and removes children recursively, so the drawables no
     * longer hold the views after destruction.
     */
    private void releaseViews(View container){
        if(container.getBackground() != null){
            container.getBackground().setCallback(null);
        }

        // AdapterView throws UnsupportedOperationException from removeAllViews, so adapter-backed
        // views are left as they are.
        if(container instanceof ViewGroup && !(container instanceof AdapterView)){
            for(int i=0; i<((ViewGroup)container).getChildCount(); i++){
                releaseViews(((ViewGroup)container).getChildAt(i));
            }
            ((ViewGroup)container).removeAllViews();
        }
    }
}
