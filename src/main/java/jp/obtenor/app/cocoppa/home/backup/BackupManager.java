package jp.obtenor.app.cocoppa.home.backup;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.obtenor.app.cocoppa.home.FileUtils;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.ItemInfo;
import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.LauncherModel;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.LauncherDbOps;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaHomescreen;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaIcon;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.widget.WidgetManager;

/**
 * Applies themes to the home screen: a theme's icons onto the items that open the same thing (or
 * as new shortcuts where none does), its wallpaper, and CocoPPa home screens with their icons.
 * The home screen reads the changes from the favorites table and the wallpaper preferences.
 */
public class BackupManager {

    private static final String TAG = "BackupManager";
    public static final String ACTION_COMPLETE_APPLY_HOMESCREEN = "jp.obtenor.app.cocoppa.home.completeapplyhomescreen";

    /** Applies the theme's icons and wallpaper and makes it the current theme. */
    public static void applyTheme(Context context, String themeName, ThemeConfigMeta config) {
        if (config.icons != null) {
            applyIconPack(context, themeName, config.icons);
        }
        applyWallpaper(context, themeName, config);
        ThemerPrefs.setCurrentTheme(themeName);
    }

    /** Puts each icon of the theme on the home screen. */
    public static void applyIconPack(Context context, String themeName, List<ThemeConfigMeta.AppIcon> icons) {
        HashMap<String, List<Long>> byKey = LauncherDbOps.getItemIdsByIntent(context);
        for (ThemeConfigMeta.AppIcon icon : icons) {
            applyIcon(context, themeName, icon, byKey);
        }
    }

    /** Puts one icon of the theme on the home screen. */
    public static void applyOneIcon(Context context, String themeName, ThemeConfigMeta.AppIcon icon) {
        applyIcon(context, themeName, icon, LauncherDbOps.getItemIdsByIntent(context));
    }

    private static void applyIcon(Context context, String themeName, ThemeConfigMeta.AppIcon icon,
            HashMap<String, List<Long>> byKey) {
        icon.normalize();
        Bitmap bitmap = loadIconImage(themeName, icon.asset);
        List<Long> ids = icon.componentName == null ? null : byKey.get(icon.componentName);
        if (ids != null && !ids.isEmpty()) {
            // The items that open the same thing get the theme's image.
            ContentValues values = new ContentValues();
            ItemInfo.writeBitmap(values, bitmap);
            values.put(Favorites.ICON_TYPE, 1);
            for (Long id : ids) {
                context.getContentResolver().update(Favorites.getContentUri(id, true), values, null, null);
            }
            return;
        }
        Intent intent = intentFor(context, icon);
        if (intent == null) {
            AppLog.debug(TAG, "no target for icon " + icon.componentName);
            return;
        }
        // A cell linked in the setup grid keeps its intent in intentUri and its label in title.
        String title = !TextUtils.isEmpty(icon.intentUri) ? icon.title
                : !TextUtils.isEmpty(icon.subtitle) ? icon.subtitle : icon.label;
        if (TextUtils.isEmpty(title)) {
            // An icon with no label of its own takes its action's name (phone, mail...) or else the
            // label of the app it opens (an app chosen for it).
            IntentUtil.ActionSpec action = IntentUtil.ActionSpec.findAction(icon.componentName);
            ResolveInfo app = context.getPackageManager().resolveActivity(intent, 0);
            title = action != null ? context.getString(action.titleRes)
                    : app != null ? app.loadLabel(context.getPackageManager()).toString() : null;
        }
        LauncherModel.addShortcut(context, title, intent, bitmap);
    }

