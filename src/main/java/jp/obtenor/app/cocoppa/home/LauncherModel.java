package jp.obtenor.app.cocoppa.home;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;

/**
 * Reads the home screen's items from the favorites table and finds room for new ones.
 */
public class LauncherModel {

    /** Every stored item, in row order. */
    public static ArrayList<ItemInfo> loadItems(Context context) {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI, null, null, null, "_id");
        if (c == null) {
            return items;
        }
        try {
            while (c.moveToNext()) {
                items.add(new ItemInfo(c));
            }
        } finally {
            c.close();
        }
        return items;
    }

    /** Which cells of the screen's page are taken by items placed directly on it. */
    static boolean[][] occupied(Context context, int screen) {
        int cx = AppComparators.getCellCountX();
        int cy = AppComparators.getCellCountY();
        boolean[][] taken = new boolean[cx][cy];
        for (ItemInfo item : loadItems(context)) {
            if (item.container == Favorites.CONTAINER_DESKTOP && item.screen == screen) {
                for (int x = item.cellX; x < item.cellX + item.spanX && x < cx; x++) {
                    for (int y = item.cellY; y < item.cellY + item.spanY && y < cy; y++) {
                        if (x >= 0 && y >= 0) {
                            taken[x][y] = true;
                        }
                    }
                }
            }
        }
        return taken;
    }

    /** The first free cell (x, y) of the screen that fits the span, or null. */
    public static int[] findVacantCell(Context context, int screen, int spanX, int spanY) {
        boolean[][] taken = occupied(context, screen);
        int cx = AppComparators.getCellCountX();
        int cy = AppComparators.getCellCountY();
        for (int y = 0; y + spanY <= cy; y++) {
            for (int x = 0; x + spanX <= cx; x++) {
                boolean free = true;
                for (int i = x; i < x + spanX && free; i++) {
                    for (int j = y; j < y + spanY && free; j++) {
                        free = !taken[i][j];
                    }
                }
                if (free) {
                    return new int[] { x, y };
                }
            }
        }
        return null;
    }

    /**
     * The first free place (screen, x, y) for the span, looking from the given screen on through
     * the home screen's pages; null when every page is full.
     */
    public static int[] findVacantPlace(Context context, int startScreen, int spanX, int spanY) {
        int screens = LauncherPrefs.Settings.HomeScreenSettings.getNumHomeScreens(context);
        for (int i = 0; i < screens; i++) {
            int screen = (Math.max(0, startScreen) + i) % screens;
            int[] cell = findVacantCell(context, screen, spanX, spanY);
            if (cell != null) {
                return new int[] { screen, cell[0], cell[1] };
            }
        }
        return null;
    }

    /** Stores the item's row and gives the item its new id; false when it was not stored. */
    public static boolean addItem(Context context, ItemInfo item, ContentValues values) {
        item.fillContentValues(values);
        Uri uri = context.getContentResolver().insert(Favorites.CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        item.id = Long.parseLong(uri.getPathSegments().get(1));
        return true;
    }

    /** Moves the item's row to its current container, screen and cell. */
    public static void moveItem(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        values.put(Favorites.CONTAINER, item.container);
        values.put(Favorites.SCREEN, item.screen);
        values.put(Favorites.CELLX, item.cellX);
        values.put(Favorites.CELLY, item.cellY);
        context.getContentResolver().update(Favorites.getContentUri(item.id, true), values, null, null);
    }

    /** Adds a shortcut at the first free cell from the default screen on; false when all are full. */
    public static boolean addShortcut(Context context, String title, Intent intent, Bitmap bitmap) {
        int start = LauncherPrefs.Settings.HomeScreenSettings.getHomeScreenDefault(context) - 1;
        int[] place = findVacantPlace(context, start, 1, 1);
        if (place == null) {
            return false;
        }
        return addShortcutAt(context, title, intent, bitmap, place[0], place[1], place[2]);
    }

    /** Adds a shortcut at this cell of the screen's page. */
    public static boolean addShortcutAt(Context context, String title, Intent intent, Bitmap bitmap, int screen,
            int x, int y) {
        ItemInfo item = new ItemInfo();
        item.itemType = Favorites.ITEM_TYPE_SHORTCUT;
        item.container = Favorites.CONTAINER_DESKTOP;
        item.screen = screen;
        item.cellX = x;
        item.cellY = y;
        ContentValues values = new ContentValues();
        values.put(Favorites.TITLE, title);
        values.put(Favorites.INTENT, intent.toUri(0));
        values.put(Favorites.ICON_TYPE, bitmap != null ? 1 : 0);
        ItemInfo.writeBitmap(values, bitmap);
        return addItem(context, item, values);
    }
}
