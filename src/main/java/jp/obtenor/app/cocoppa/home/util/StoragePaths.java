/*
 * Builds the paths the app uses on external storage under one base directory, creates them at
 * startup, and offers helpers to empty the tmp directory, list exported zips and read a cached
 * theme's config. Each getter recomputes its path from the external storage root on every call and
 * returns it without a trailing slash, so callers add '/' themselves. getDataDir returns null
 * until initDirectories assigns dataDir.
 */
package jp.obtenor.app.cocoppa.home.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.Collator;
import java.util.Arrays;

import jp.obtenor.app.cocoppa.home.FileUtils;
import jp.obtenor.app.cocoppa.home.backup.BackupRestoreService;
import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta;
import jp.obtenor.app.cocoppa.home.DebugLog;

public class StoragePaths {

    private static final String TAG = StoragePaths.class.getSimpleName();

    public static String getBaseDir() {
        // Example: with external storage at /storage/emulated/0 this gives
        // /storage/emulated/0/United/CCP/HOME, and most getters below append to it.
        return Environment.getExternalStorageDirectory() + "/United/CCP/HOME";
    }

    public static String getExportedZipDir() {
        return getBaseDir() + "/Exported/zip";
    }

    public static String getExportedThumbsDir() {
        return getBaseDir() + "/Exported/thumbs";
    }

    public static String getUploadTempDir() {
        return getBaseDir() + "/UploadThemeTemp";
    }


    public static String getStoreCacheDir() {
        return getBaseDir() + "/StoreCache";
    }

    public static String getThemeCacheDir() {
        return getBaseDir() + "/ThemeCache";
    }

    public static String getIndividualThemeDir() {
        return getBaseDir() + "/IndividualTheme";
    }

    public static String getNewDownloadThemeDir() {
        return getBaseDir() + "/NewDownloadIndividualTheme";
    }

    public static String getDiyIconDir() {
        return getBaseDir() + "/DiyIcon";
    }

    public static String getCocoppaIconsDir() {
        return getBaseDir() + "/CocoPPa/Icons";
    }

    public static String getCocoppaWallpaperDir() {
        return getBaseDir() + "/CocoPPa/Wallpaper";
    }

    public static String getWidgetPreviewCacheDir() {
        return getBaseDir() + "/WidgetPreviewCache";
    }

    public static String getIconImageCacheDir() {
        return getBaseDir() + "/IconImageCache";
    }

    public static String getCcplWallpaperDir() {
        // Unlike the others, this folder sits beside the base directory under United rather than
        // inside it.
        return Environment.getExternalStorageDirectory() + "/United/CCPL Wallpaper";
    }

    public static String getBeautyShotsDir() {
        return getBaseDir() + "/BeautyShots";
    }

    public static String getStoreImageCacheDir() {
        return getBaseDir() + "/StoreImageCache";
    }

    public static String getSavedThemesDir() {
        return getBaseDir() + "/SavedThemes";
    }

    public static String getMyThemesDir() {
        return getBaseDir() + "/MyThemes";
    }

    public static String getTmpDir() {
        return getBaseDir() + "/tmp";
    }

    public static String getTmpDownloadDir() {
        return getBaseDir() + "/tmp_dl";
    }

    public static String getTmpWallpaperDir() {
        return getBaseDir() + "/tmpWallpaper";
    }

    public static String getPrefsDir() {
        return getBaseDir() + "/prefs";
    }

    public static String getFolderIconCacheDir() {
        // Nested inside prefs, which initDirectories creates just before this folder.
        return getPrefsDir() + "/themerfoldericoncache";
    }

    /**
     * Package-private; initDirectories fills it from the app's internal data directory.
     */
    static String dataDir;

    public static String getDataDir() {
        return dataDir;
    }


    public static String getDefaultThemeCacheDir() {
        return getBaseDir() + "/ThemeCache/default";
    }

