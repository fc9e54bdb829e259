/*
 * Draws a launcher wallpaper behind the home-screen pages using three image views: a centre slot
 * for the current page and left and right slots for its neighbours. initWallpapers or
 * reloadWallpapers picks a mode, reads the per-page file paths from shared preferences into
 * wallpaperPaths and starts asynchronous loads into the slots. While the workspace scrolls,
 * onScroll turns its 0-to-1 offset into slot positions or alpha. When scrolling settles,
 * onWallpaperStopped rotates the three view references so a neighbour becomes the centre and
 * reloads only the slot moved to the far side, while onPageJumped reloads all three. scrollState,
 * lastScreen and lastOffset carry a gesture across these callbacks, so initWallpapers must run
 * before any of them.
 */
package jp.obtenor.app.cocoppa.home.customwallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.FileUtils;
import jp.obtenor.app.cocoppa.home.Launcher;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.Workspace;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

public class CustomWallpaperPager {

    /**
     * Maps a 0-based page index to a wallpaper file path; in mode 1 it holds every page found, in
     * other modes at most the default page's entry.
     */
    HashMap<Integer, String> wallpaperPaths = new HashMap<Integer, String>();
    Launcher launcher;
    FrameLayout container;
    Workspace workspace;
    /**
     * onWallpaperStopped swaps the same three views among these fields, so each name means a slot
     * position rather than a fixed view from the layout.
     */
    ImageView leftView;
    ImageView centerView;
    ImageView rightView;
    /**
     * screenHeight excludes the status bar; wallpaperWidth is set only in mode 2, where it equals
     * screenHeight.
     */
    int screenWidth, screenHeight, wallpaperWidth;
    /**
     * 0-based index of the default page; the defaultPage arguments are 1-based.
     */
    int defaultIndex;
    /**
     * Page the three slots are currently centred on; onWallpaperStopped compares it with the
     * workspace page to choose the rotation direction.
     */
    int lastScreen;
    /**
     * Offset distance between adjacent pages, set in reloadWallpapers.
     */
    float pageStep;
    /**
     * Offset from the previous scroll callback; comparing it with the new offset fixes the scroll
     * direction.
     */
    float lastOffset = 0f;
    /**
     * Offset range of the current gesture, fixed when the direction is chosen and used to turn an
     * offset into 0-to-1 progress.
     */
    float startOffset, endOffset;
    
    /**
     * 0 idle, 1 moving toward the next page, 2 toward the previous page, 3 just after a jump,
     * where the next onScroll only takes the offset as its new baseline.
     */
    int scrollState = 0;
    /**
     * While true, the scroll callbacks still track direction and offsets but leave the views where
     * they are.
     */
    private boolean locked = false;

    
    /**
     * 0, 1 or 2 as set by setMode; every positioning method branches on this value.
     */
    private int wallpaperMode;
    private String transitionType;

    /**
     * Set from outside and consumed once by the next onPageJumped.
     */
    public boolean reloadPending = false;
    
    /**
     * Only stores references; the slot views are looked up in initWallpapers, so no other method
     * can run before that.
     */
    public CustomWallpaperPager(Launcher launcher) {
        this.launcher = launcher;
        this.workspace = launcher.workspace;
        this.container = (FrameLayout) this.launcher.findViewById(R.id.hp2_root);

    }

    /**
     * Looks up the slot views, measures the usable height and hands off to reloadWallpapers with
     * the default page as the starting index.
     */
    public void initWallpapers(
            int pageCount, int defaultPage, int width, int height, boolean scrolling, boolean transition) {
        leftView = (ImageView) launcher.findViewById(R.id.left_custom_wallpaper);
        centerView = (ImageView) launcher.findViewById(R.id.center_custom_wallpaper);
        rightView = (ImageView) launcher.findViewById(R.id.right_custom_wallpaper);

        this.screenWidth = width;
        this.screenHeight = height;
        int statusBarHeight = 0;
        // Any failure to look up the platform status bar height leaves it at 0, so the full height
        // is used.
        try {
            int resourceId = this.launcher.getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0)
                statusBarHeight = this.launcher.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
        }
        // For example, 1920 minus a 63-pixel status bar gives 1857, which mode 2 also uses as the
        // wallpaper width.
        this.screenHeight -= statusBarHeight;