    private static Bitmap loadIconImage(String themeName, String asset) {
        if (TextUtils.isEmpty(asset)) {
            return null;
        }
        File file = new File(StoragePaths.getThemeCacheDir() + "/" + themeName + "/assets/icons/" + asset);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * What the icon opens: the intent URI stored in its intentUri or else its title, the app named by
     * its component when it is on the device, the target saved for its action key, or the built-in
     * action of that key.
     */
    static Intent intentFor(Context context, ThemeConfigMeta.AppIcon icon) {
        String uri = !TextUtils.isEmpty(icon.intentUri) ? icon.intentUri : icon.title;
        if (!TextUtils.isEmpty(uri)) {
            try {
                return Intent.parseUri(uri, 0);
            } catch (URISyntaxException ignored) {
            }
        }
        String key = icon.componentName;
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (!key.startsWith("ccpl_action")) {
            ComponentName cn = ComponentName.unflattenFromString(key);
            if (cn == null) {
                return null;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            return context.getPackageManager().resolveActivity(intent, 0) != null ? intent : null;
        }
        String saved = ThemerPrefs.getStringValue(key);
        if (!TextUtils.isEmpty(saved)) {
            try {
                return Intent.parseUri(saved, 0);
            } catch (URISyntaxException ignored) {
            }
        }
        IntentUtil.ActionSpec spec = IntentUtil.ActionSpec.findAction(key);
        return spec != null ? IntentUtil.getActionIntent(spec) : null;
    }

    /** Makes the theme's first wallpaper, or a back-up's wallpaper of each page, the home screen's. */
    public static void applyWallpaper(Context context, String themeName) {
        applyWallpaper(context, themeName, BackupRestoreService.readThemeConfig(StoragePaths.getThemeCacheDir()
                + "/" + themeName));
    }

    private static void applyWallpaper(Context context, String themeName, ThemeConfigMeta config) {
        if (config == null || config.wallpapers == null || config.wallpapers.isEmpty()) {
            return;
        }
        // A back-up holds each page's wallpaper under that page's name (wall0.png, wall1.png...) and
        // tells whether each page had its own; a theme's one wallpaper, whatever its name, is the first.
        boolean perPage = config.wallpaperPerPage != null ? config.wallpaperPerPage
                : config.wallpapers.size() > 1 && config.wallpapers.get(0).matches("wall\\d\\.png");
        List<String> walls = perPage ? config.wallpapers : config.wallpapers.subList(0, 1);
        String dir = StoragePaths.getThemeCacheDir() + "/" + themeName + "/assets/wallpapers/";
        if (setWallpaperFile(context, dir, walls, -1, perPage)) {
            // Each page's own wallpaper shows on its page; one wallpaper shows on every page, as the
            // store's apply of a theme sets it.
            LauncherPrefs.putPreference(context, "jp.obtenor.app.cocoppa.home.wallpaper_multi_mode", perPage);
            LauncherPrefs.putPreference(context, "jp.obtenor.app.cocoppa.home.wallpaper_scrolling", true);
        }
    }

    /**
     * Copies the images of the folder to the saved wallpapers, a back-up's pages' (wallN.png) under
     * their names with perPage and else as wall0.png, and asks the home screen to reload them. Given a page
     * (0 and up), the image is saved as that page's and joins the other pages' wallpapers instead of
     * replacing them.
     */
    static boolean setWallpaperFile(Context context, String dir, List<String> names, int page, boolean perPage) {
        SharedPreferences prefs = context.getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
        LinkedHashSet<String> set = new LinkedHashSet<String>(page < 0 ? Collections.<String>emptySet()
                : prefs.getStringSet("wallpaper", Collections.<String>emptySet()));
        for (String name : names) {
            String path = dir + name;
            if (!new File(path).isFile()) {
                return false;
            }
            String saved = StoragePaths.getPrefsDir() + "/" + (page >= 0 ? "wall" + page + ".png"
                    : perPage && name.matches("wall\\d+\\.png") ? name : "wall0.png");
            try {
                FileUtils.copyFile(path, saved);
            } catch (Exception e) {
                AppLog.error(TAG, "can't copy wallpaper " + path, e);
                return false;
            }
            set.add(saved);
        }
        prefs.edit().putStringSet("wallpaper", set).commit();
        ThemerPrefs.setWallpaperChangeTime(System.currentTimeMillis());
        ThemerPrefs.setNeedWallpaperReload(true);
        return true;
    }

    /** Whether the home shows a wallpaper of each page's own (scrolling, multi mode). */
    private static boolean isWallpaperPerPage(Context context) {
        return LauncherPrefs.Settings.HomeScreenSettings.isWallpaperScrolling(context)
                && LauncherPrefs.Settings.HomeScreenSettings.isWallpaperMultiMode(context);
    }

    /** Applies a back-up that the import unpacked into the theme folder under this name. */
    public static void applyFromExported(Context context, String name) {
        ThemeConfigMeta config = BackupRestoreService.readThemeConfig(StoragePaths.getThemeCacheDir() + "/" + name);
        if (config == null) {
            return;
        }
        applyIconPack(context, name, config.icons);
        applyWallpaper(context, name, config);
    }

    /**
     * Backs the home screen up as a theme archive, Exported/zip/name.zip, that the import reads
     * back: each item's icon with what it opens, and the saved wallpapers with whether each page has
     * its own. The name is kept as the last exported one.
     */
    public static boolean exportTheme(Context context, String name) {
        ThemeConfigMeta config = new ThemeConfigMeta();
        config.name = name;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(new File(StoragePaths.getExportedZipDir(), name + ".zip")));
            // Each item's key as the import matches it: an app's component, a themer action's key.
            HashMap<Long, String> keys = new HashMap<Long, String>();
            for (Map.Entry<String, List<Long>> byKey : LauncherDbOps.getItemIdsByIntent(context).entrySet()) {
                for (Long id : byKey.getValue()) {
                    keys.put(id, byKey.getKey());
                }
            }
            for (ItemInfo item : LauncherModel.loadItems(context)) {
                if (item.intent == null || (item.itemType != Favorites.ITEM_TYPE_APPLICATION
                        && item.itemType != Favorites.ITEM_TYPE_SHORTCUT)) {
                    continue;
                }
                ThemeConfigMeta.AppIcon icon = new ThemeConfigMeta.AppIcon();
                icon.componentName = keys.get(item.id);
                icon.title = item.intent;
                icon.subtitle = item.title;
                if (item.icon != null) {
                    icon.asset = item.id + ".png";
                    putEntry(zos, "assets/icons/" + icon.asset, item.icon);
                }
                config.icons.add(icon);
            }
            config.wallpaperPerPage = isWallpaperPerPage(context);
            Set<String> walls = context.getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS)
                    .getStringSet("wallpaper", null);
            if (walls != null) {
                for (String path : new TreeSet<String>(walls)) {
                    File wall = new File(path);
                    if (wall.isFile()) {
                        zos.putNextEntry(new ZipEntry("assets/wallpapers/" + wall.getName()));
                        FileInputStream in = new FileInputStream(wall);
                        try {
                            FileUtils.copyStream(in, zos);
                        } finally {
                            in.close();
                        }
                        zos.closeEntry();
                        config.wallpapers.add(wall.getName());
                    }
                }
            }
            putEntry(zos, "config.json", new Gson().toJson(config).getBytes("UTF-8"));
            ThemerPrefs.setStringValue("themer_exported_name_history", name);
            return true;
        } catch (Exception e) {
            AppLog.error(TAG, "can't back up as " + name, e);
            return false;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void putEntry(ZipOutputStream zos, String name, byte[] data) throws IOException {
        zos.putNextEntry(new ZipEntry(name));
        zos.write(data);
        zos.closeEntry();
    }

    /** Places one of the theme's widgets on the home screen (its row; the home screen binds it). */
    public static void applyOneWidget(Context context, String themeName, ThemeConfigMeta.AppWidget widget) {
        int[] place = LauncherModel.findVacantPlace(context, widget.screen, widget.spanX, widget.spanY);
        if (place == null) {
            return;
        }
        ItemInfo item = new ItemInfo();
        item.itemType = Favorites.ITEM_TYPE_WIDGET;
        item.screen = place[0];
        item.cellX = place[1];
        item.cellY = place[2];
        item.spanX = widget.spanX;
        item.spanY = widget.spanY;
        ContentValues values = new ContentValues();
        values.put(Favorites.INTENT, widget.componentName);
        values.put(Favorites.TITLE, themeName);
        values.put(Favorites.APPWIDGET_ID, WidgetManager.getInstance().registerWidget(widget.componentName));
        LauncherModel.addItem(context, item, values);
    }

    /**
     * Applies a CocoPPa home screen (its JSON as the store gives it): a new page at the end with
     * each icon that opens an app at its cell, the images saved in the CocoPPa icons folder as
     * "xy.png", and the saved CocoPPa wallpaper (the new page's, where each page has its own).
     * Broadcasts ACTION_COMPLETE_APPLY_HOMESCREEN when done.
     */
    public static void applyHomeScreen(Context context, String themeJson) {
        CocoPPaHomescreen hs = new Gson().fromJson(themeJson, CocoPPaHomescreen.class);
        int screens = LauncherPrefs.Settings.HomeScreenSettings.getNumHomeScreens(context);
        int screen = screens;
        LauncherPrefs.getPrefs(context).edit()
                .putInt("jp.obtenor.app.cocoppa.home.num_home_screens", screens + 1).commit();
        if (hs != null && hs.icons != null) {
            for (CocoPPaIcon icon : hs.icons) {
                Intent intent = null;
                if (!TextUtils.isEmpty(icon.packageName)) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(icon.packageName);
                }
                // An icon that opens no app is left off; one that opens an app shows that app's label.
                if (intent == null) {
                    continue;
                }
                String title = context.getPackageManager().resolveActivity(intent, 0).loadLabel(context.getPackageManager()).toString();
                File image = new File(StoragePaths.getCocoppaIconsDir() + "/" + icon.x + "" + icon.y + ".png");
                Bitmap bitmap = image.isFile() ? BitmapFactory.decodeFile(image.getPath()) : null;
                LauncherModel.addShortcutAt(context, title, intent, bitmap, screen, icon.x, icon.y);
            }
        }
        // With a wallpaper per page, the homescreen's is its new page's.
        boolean perPage = isWallpaperPerPage(context);
        setWallpaperFile(context, StoragePaths.getCocoppaWallpaperDir() + "/", Collections.singletonList("wall0.png"),
                perPage ? screen : -1, false);
        context.sendBroadcast(new Intent(ACTION_COMPLETE_APPLY_HOMESCREEN));
    }
}
