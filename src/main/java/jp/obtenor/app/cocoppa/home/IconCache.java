/*
 * Resolves, renders and caches per-activity icons and labels for the home screen, keyed by
 * ComponentName. An icon comes from the app's own resources, or, when an icon pack is selected,
 * from that pack's drawables by a name derived from the activity class, with the app icon as the
 * fallback. loadEntry builds each entry once. It takes the label from persisted preferences, the
 * caller's label map or the package manager, and the icon from a PNG in the icon cache directory
 * or from a fresh rendering that it then saves there. Public lookups hold the cache map's lock
 * while calling loadEntry, and removeIcon clears the persisted label and file so the next load
 * rebuilds both.
 */
package jp.obtenor.app.cocoppa.home;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.util.BitmapSaver;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

public class IconCache {
    /**
     * Density passed to getDrawableForDensity, taken from the launcher large icon density.
     */
    private final int iconDensity;
    private final MyApplication app;
    
    /**
     * Entries keyed by component; every access to this map is synchronized on the map itself.
     */
    private final HashMap<ComponentName, CacheEntry> cache = new HashMap<ComponentName, CacheEntry>(50);
    /**
     * Rendered once at construction. isDefaultIcon compares against it by identity, so only this
     * exact instance counts as the default.
     */
    private final Bitmap defaultIcon;
    /**
     * The value "default_iconpack" selects the apps' own icons; any other value is used as the
     * package name of an icon pack.
     */
    private String iconPackName;
    private final PackageManager packageManager;
    
    private IconPackLoader iconPackLoader;

    public IconCache(MyApplication app) {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        this.app = app;

        packageManager = app.getPackageManager();
        iconDensity = activityManager.getLauncherLargeIconDensity();
        // Must stay after iconDensity is set, because createDefaultBitmap goes through
        // loadDrawable, which reads it.
        defaultIcon = createDefaultBitmap();
        iconPackName = ThemerPrefs.getCurrentIconPack();
    }

    public void setIconPackName(String iconPackName) {
        this.iconPackName = iconPackName;
    }
    
