package jp.obtenor.app.cocoppa.home.backup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import jp.obtenor.app.cocoppa.home.HomeItem;

/**
 * The home screen's own widgets that installed themes bring, by package and class name.
 */
public class ThemeRegistry {

    /**
     * A registered widget: its package and class, and the cell span it takes on the home screen
     * (versionCode columns by sortOrder rows).
     */
    public static class ThemeEntry {
        public final String packageName;
        public final String className;
        public final int versionCode;
        public final int sortOrder;
        public final HomeItem item;

        public ThemeEntry(String packageName, String className, int versionCode, int sortOrder, HomeItem item) {
            this.packageName = packageName;
            this.className = className;
            this.versionCode = versionCode;
            this.sortOrder = sortOrder;
            this.item = item;
        }
    }

    private static final LinkedHashMap<String, ThemeEntry> entries = new LinkedHashMap<String, ThemeEntry>();

    public static synchronized void register(ThemeEntry entry) {
        entries.put(entry.packageName + "/" + entry.className, entry);
    }

    public static synchronized ThemeEntry findTheme(String packageName, String className) {
        return entries.get(packageName + "/" + className);
    }

    /** True when a registered widget has this class name. */
    public static synchronized boolean isInstalled(String className) {
        for (ThemeEntry e : entries.values()) {
            if (e.className.equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** The registered widgets, in the order they were registered. */
    public static synchronized Collection<HomeItem> createItemList() {
        ArrayList<HomeItem> items = new ArrayList<HomeItem>();
        for (ThemeEntry e : entries.values()) {
            items.add(e.item);
        }
        return items;
    }
}
