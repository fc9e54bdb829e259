/*
 * Stores home screen items in one SQLite table and serves it as a content provider. Every
 * operation works on the favorites table, and a URI with a second path segment narrows it to that
 * row id through where. Writes that change at least one row notify observers of the table URI,
 * which is the URI that query cursors watch.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;

/**
 * Answers LauncherContract's URIs from the favorites table of launcher.db: content://AUTHORITY/
 * favorites for the table, .../favorites/ID for one row. A change notifies the table's observers
 * unless the URI says notify=false.
 */
public class LauncherProvider extends ContentProvider {

    static final String DATABASE_NAME = "launcher.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Only the helper is made here; SQLiteOpenHelper opens or creates launcher.db on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when launcher.db does not exist yet; appWidgetId defaults to -1 for rows
            // that store no widget id.
            db.execSQL("CREATE TABLE " + Favorites.TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "intent TEXT,"
                    + "container INTEGER,"
                    + "screen INTEGER,"
                    + "cellX INTEGER,"
                    + "cellY INTEGER,"
                    + "spanX INTEGER,"
                    + "spanY INTEGER,"
                    + "itemType INTEGER,"
                    + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                    + "iconType INTEGER,"
                    + "iconPackage TEXT,"
                    + "iconResource TEXT,"
                    + "icon BLOB"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** The table's where clause, narrowed to the row when the URI names one. */
    private static String where(Uri uri, String selection) {
        // A table URI such as .../favorites has one segment, so the caller's selection is kept as
        // it is.
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        // For .../favorites/7 and selection "screen=0" this gives "_id=7 AND (screen=0)"; the
        // parentheses keep an OR inside the selection from widening the match past that id.
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        // Observers hear about the table URI, not the row URI, so cursors registered by query are
        // reached whichever row changed.
        if (!"false".equals(uri.getQueryParameter(LauncherContract.PARAMETER_NOTIFY))) {
            getContext().getContentResolver().notifyChange(Favorites.CONTENT_URI, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(Favorites.TABLE_NAME, projection,
                where(uri, selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), Favorites.CONTENT_URI);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/favorites"
                : "vnd.android.cursor.item/favorites";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = helper.getWritableDatabase().insert(Favorites.TABLE_NAME, null, values);
        // A negative row id means SQLite inserted nothing; returning null is how
        // LauncherModel.addItem learns the row was not stored.
        if (rowId < 0) {
            return null;
        }
        notifyChange(uri);
        // The returned row URI carries notify=false, and its second path segment is the new row
        // id.
        return Favorites.getContentUri(rowId, false);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(Favorites.TABLE_NAME, where(uri, selection),
                selectionArgs);
        // No notification goes out when no row matched.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(Favorites.TABLE_NAME, values,
                where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