    public Drawable getDefaultIcon() {
        return loadDrawable(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    /**
     * Fetches the "large" icon for this application.
     *
     * @param resources the resources of the package
     * @param iconId the id of the icon within the resources
     */
    public Drawable loadDrawable(Resources resources, int iconId) {
        Drawable d = null;

        try {
            d = resources.getDrawableForDensity(iconId, iconDensity);
        } catch (Exception e) {
        }

        // A missing resource, or any exception from the density lookup, falls back to the system
        // default app icon.
        if (d == null) {
            d = getDefaultIcon();
        }

        return d;
    }
    
    /**
     * Looks up the package's resources by name; an unknown package or an icon id of 0 yields the
     * system default icon instead.
     */
    public Drawable loadDrawableFromPackage(String packageName, int iconId){
        Resources resources = null;
        try {
            resources = packageManager.getResourcesForApplication(packageName);
        } catch (NameNotFoundException e) {
        }

        // If the icon was come from an application's resource, it will have a
        // resource id.
        return resources != null && iconId != 0 ? loadDrawable(resources, iconId) : getDefaultIcon();
    }
    public Drawable getIcon(ResolveInfo info) {
        return getIconForActivity(info.activityInfo);
    }

    public Drawable getIconForActivity(ActivityInfo info) {
        Drawable iconDrawable = null;
        Resources resources = null;
        
        // Default pack: draw the activity's own icon resource at the launcher density, or the
        // system default icon when the resources or the id are missing.
        if( this.iconPackName.equals("default_iconpack") ) {
            try {
                resources = packageManager.getResourcesForApplication(info.applicationInfo);
            } catch (NameNotFoundException e) {
            }

            // If the icon was come from an application's resource, it will have a
            // resource id.
            if( resources != null ) {
                int iconId = info.getIconResource();
                if (iconId != 0) {
                    return loadDrawable(resources, iconId);
                }
            }
            iconDrawable =  getDefaultIcon();
        } else {
            Resources res = null;
            try {
                res = packageManager.getResourcesForApplication(iconPackName);
            } catch (NameNotFoundException e) {
                // A missing icon pack is reset to the default both here and in preferences, so
                // later calls take the first branch; this call falls through to the activity's own
                // icon.
                setIconPackName("default_iconpack");
                
                ThemerPrefs.getPrefs()
                    .edit()
                    .putString(
                        "themer_cur_icon_pack", "default_iconpack")
                    .commit();
            }
            if( res != null ) {
                // Derives the pack drawable name from the activity class, e.g.
                // "com.example.app.MainActivity" becomes "com_example_app_mainactivity".
                String iconName = info.name.toLowerCase().replace(".", "_");
                if(iconName.startsWith("com_android")) {
                  AppLog.debug("Launcher.IconCache","iconName=" + iconName);
                }
                int iconId = res.getIdentifier(iconName, "drawable", iconPackName);
                if(iconId != 0) {
                    iconDrawable = res.getDrawable(iconId);
                }
                if( iconDrawable == null ) {
                    // No drawable of that name: the pack loader chooses instead, with the
                    // activity's own icon passed as its fallback. The loader is kept in a field
                    // and replaced on each such call.
                    iconPackLoader = IconPackLoader.load(res, iconPackName);
                    if(iconPackLoader != null) {
                        iconDrawable =
                            iconPackLoader.getIcon(res, info,
                                info.loadIcon(packageManager));
                    }
                }
            }
            if(iconDrawable == null) {
                // Last resort for the pack path: the activity's own icon as the package manager
                // loads it.
                iconDrawable = info.loadIcon(packageManager);
            }
        }
        return iconDrawable;
    }

    private Bitmap createDefaultBitmap() {
        Drawable d = getDefaultIcon();
        // Sizes are clamped to at least 1 because Bitmap.createBitmap rejects zero or negative
        // dimensions, and a drawable without an intrinsic size reports -1.
        Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
                Math.max(d.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(c);
        // Detaches the canvas from the bitmap before the bitmap is kept.
        c.setBitmap(null);
        return b;
    }

    /**
     * Blanks the component's persisted label and deletes its cached PNG, so a later loadEntry
     * treats it as new and renders and saves it again. The map entry is removed even if that
     * cleanup throws, e.g. when the component has no entry.
     */
    public void removeIcon(ComponentName component) {
        try {
          AppLog.debug("remove app",component.toString());
          String activityName;
          synchronized (cache) {
              activityName = cache.get(component).key;
          }
          ThemerPrefs.setCachePackage(activityName, "");
          FileUtils.deleteFile(StoragePaths.getIconImageCacheDir() +
              "/" + 
              activityName +
              ".png");
        } catch(Exception e) {
            e.printStackTrace();
        }
        synchronized (cache) {
            cache.remove(component);
        }
    }

    public void clear() {
        synchronized (cache) {
            cache.clear();
        }
    }

    /**
     * Fills the item's title and icon from the cached or freshly loaded entry.
     */
    public void updateItem(AppInfo item, ResolveInfo info, HashMap<Object, CharSequence> labelCache) {
        synchronized (cache) {
            CacheEntry entry = loadEntry(item.component, info, labelCache);
            item.title = entry.label;
            item.icon = entry.icon;
        }
    }

    public Bitmap getIconForIntent(Intent intent) {
        Bitmap b = null;
        synchronized (cache) {

            ResolveInfo info = packageManager.resolveActivity(intent, 0);
            ComponentName component = intent.getComponent();

            // Intents that do not resolve, or that have no explicit component, get the shared
            // default bitmap; getIconForComponent returns null in the same case.
            if (info == null || component == null) {
                b = defaultIcon;
            } else {
                b = loadEntry(component, info, null).icon;
            }
        }

        return b;
    }

    public Bitmap getIconForComponent(ComponentName component, ResolveInfo info, HashMap<Object, CharSequence> labelCache) {
        Bitmap b = null;
        synchronized (cache) {
            if (info == null || component == null) {
                b = null;
            } else {
                b = loadEntry(component, info, labelCache).icon;
            }
        }

        return b;
    }

    public boolean isDefaultIcon(Bitmap icon) {
        return defaultIcon == icon;
    }

    /**
     * Callers hold the cache lock. An existing entry is returned unchanged, and a new one is put
     * into the map before it is filled, so each component is built at most once until it is
     * removed or the cache is cleared.
     */
    private CacheEntry loadEntry(ComponentName component, ResolveInfo info, HashMap<Object, CharSequence> labelCache) {
        CacheEntry entry =  cache.get(component);

        System.currentTimeMillis();

        if (entry == null) {
            entry = new CacheEntry();
            cache.put(component, entry);

            ComponentName componentName = AppComparators.getComponentName(info);
           
            String activityName = "", label="";
            if(ThemerPrefs.getUpdateApps().contains(component.getPackageName())) {
              AppLog.debug("update data",component.getPackageName());
              ThemerPrefs.removeUpdateApp(component.getPackageName());
              // Packages flagged as updated skip the persisted label, so the label and icon are
              // rebuilt; the flag is consumed here.
              activityName = componentName.toString().replaceAll("/", "");
            } else {
                try {
                    // Key for both the label preference and the PNG name: ComponentName.toString()
                    // with slashes removed, e.g.
                    // "ComponentInfo{com.example.app/com.example.app.Main}" becomes
                    // "ComponentInfo{com.example.appcom.example.app.Main}".
                    activityName = componentName.toString().replaceAll("/", "");
                    AppLog.debug("activityName",activityName);
                    label = ThemerPrefs.getCachePackage(activityName);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            // Label order: the persisted label, then the caller's label map, then the package
            // manager, whose result is also stored in the map for later calls.
            if(!TextUtils.isEmpty(label)) {
                entry.label = label;
            } else if(labelCache != null && labelCache.containsKey(componentName)) {
                entry.label = labelCache.get(componentName).toString();
            } else {
                entry.label = info.loadLabel(packageManager).toString();
                
                if(labelCache != null) {
                    labelCache.put(componentName, entry.label);
                }
            }
            if (entry.label == null) {
                entry.label = info.activityInfo.name;
            }
            // Persist the label only when it did not already come from preferences.
            if(TextUtils.isEmpty(label)) {
                ThemerPrefs.setCachePackage(activityName, entry.label);
            }
            
            String filePath = StoragePaths.getIconImageCacheDir() + "/" + activityName + ".png";
            File f = new File(filePath);
            // The cached PNG is reused only when a persisted label was found; otherwise the icon
            // is redrawn and the file overwritten. A failed decode leaves the icon null.
            if (f.exists() && !TextUtils.isEmpty(label)) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(f);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_4444 uses half the memory per pixel of ARGB_8888, at the cost of colour
                    // depth.
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    entry.icon = BitmapFactory.decodeStream(in, null, options);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                entry.icon = Utilities.drawIconToBitmap(getIcon(info), app);
                if(entry.icon != null) {
                    BitmapSaver.saveBitmap(entry.icon,filePath,100);
                }
            }
            // Kept so removeIcon can reach the same preference key and file name.
            entry.key = activityName;
        }

        return entry;
    }

    private static class CacheEntry {
        public Bitmap icon;
        public String label;
        public String key;
    }
}