    public static String getFallbackThemeCacheDir() {
        return getBaseDir() + "/ThemeCache/fallback";
    }

    /**
     * Creates most directories named by the getters above, records the internal data directory,
     * then calls FileUtils.initDir on the base. An exception from initDir is only logged, so
     * startup goes on.
     */
    public static void initDirectories(Context context) {
        FileUtils.createDir(getBaseDir());
        FileUtils.createDir(getMyThemesDir());
        FileUtils.createDir(getTmpDir());
        FileUtils.createDir(getTmpWallpaperDir());
        FileUtils.createDir(getExportedZipDir());
        FileUtils.createDir(getExportedThumbsDir());
        FileUtils.createDir(getPrefsDir());
        FileUtils.createDir(getFolderIconCacheDir());
        FileUtils.createDir(getStoreCacheDir());
        FileUtils.createDir(getStoreImageCacheDir());
        FileUtils.createDir(getUploadTempDir());
        FileUtils.createDir(getTmpDownloadDir());
        FileUtils.createDir(getThemeCacheDir());
        FileUtils.createDir(getIndividualThemeDir());
        FileUtils.createDir(getNewDownloadThemeDir());
        FileUtils.createDir(getCcplWallpaperDir());
        FileUtils.createDir(getBeautyShotsDir());
        FileUtils.createDir(getWidgetPreviewCacheDir());
        FileUtils.createDir(getSavedThemesDir());
        // The default and fallback folders live inside ThemeCache, which is created earlier in
        // this sequence.
        FileUtils.createDir(getDefaultThemeCacheDir());
        FileUtils.createDir(getFallbackThemeCacheDir());
        FileUtils.createDir(getDiyIconDir());
        FileUtils.createDir(getIconImageCacheDir());
        dataDir = context.getApplicationInfo().dataDir;

        try {
            FileUtils.initDir(getBaseDir());
        } catch (Exception e) {
            DebugLog.error(TAG, "error", e);
        }
    }

    /**
     * Empties tmp by deleting it and creating it again. A missing tmp is just created, and if a
     * plain file holds that path, nothing is removed and only a stack trace is printed.
     */
    public static void resetTmpDir() {
        File checkDir = new File(StoragePaths.getTmpDir());
        if (!checkDir.exists()) {
            checkDir.mkdirs();
        } else {
            if (checkDir.isDirectory()) {
                FileUtils.deleteDir(checkDir.getAbsolutePath());
                checkDir.mkdirs();
            } else {
                try {
                    throw new FileNotFoundException("Please pass a dir to delete");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String[] listExportedZips() {
        String[] zipFiles;
        try {
            zipFiles = new File(getExportedZipDir()).list();
            // Collator orders names by locale rules rather than by raw character codes.
            Arrays.sort(zipFiles, Collator.getInstance());
        } catch (Exception e) {
            DebugLog.error(TAG, "error", e);
            zipFiles = new File(StoragePaths.getExportedZipDir()).list();
        }
        return zipFiles;
    }

    public static ThemeConfigMeta getThemeConfigMeta(long serverId) {
        // Cached themes sit in folders named by server id; for example, id 42 reads ThemeCache/42
        // under the base directory.
        return BackupRestoreService.readThemeConfig(StoragePaths.getThemeCacheDir() + "/" + String.valueOf(serverId));
    }

    public static String getThemeWallpaperPath(long themeId) {
        ThemeConfigMeta config = getThemeConfigMeta(themeId);
        // A missing config, or one listing no wallpapers, yields the empty string rather than
        // null.
        if (config == null || config.wallpapers.isEmpty()) {
            return "";
        }

        String file = config.wallpapers.get(0);
        // Only the first listed wallpaper is used; for example, theme 42 with a.jpg gives the base
        // plus /ThemeCache/42/assets/wallpapers/a.jpg.
        return getThemeCacheDir() + "/" + themeId + "/assets/wallpapers/" + file;
    }

}
