package jp.obtenor.app.cocoppa.home;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;

/**
 * The orders in which apps, widgets and shortcuts are listed, the home screen's grid size, and
 * the removal of items from the favorites table.
 */
public class AppComparators {

    /** Columns and rows of a home screen page. */
    public static final int CELL_COUNT_X = 4;
    public static final int CELL_COUNT_Y = 5;

    private static final Collator COLLATOR = Collator.getInstance();

    public static int getCellCountX() {
        return CELL_COUNT_X;
    }

    public static int getCellCountY() {
        return CELL_COUNT_Y;
    }

    private static String titleOf(AppInfo item) {
        return item.getTitle() != null ? item.getTitle().toString() : "";
    }

    /** By title, as the user reads it. */
    public static final Comparator<AppInfo> BY_TITLE = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo a, AppInfo b) {
            int r = COLLATOR.compare(titleOf(a), titleOf(b));
            if (r == 0 && a.getComponent() != null && b.getComponent() != null) {
                r = a.getComponent().compareTo(b.getComponent());
            }
            return r;
        }
    };

    public static final Comparator<AppInfo> ALPHABETICAL = BY_TITLE;
    public static final Comparator<AppInfo> ALPHABETICAL_COMPARATOR = BY_TITLE;

    /** The newest installed first. */
    public static final Comparator<AppInfo> BY_INSTALL_TIME = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo a, AppInfo b) {
            if (a.installTime != b.installTime) {
                return a.installTime < b.installTime ? 1 : -1;
            }
            return BY_TITLE.compare(a, b);
        }
    };

    public static final Comparator<AppInfo> RECENT = BY_INSTALL_TIME;

    /** The apps the user installed first, then the system's, each by title. */
    public static final Comparator<AppInfo> RECOMMENDED = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo a, AppInfo b) {
            boolean sa = (a.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            boolean sb = (b.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (sa != sb) {
                return sa ? 1 : -1;
            }
            return BY_TITLE.compare(a, b);
        }
    };

    public static final Comparator<AppInfo> DEFAULT_COMPARATOR = RECOMMENDED;

    /**
     * Orders the mixed list of the widget picker (app widgets, shortcut activities, the launcher's
     * own widgets and text entries) by label.
     */
    public static class TitleComparator implements Comparator<Object> {
        private final PackageManager pm;

        public TitleComparator(PackageManager pm) {
            this.pm = pm;
        }

        String labelOf(Object o) {
            if (o instanceof AppWidgetProviderInfo) {
                String label = ((AppWidgetProviderInfo) o).label;
                return label != null ? label : "";
            } else if (o instanceof ResolveInfo) {
                CharSequence label = ((ResolveInfo) o).loadLabel(pm);
                return label != null ? label.toString() : "";
            } else if (o instanceof HomeItem) {
                String label = ((HomeItem) o).getLabel();
                return label != null ? label : "";
            }
            return String.valueOf(o);
        }

        @Override
        public int compare(Object a, Object b) {
            return COLLATOR.compare(labelOf(a), labelOf(b));
        }
    }

    /** Orders the same list by the package the entry comes from, then by label. */
    public static class PackageComparator extends TitleComparator {

        public PackageComparator(PackageManager pm) {
            super(pm);
        }

        private static String packageOf(Object o) {
            if (o instanceof AppWidgetProviderInfo) {
                return ((AppWidgetProviderInfo) o).provider.getPackageName();
            } else if (o instanceof ResolveInfo) {
                return ((ResolveInfo) o).activityInfo.packageName;
            } else if (o instanceof HomeItem) {
                return ((HomeItem) o).getComponentName().getPackageName();
            }
            return "";
        }

        @Override
        public int compare(Object a, Object b) {
            int r = packageOf(a).compareTo(packageOf(b));
            return r != 0 ? r : super.compare(a, b);
        }
    }

    public static ComponentName getComponentName(ResolveInfo info) {
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Removes the item's row from the favorites table. */
    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        context.getContentResolver().delete(Favorites.getContentUri(item.id, true), null, null);
    }

    /** Removes the folder's row and the rows of the items inside it. */
    public static void deleteFolderFromDatabase(Context context, FolderInfo folder) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(Favorites.getContentUri(folder.id, true), null, null);
        cr.delete(Favorites.CONTENT_URI, Favorites.CONTAINER + "=?", new String[] { String.valueOf(folder.id) });
    }

    /** Removes the rows of these ids, and of the items inside those that are folders. */
    public static void removeItems(Context context, ArrayList<Long> ids) {
        ContentResolver cr = context.getContentResolver();
        for (Long id : ids) {
            cr.delete(Favorites.getContentUri(id, true), null, null);
            cr.delete(Favorites.CONTENT_URI, Favorites.CONTAINER + "=?", new String[] { String.valueOf(id) });
        }
    }
}