        // defaultPage is 1-based: page 1 becomes index 0.
        defaultIndex = defaultPage - 1;

        
        
        transitionType = Settings.HomeScreenSettings.getWallpaperTransition(MyApplication.getInstance());

        this.reloadWallpapers(pageCount, defaultPage, defaultIndex, scrolling, transition);
    }

    
    /**
     * Re-reads the settings and rebuilds every slot; it is public and called directly, so it
     * repeats setup from initWallpapers instead of relying on it.
     */
    public void reloadWallpapers(int pageCount, int defaultPage,
            int index, boolean scrolling, boolean transition) {
        
        // Dropping the shared options makes the next display build them again.
        WallpaperImageLoader.displayOptions = null;
        
        transitionType = Settings.HomeScreenSettings.getWallpaperTransition(MyApplication.getInstance());
        
        defaultIndex = defaultPage - 1;
        
        // Must run before anything below reads wallpaperMode.
        setMode(scrolling, transition);
        
        // The index argument, not the workspace page, becomes the baseline that onWallpaperStopped
        // compares against.
        lastScreen = index;
        // Workspace offsets run from 0 on the first page to 1 on the last, so one page is
        // 1/(pageCount-1). With 5 pages that is 0.25, and page index 2 starts at 0.5.
        pageStep = 1f / (pageCount-1);
        // Starts from the offset of the page actually shown, so the first onScroll compares
        // against where the workspace is. With one page the float division gives Infinity rather
        // than throwing.
        lastOffset = workspace.getCurrentPage() * pageStep;
        
        // Clear previous wallpapers from image loader cache
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Evicts wall0.png to wall9.png from the memory cache, so files rewritten under the same
        // names are decoded again instead of served from the cache.
        for (int i = 0; i < 10; i++) {
            MemoryCacheUtils.removeFromCache("file://" + StoragePaths.getPrefsDir() + "/wall" + i
                    + ".png", imageLoader.getMemoryCache());
        }
        
        // Mode 2 uses only the centre view and pans one image across all pages.
        if (wallpaperMode == 2) {
            centerView.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            
            // The image becomes a square as wide as the screen is tall, which leaves
            // wallpaperWidth minus screenWidth pixels to pan through.
            wallpaperWidth = screenHeight;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(wallpaperWidth, screenHeight);
            centerView.setLayoutParams(params);
            // FIT_XY stretches the file to the square view whatever its aspect ratio.
            centerView.setScaleType(ImageView.ScaleType.FIT_XY);
            centerView.invalidate();
            container.invalidate();
            collectWallpapers();
            
            try {
                centerView.setImageBitmap(null);
                // Mode 2 loads wall0.png here, whatever collectWallpapers found.
                new WallpaperImageLoader(StoragePaths.getPrefsDir() + "/wall0.png", centerView, wallpaperMode);
            } catch (Exception e) {
                Log.e("ThemerCustomWallpaper", "wall doesn't exist", e);
            }
        } else {
            centerView.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            
            // Copying the left slot's layout undoes the square size a previous mode 2 gave the
            // centre view.
            centerView.setLayoutParams(leftView.getLayoutParams());
            resetPositions();
            
            collectWallpapers();
            
            // Both modes centre on the page actually shown, so the slots of both its neighbours are
            // filled (mode 0 loads the same wall0.png into every slot).
            loadWallpapers(pageCount, workspace.getCurrentPage());
        }
    }

    /**
     * Rebuilds wallpaperPaths from the stored set, first evicting the old paths' bitmaps from the
     * memory cache.
     */
    private void collectWallpapers() {
        if (wallpaperPaths != null) {
            WallpaperPreloader.clearMemoryCache(wallpaperPaths.values());
            wallpaperPaths.clear();
        }

        // A missing preference gives null and leaves the map empty.
        Set<String> wallSet = launcher.getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS).getStringSet("wallpaper",
                null);
        if (wallSet != null) {
            int count = workspace.getChildCount();
            if (wallpaperMode == 1) {
                for (String path : wallSet) {
                    // The page index is the single character before the four-character extension:
                    // for .../wall3.png it is 3. A non-digit there throws NumberFormatException
                    // out of this method, and an index above 9 cannot be expressed.
                    int screen = Integer.valueOf("" + path.charAt(path.length() - 5));
                    // Entries for pages beyond the workspace's current child count are ignored.
                    if (screen < count) {
                        wallpaperPaths.put(screen, path);
                    }
                }
            } else {                                // Other modes use only the default wallpaper

                for (String path : wallSet) {
                    
                    AppLog.debug("ThemerCustomWallpaper", "wall =" + path + "; mDefaultWallpaperIndex =" + defaultIndex);
                    int screen = Integer.valueOf("" + path.charAt(path.length() - 5));
                    // Only the file for the default page is kept, stored under defaultIndex.
                    if (screen == defaultIndex) {
                        wallpaperPaths.put(defaultIndex, path);
                    }
                }
            }
            AppLog.debug("ThemerCustomWallpaper", "wallpapers are:" + wallpaperPaths.values().toString());
        }
    }

    /**
     * Loads the centre, right and left slots for centerIndex and skips a neighbour that would fall
     * outside 0 to pageCount-1. A failed lookup puts the bundled bg drawable in that slot instead.
     */
    private void loadWallpapers(int pageCount, int centerIndex) {
        AppLog.debug("ThemerCustomWallpaper", "loadWallpapers centerIndex = " + centerIndex);
        String centerF;
        try {
            if (wallpaperMode == 1) {
                // Mode 1 resolves the page's own file, with the fallbacks that getWallpaperPath
                // applies.
                centerF = getWallpaperPath(centerIndex);
            } else {
                centerF = StoragePaths.getPrefsDir() + "/wall0.png";
            }
            AppLog.debug("ThemerCustomWallpaper", "wallpaper centerF = " + centerF);
            // Clearing first keeps the previous image from showing while the asynchronous load
            // runs, and the slot stays empty if the file is missing.
            centerView.setImageBitmap(null);
            new WallpaperImageLoader(centerF, centerView, wallpaperMode);

        } catch (Exception e) {
            centerView.setImageResource(R.drawable.bg);
        }

        String rightF;
        // Example: with 5 pages, centre index 4 has no right neighbour, so the right slot keeps
        // whatever it showed before.
        if (centerIndex + 1 <= pageCount - 1) {
            try {
                if (wallpaperMode == 1) {
                    rightF = getWallpaperPath(centerIndex + 1);
                } else {
                    rightF = StoragePaths.getPrefsDir() + "/wall0.png";
                }
                AppLog.debug("ThemerCustomWallpaper", "wallpaper rightF = " + rightF);
                rightView.setImageBitmap(null);
                new WallpaperImageLoader(rightF, rightView, wallpaperMode);

            } catch (Exception e) {
                Log.e("ThemerCustomWallpaper", "wall doesn't exist", e);
                rightView.setImageResource(R.drawable.bg);
            }
        }
            
        String leftF;
        if (centerIndex - 1 >= 0) {
            try {
                if (wallpaperMode == 1) {
                    leftF = getWallpaperPath(centerIndex - 1);
                } else {
                    leftF = StoragePaths.getPrefsDir() + "/wall0.png";
                }
                AppLog.debug("ThemerCustomWallpaper", "wallpaper leftF = " + leftF);
                leftView.setImageBitmap(null);
                new WallpaperImageLoader(leftF, leftView, wallpaperMode);
                
            } catch (Exception e) {
                Log.e("ThemerCustomWallpaper", "wall doesn't exist", e);
                leftView.setImageResource(R.drawable.bg);
            }
        }
    }

    /**
     * Puts the slots back in their resting layout after a reload; transitionType is read again
     * first because the setting can change between reloads.
     */
    public void resetPositions() {
        transitionType = Settings.HomeScreenSettings.getWallpaperTransition(MyApplication.getInstance());
        // Mode 0: the neighbours sit one screen width to either side of the opaque centre.
        if (wallpaperMode == 0) {
            
            centerView.setAlpha(1f);
            leftView.setAlpha(1f);
            
            rightView.setAlpha(1f);
            centerView.animate().x(0).setDuration(0);
            leftView.animate().x((-1f) * screenWidth).setDuration(0);
            rightView.animate().x(screenWidth).setDuration(0);
    
        } else if (wallpaperMode == 1) {
            // Fade stacks all three slots at x 0 so that changing alpha blends between them; slide
            // keeps them opaque.
            if (transitionType.equals("fade")) {
                centerView.setX(0);
                leftView.setX(0);
                rightView.setX(0);
            } else {
                centerView.setAlpha(1f);
                leftView.setAlpha(1f);
                rightView.setAlpha(1f);
            }
        }
    }

    /**
     * Moves toward the next page; position is progress from 0 (current page) to 1 (next page). A
     * duration of 0 places the views at once, otherwise they animate.
     */
    public void scrollTo(float position, long duration) {
        if (wallpaperMode == 0) {
            if (duration == 0) {
                // Example with width 1080 and position 0.5: right at 540, centre at -540, left at
                // -1620, so the images move as one strip.
                rightView.setX(screenWidth * (1 - position));
                centerView.setX((-1) * position * screenWidth);
                leftView.setX((-1) * position * screenWidth - screenWidth);
            } else {
                rightView.animate().x(screenWidth * (1 - position)).setDuration(duration);
                centerView.animate().x((-1) * position * screenWidth).setDuration(duration);
                leftView.animate().x((-1) * position * screenWidth - screenWidth).setDuration(duration);
            }
            
        } else if (wallpaperMode == 1) {
            // Fade cross-fades the centre into the right slot: at 0.25 the right slot is 25%
            // opaque and the centre 75%.
            if (transitionType.equals("fade")) {
                if (duration == 0) {
                    rightView.setAlpha(position);
                    centerView.setAlpha(1 - position);
                } else {
                    rightView.animate().alpha(position).setDuration(duration);
                    centerView.animate().alpha(1 - position).setDuration(duration);
                }
            } else {
                if (duration == 0) {
                    // Slide in mode 1 moves only the right and centre slots; the right one enters
                    // from x = width and reaches 0 at position 1.
                    rightView.setX((-1) * position * screenWidth + screenWidth);
                    centerView.setX((-1) * position * screenWidth);
                } else {
                    rightView.animate().x((-1) * position * screenWidth + screenWidth).setDuration(duration);
                    centerView.animate().x((-1) * position * screenWidth).setDuration(duration);
                }
            }
        }
    }

    /**
     * Mirror of scrollTo for moving toward the previous page: position 0 is the current page and 1
     * the previous one.
     */
    public void scrollFromLeft(float position, long duration) {
        if (wallpaperMode == 0) {
            if (duration == 0) {
                // Example with width 1080 and position 0.5: left at -540, centre at 540, right at
                // 1620.
                leftView.setX(-1 * screenWidth * (1 - position));
                centerView.setX(screenWidth * (position));
                rightView.setX(screenWidth + screenWidth * (position));
            } else {
                leftView.animate().x(-1 * screenWidth * (1 - position)).setDuration(duration);
                centerView.animate().x(screenWidth * (position)).setDuration(duration);
                rightView.animate().x(screenWidth + screenWidth * (position)).setDuration(duration);
            }
            
        } else if (wallpaperMode == 1) {
            if (transitionType.equals("fade")) {
                if (duration == 0) {
                    leftView.setAlpha(position);
                    centerView.setAlpha(1 - position);
                } else {
                    leftView.animate().alpha(position).setDuration(duration);
                    centerView.animate().alpha(1 - position).setDuration(duration);
                }
            } else {
                if (duration == 0) {
                    leftView.setX(screenWidth * (position) -screenWidth);
                    centerView.setX(screenWidth * (position));
                } else {
                    leftView.animate().x(screenWidth * (position) -screenWidth).setDuration(duration);
                    centerView.animate().x(screenWidth * (position)).setDuration(duration);
                }
            }
        }
    }


    /**
     * Snaps the slots to rest with no animation: centre at 0, neighbours one width out. Mode 1
     * fade instead hides the neighbours, because all three are stacked at x 0.
     */
    public void snapToCenter() {
        if (wallpaperMode == 0) {
            centerView.animate().x(0).setDuration(0);
            leftView.animate().x(screenWidth * (-1)).setDuration(0);
            rightView.animate().x(screenWidth).setDuration(0);
        } else if (wallpaperMode == 1) {
            if (transitionType.equals("fade")) {
                centerView.setAlpha(1f);
                leftView.setAlpha(0f);
                rightView.setAlpha(0f);
            } else {
                centerView.setAlpha(1f);
                leftView.setAlpha(1f);
                rightView.setAlpha(1f);
                centerView.animate().x(0).setDuration(0);
                leftView.animate().x(screenWidth * (-1)).setDuration(0);
                rightView.animate().x(screenWidth).setDuration(0);
            }
        }
    }
    
    /**
     * Refills only the slot that onWallpaperStopped rotated to the far side: the right slot after
     * moving right, the left slot after moving left. Returns at once when no wallpaper paths were
     * collected.
     */
    private void prepareBitmaps(int centerScreen, boolean right) {
        AppLog.debug("ThemerCustomWallpaper", "prepareWallpaperBitmaps centerIndex = " + centerScreen);
        if (wallpaperPaths.isEmpty()) {
            return;
        }
        int pageCount = workspace.getChildCount();
        // At an edge, the slot with no page beyond it is cleared; with a single page only the
        // right slot is.
        if (centerScreen + 1 == pageCount) {
            /* On the last page there is no right wallpaper */
            rightView.setImageBitmap(null);
        } else if (centerScreen == 0) {
            /* On the first page there is no left wallpaper */
            leftView.setImageBitmap(null);
        }

        if (right) {
            String rightF;
            if (centerScreen + 1 <= pageCount - 1) {
                try {
                    if (wallpaperMode == 1) {
                        rightF = getWallpaperPath(centerScreen + 1);
                    } else {
                        rightF = StoragePaths.getPrefsDir() + "/wall0.png";
                    }
                    AppLog.debug("ThemerCustomWallpaper", "prepareWallpaperBitmaps rightF = " + rightF);
                    rightView.setImageBitmap(null);
                    new WallpaperImageLoader(rightF, rightView, wallpaperMode);
                    
                } catch (Exception e) {
                    Log.e("ThemerCustomWallpaper", "wall doesn't exist", e);
                    rightView.setImageResource(R.drawable.bg);
                }
            }
        } else {
            String leftF;
            if (centerScreen - 1 >= 0) {
                try {
                    if (wallpaperMode == 1) {
                        leftF = getWallpaperPath(centerScreen - 1);
                    } else {
                        leftF = StoragePaths.getPrefsDir() + "/wall0.png";
                    }
                    AppLog.debug("ThemerCustomWallpaper", "prepareWallpaperBitmaps leftF = " + leftF);
                    leftView.setImageBitmap(null);
                    new WallpaperImageLoader(leftF, leftView, wallpaperMode);
                    
                } catch (Exception e) {
                    Log.e("ThemerCustomWallpaper", "wall doesn't exist", e);
                    leftView.setImageResource(R.drawable.bg);
                }
            }
        }
    }

    /**
     * Returns the page's stored path; when the page has none, returns the current theme's
     * wallpaper path if that file exists, otherwise null.
     */
    private String getWallpaperPath(int index) throws Exception {
        String path;
        try {
            // A missing entry makes new File(null) throw, which falls back to the current theme wallpaper
            new File(wallpaperPaths.get(index));
            path =  wallpaperPaths.get(index);
            
        } catch (Exception e) {
                File wallFile = getCurrentThemeFile(launcher);
                if (wallFile == null || !wallFile.exists()) {
                    return null;
                } else {
                    return getCurrentThemePath(launcher);
                }
        }
        return path;
    }

    /**
     * Receives the workspace scroll offset, 0 on the first page and 1 on the last. The first
     * change after rest fixes the direction and the offset range from the current page. Later
     * calls in the same gesture reuse them, so a reversal mid-gesture keeps the first direction.
     */
    public void onScroll(float offset) {
        if (wallpaperMode == 2) {
            slideCenter(offset);
        } else {
            if (scrollState == 3) {
                scrollState = 0;
                lastOffset = offset;
            } else {
                if (scrollState == 0) {
                    if (offset > lastOffset) {
                        scrollState = 1;
                        endOffset = workspace.getCurrentPage() * pageStep + 1;
                        startOffset = workspace.getCurrentPage() * pageStep;
                    } else if (lastOffset > offset) {
                        scrollState = 2;
                        startOffset = workspace.getCurrentPage() * pageStep - 1;
                        endOffset = workspace.getCurrentPage() * pageStep;
                    }
                }
                if (scrollState == 1 && !locked) {
                    // Example with 5 pages, on page 2: startOffset 0.5 and pageStep 0.25, so
                    // offset 0.625 gives scrollTo(0.5).
                    scrollTo((offset - startOffset) / pageStep, 0);
                } else if (scrollState == 2 && !locked) {
                    // Same page moving left: endOffset 0.5, and offset 0.375 gives
                    // -(0.375-0.5)/0.25 = 0.5, passed to scrollFromLeft.
                    scrollFromLeft(-1 * (offset - endOffset) / pageStep, 0);
                }
                // Recorded even while locked, so direction detection stays current.
                lastOffset = offset;
            }
        } 
    }
    

    /**
     * Mode 2 panning: the centre view's x follows the offset directly, so the image crosses its
     * spare width once over all pages. Direction is tracked as in onScroll, but both directions
     * give the same x.
     */
    private void slideCenter(float offset) {
        if (scrollState == 0) {
            if (offset > lastOffset) {
                scrollState = 1;
                endOffset = workspace.getCurrentPage() * pageStep + 1;
                startOffset = workspace.getCurrentPage() * pageStep;
            } else if (lastOffset > offset) {
                scrollState = 2;
                startOffset = workspace.getCurrentPage() * pageStep - 1;
                endOffset = workspace.getCurrentPage() * pageStep;
            }
        }
        // Example: a wallpaperWidth of 1857 and a width of 1080 leave 777 pixels, and at offset
        // 0.5 the view sits at about -388.
        float spaceMax = wallpaperWidth - screenWidth;
        if (scrollState == 1 && !locked) {
            centerView.setX((-1) * offset * spaceMax);
        } else if (scrollState == 2 && !locked) {
            centerView.setX((-1) * offset * spaceMax);
        }
        lastOffset = offset;
    }
    

    /**
     * Called when scrolling settles; compares the workspace page with lastScreen to decide how the
     * slots move.
     */
    public void onWallpaperStopped() {
        Log.v("ThemerCustomWallpaper", "wallpaper stopped, currentScreen=" + workspace.getCurrentPage() + "; lastScreen="
                + lastScreen);
        if (wallpaperMode == 2) {
            syncPage();
        } else {
            int currentScreen = workspace.getCurrentPage();

            // On the same page this returns without rotating; in mode 1 with the slide transition
            // on a page that is neither first nor last, the slots are first snapped back to rest.
            if (currentScreen == lastScreen) {
                scrollState = 0;
                if (wallpaperMode == 1 && "slide".equals(Settings.HomeScreenSettings
                        .getWallpaperTransition(launcher)) && currentScreen != 0 && currentScreen != workspace
                        .getChildCount() - 1) {
                    snapToCenter();
                }
                return;
            }

            // Rotating references instead of reloading lets the neighbour already showing become
            // the centre with no decode; only the slot moved to the far side needs a new image.
            boolean scrollingRight = currentScreen > lastScreen;
            if (scrollingRight) {
                ImageView temp = leftView;
                leftView = centerView;
                centerView = rightView;
                rightView = temp;
            } else {
                ImageView temp = rightView;
                rightView = centerView;
                centerView = leftView;
                leftView = temp;
            }
            // Snapping has to follow the swap so each view lands at its new slot's position.
            snapToCenter();

            lastScreen = currentScreen;
            scrollState = 0;
            // Fills the slot on the side travelled toward: moving right from page 2 to 3 loads
            // page 4 into the new right slot.
            prepareBitmaps(currentScreen, scrollingRight);
            locked = false;
        }
    }

    /**
     * Mode 2 counterpart of onWallpaperStopped: there are no neighbour slots to rotate, so it only
     * resets tracking when the page has changed.
     */
    private void syncPage() {
        int currentScreen = workspace.getCurrentPage();
        if (currentScreen != lastScreen) {
            boolean scrollingRight = currentScreen > lastScreen;
            snapToCenter();

            lastScreen = currentScreen;
            scrollState = 0;
            locked = false;
        }
    }

    public void onPageScrolledIndex(int index, int offsetPx) {
    }

    public void onPageSelected(int selectedPage) {
    }

    /**
     * Handles a jump to screenNumber without a swipe. It reloads all three slots around that page
     * and sets state 3, so the offset change caused by the jump is not treated as a swipe.
     */
    public void onPageJumped(int screenNumber) {
        AppLog.debug("ThemerCustomWallpaper", "wallPaperJumped to screenNumber = " + screenNumber);
        scrollState = 3;
        lastScreen = screenNumber;
        // The slots are placed at rest before their images change.
        snapToCenter();
        int pageCount = workspace.getChildCount();
        String centerF;
        try {
            if (wallpaperMode == 1) {
                centerF = getWallpaperPath(screenNumber);
            } else {
                centerF = StoragePaths.getPrefsDir() + "/wall0.png";
            }
            centerView.setImageBitmap(null);
            new WallpaperImageLoader(centerF, centerView, wallpaperMode);
        } catch (Exception e) {
            Log.e("ThemerCustomWallpaper", "wall doesn't exist");
            centerView.setImageResource(R.drawable.bg);

        }
        String rightF;
        // A neighbour slot outside 0 to pageCount-1 is left as it was.
        if (screenNumber + 1 <= pageCount - 1) {
            try {
                if (wallpaperMode == 1) {
                    rightF = getWallpaperPath(screenNumber + 1);
                } else {
                    rightF = StoragePaths.getPrefsDir() + "/wall0.png";
                }
                rightView.setImageBitmap(null);
                new WallpaperImageLoader(rightF, rightView, wallpaperMode);
                AppLog.debug("ThemerCustomWallpaper", "setright properly");
            } catch (Exception e) {
                Log.e("ThemerCustomWallpaper", "wall doesn't exist");
                rightView.setImageResource(R.drawable.bg);
            }
        }
        String leftF;
        if (screenNumber - 1 >= 0) {
            try {
                if (wallpaperMode == 1) {
                    leftF = getWallpaperPath(screenNumber - 1);
                } else {
                    leftF = StoragePaths.getPrefsDir() + "/wall0.png";
                }
                leftView.setImageBitmap(null);
                new WallpaperImageLoader(leftF, leftView, wallpaperMode);
                AppLog.debug("ThemerCustomWallpaper", "setleft properly");
            } catch (Exception e) {
                Log.e("ThemerCustomWallpaper", "wall doesn't exist");
                leftView.setImageResource(R.drawable.bg);
            }
        } 

        // A pending reload is consumed here. On page 0 in mode 1, the left slot, which has no page
        // of its own, is given page 0's wallpaper.
        if (reloadPending) {
            reloadPending = false;
            if (screenNumber == 0 && wallpaperMode == 1) { 
                try {
                    leftF = getWallpaperPath(0);
                    leftView.setImageBitmap(null);
                    new WallpaperImageLoader(leftF, leftView, wallpaperMode);
                } catch (Exception e) {
                    Log.e("ThemerCustomWallpaper", "wall doesn't exist");
                    leftView.setImageResource(R.drawable.bg);
                }
            } 
        }
    }

    // 0: shared wallpaper slides with the pages, 1: one wallpaper per page, 2: single wallpaper panned across pages
    private void setMode(boolean scrolling, boolean transition) {
        // When both flags are false, no branch matches and the previous mode stays in effect.
        if (scrolling && !transition) {
            wallpaperMode = 0;
        } else if (scrolling && transition) {
            wallpaperMode = 1;
        } else if (!scrolling && transition) {
            wallpaperMode = 2;
        }
    }
    
    /**
     * Builds the current theme's wallpaper file from the current_theme preference in the shared
     * wallpaper directory; the file may not exist.
     */
    public static File getCurrentThemeFile(Context context) {
        SharedPreferences themePrefs = context.getSharedPreferences(
                ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
        String wallPaperName = themePrefs.getString("current_theme", "");
        return new File(StoragePaths.getCcplWallpaperDir() + "/" + wallPaperName + ".png");
    }

    /**
     * Same path as getCurrentThemeFile, returned as a string.
     */
    public static String getCurrentThemePath(Context context) {
        SharedPreferences themePrefs = context.getSharedPreferences(
                ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
        String wallPaperName = themePrefs.getString("current_theme", "");
        return StoragePaths.getCcplWallpaperDir() + "/" + wallPaperName + ".png";
    }
    
    //--------------------------------------------------------------------------
    // Wallpaper loading classes etc. with Image loader
    // --------------------------------------------------------------------------

    protected static class WallpaperImageLoader {

        /**
         * Callers discard each instance; all the work happens in the constructor.
         */
        ImageView target;
        String uri;
        private String path;
        private int mode;
        /**
         * Shared by all instances and fetched on first display.
         */
        static ImageLoader imageLoader = null;
        /**
         * Built lazily on first display and reset to null by reloadWallpapers so it is built
         * again.
         */
        static DisplayImageOptions displayOptions = null;

        /**
         * Starts a display only when the file exists. Otherwise a display still pending for the
         * target (started for another page) is dropped, so it keeps what the caller left in it,
         * usually a cleared bitmap.
         */
        WallpaperImageLoader(String wallpaperPath, ImageView target, int wallpaperMode) {
            this.target = target;
            uri = "file://" + wallpaperPath;
            this.path = wallpaperPath;
            this.mode = wallpaperMode;
            if (FileUtils.exists(wallpaperPath)) {
                display();
            } else if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().cancelDisplayTask(target);
            }
        }

        /**
         * Starts an asynchronous load into the target. The options decode to the view's exact size
         * in full-colour ARGB_8888 and cache in memory but not on disk. Nothing happens until the
         * image loader has been initialised.
         */
        private void display() {
            AppLog.debug("fileUri", uri);
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
            if (displayOptions == null) {
                displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .build();
            }
            if (imageLoader.isInited()) {
            	Log.d("ThemerCustomWallpaper", "File Uri : " + uri);
                imageLoader.displayImage(uri, target, displayOptions);
            }
        }
    }
}
