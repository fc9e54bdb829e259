package jp.obtenor.app.cocoppa.home;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * One item of the home screen, as kept in a row of the favorites table: its type, where it sits
 * (container, screen, cell) and how many cells it spans.
 */
public class ItemInfo {

    public static final int NO_ID = -1;

    /** The row's _id, or NO_ID while the item is not stored. */
    public long id = NO_ID;
    /** 0 application, 1 shortcut, 2 folder, 4 app widget, 5 the launcher's own widget. */
    public int itemType;
    /** CONTAINER_DESKTOP, CONTAINER_HOTSEAT, or the id of the folder holding it. */
    public long container = LauncherContract.Favorites.CONTAINER_DESKTOP;
    public int screen = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int minSpanX = 1;
    public int minSpanY = 1;
    public boolean isGesture;
    public int dropPos = -1;
    /** The widget host's id of a widget item, -1 for other items. */
    public int appWidgetId = -1;

    /** The stored title, intent URI and icon bytes of the row (read by the item dialogs). */
    public String title;
    public String intent;
    public String intentUri;
    public byte[] icon;
    public byte[] iconBytes;
    public byte[] iconData;
    /** A folder's design: its place in the folder design screen's list, -1 for none chosen. */
    public int design = -1;

    public ItemInfo() {
    }

    /** The package that an intent opens: its component's, else the package it names. */
    public static String getPackageName(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
    }

    public ItemInfo(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screen = info.screen;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        appWidgetId = info.appWidgetId;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        title = info.title;
        intent = info.intent;
        intentUri = info.intentUri;
        icon = info.icon;
        iconBytes = info.iconBytes;
        iconData = info.iconData;
        design = info.design;
    }

    /** Reads the row the cursor stands on. */
    public ItemInfo(Cursor c) {
        id = getLong(c, LauncherContract.Favorites._ID, NO_ID);
        itemType = (int) getLong(c, LauncherContract.Favorites.ITEM_TYPE, 0);
        container = getLong(c, LauncherContract.Favorites.CONTAINER, LauncherContract.Favorites.CONTAINER_DESKTOP);
        screen = (int) getLong(c, LauncherContract.Favorites.SCREEN, -1);
        cellX = (int) getLong(c, LauncherContract.Favorites.CELLX, -1);
        cellY = (int) getLong(c, LauncherContract.Favorites.CELLY, -1);
        spanX = (int) getLong(c, LauncherContract.Favorites.SPANX, 1);
        spanY = (int) getLong(c, LauncherContract.Favorites.SPANY, 1);
        appWidgetId = (int) getLong(c, LauncherContract.Favorites.APPWIDGET_ID, -1);
        int i = c.getColumnIndex(LauncherContract.Favorites.TITLE);
        title = i >= 0 ? c.getString(i) : null;
        i = c.getColumnIndex(LauncherContract.Favorites.INTENT);
        intent = i >= 0 ? c.getString(i) : null;
        intentUri = intent;
        i = c.getColumnIndex(LauncherContract.Favorites.ICON);
        icon = i >= 0 ? c.getBlob(i) : null;
        iconBytes = icon;
        iconData = icon;
        design = (int) getLong(c, LauncherContract.Favorites.ICON_RESOURCE, -1);
    }

    private static long getLong(Cursor c, String column, long def) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? def : c.getLong(i);
    }

    /** Writes the item's place and type into the values of its row. */
    public void fillContentValues(ContentValues values) {
        values.put(LauncherContract.Favorites.ITEM_TYPE, itemType);
        values.put(LauncherContract.Favorites.CONTAINER, container);
        values.put(LauncherContract.Favorites.SCREEN, screen);
        values.put(LauncherContract.Favorites.CELLX, cellX);
        values.put(LauncherContract.Favorites.CELLY, cellY);
        values.put(LauncherContract.Favorites.SPANX, spanX);
        values.put(LauncherContract.Favorites.SPANY, spanY);
    }

    /** Puts the bitmap as PNG bytes in the icon column; nothing when it is null. */
    public static void writeBitmap(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put(LauncherContract.Favorites.ICON, out.toByteArray());
        }
    }

    /** The key under which an item's intent is known: its URI form, or "" for none. */
    public static String keyForIntent(Intent intent) {
        return intent == null ? "" : intent.toUri(0);
    }

    @Override
    public String toString() {
        return "Item(id=" + id + " type=" + itemType + " container=" + container + " screen=" + screen
                + " cellX=" + cellX + " cellY=" + cellY + " spanX=" + spanX + " spanY=" + spanY + ")";
    }
}
