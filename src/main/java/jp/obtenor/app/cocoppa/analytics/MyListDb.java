/*
 * Keeps a per-user list of shortcut items in a SQLite table inside mylist.db and loads them back
 * with their icon bitmaps. The table name carries the current user id, so each user has a separate
 * table. createTable must build it before the insert, update, clear and load calls run; only
 * countItems checks tableExists first. Every method opens its own database through MyListDbHelper
 * and closes it before returning. Images for type 101 are saved as PNG files in private app
 * storage with only their path in the table; loadItems decodes them again or uses bundled
 * drawables.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.extra.mylist.MyListItem;
import jp.obtenor.app.cocoppa.util.Logger;

public class MyListDb {

    /**
     * Builds the table name from the current user id, e.g. an id of 42 gives mylist42. The name is
     * joined into the SQL text rather than bound, because SQLite cannot bind table names.
     */
    public static String getTableName() {
        StringBuilder tableName = new StringBuilder();
        tableName.append("mylist" + UserPrefs.getUserId());
        return tableName.toString();
    }

    public static void createTable() {
        SQLiteDatabase db = new MyListDbHelper(MyApplication.getContext()).getWritableDatabase();
        StringBuilder sql = new StringBuilder();
        // There is no IF NOT EXISTS, so execSQL throws if this user's table is already there;
        // check tableExists first.
        sql.append("CREATE TABLE ").append(getTableName());
        sql.append(" (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , ");
        sql.append("name TEXT NOT NULL , address TEXT, package_name TEXT, class_name TEXT, ");
        // created has REAL affinity, so the caller's double timestamp fits; loadItems casts it
        // back to long.
        sql.append("shortcut_type INTEGER NOT NULL , image TEXT NOT NULL , created DOUBLE NOT NULL )");
        Logger.logError("SQL:" + sql.toString());
        db.execSQL(sql.toString());
        db.close();
    }

    public static boolean tableExists() {
        SQLiteDatabase db = new MyListDbHelper(MyApplication.getContext()).getWritableDatabase();
        StringBuilder sql = new StringBuilder();
        // sqlite_master lists every table in the database file, so a count above zero means this
        // user's table exists.
        sql.append("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='");
        sql.append(getTableName() + "';");
        Logger.logError("SQL:" + sql.toString());
        Cursor info = db.rawQuery(sql.toString(), null);
        info.moveToFirst();
        int count = info.getInt(0);
        if (count > 0) {
            info.close();
            db.close();
            return true;
        } else {
            Logger.logError("count:" + count);
            info.close();
            db.close();
            return false;
        }
    }

    public static void insertItem(String name, String intentUri, String packageName,
            String className, int type, Bitmap image, double created) {

        // Types other than 101 store the literal text NULL as their path, which meets the NOT NULL
        // rule. loadItems uses fixed drawables for 102 to 105; for other types it uses top_circle
        // when no file is at that path.
        String imagePath = "NULL";

        /* タイプ101のときだけ画像をファイルに保存する */
        if (type == 101) {
            // On a save failure this is an empty string, which is stored and later gives the
            // top_circle icon.
            imagePath = saveBitmapAsPng(image);
            Logger.logError("imagePath:" + imagePath);
        }

        SQLiteDatabase db = new MyListDbHelper(MyApplication.getContext()).getWritableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(getTableName());
        sql.append( "( name, address, package_name, class_name, shortcut_type, image, created) ");
        sql.append("VALUES( ?, ?, ?, ?, ?, ?, ?);");
        Logger.logError("SQL:" + sql.toString());
        // null も文字列として保存する
        db.execSQL(sql.toString(), new Object[]{String.valueOf(name), String.valueOf(intentUri),
                String.valueOf(packageName), String.valueOf(className), type,
                String.valueOf(imagePath), created});
        db.close();
    }

    /**
     * Same insert, but with an explicit _id and an image path that is already on disk, so no file
     * is written here. An _id already in the table breaks the primary key and execSQL throws.
     */
    public static void insertItemWithId(String name, String intentUri, String packageName,
            String className, int type, String imagePath, double created, int id) {

        SQLiteDatabase db = new MyListDbHelper(MyApplication.getContext()).getWritableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(getTableName());
        sql.append( "( _id, name, address, package_name, class_name, shortcut_type, image, created) ");
        sql.append("VALUES( ?, ?, ?, ?, ?, ?, ?, ?);");
        Logger.logError("SQL:" + sql.toString());
        // null も文字列として保存する
        db.execSQL(sql.toString(), new Object[]{id, String.valueOf(name), String.valueOf(intentUri),
                String.valueOf(packageName), String.valueOf(className), type,
                String.valueOf(imagePath), created});
        db.close();
    }

    /**
     * Changes only name and created for the row with this _id; an unknown id matches no row and
     * changes nothing.
     */
    public static void updateItem(int id, String name, double created) {
        SQLiteDatabase db = new MyListDbHelper(MyApplication.getContext()).getWritableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(getTableName());
        sql.append( " SET name = ?, ");
        sql.append("created = ? WHERE _id = ?;");
        Logger.logError("SQL:" + sql.toString());
        db.execSQL(sql.toString(), new Object[]{String.valueOf(name), created, id});
        db.close();
    }
    /**
     * Deletes every row of the user's table but leaves saved PNG files in place; deleteImageFile
     * removes those.
     */
    public static void clearItems() {
        SQLiteDatabase db = new MyListDbHelper(MyApplication.getContext()).getWritableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(getTableName()).append(";");
        Logger.logError("SQL:" + sql.toString());
        db.execSQL(sql.toString());
        db.close();
    }
    /**
     * The query has no ORDER BY, so rows come back in whatever order SQLite returns them.
     */
    public static List<MyListItem> loadItems() {
        SQLiteDatabase db = new MyListDbHelper(MyApplication.getContext()).getWritableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT _id, name, address, package_name, class_name, shortcut_type, image, ");
        sql.append("created FROM ").append(getTableName()).append(";");
        Logger.logError("SQL:" + sql.toString());
        Cursor items = db.rawQuery(sql.toString(), null);
        // moveToFirst, then one moveToNext per counted row, visits each row once; an empty table
        // gives a count of zero and an empty list.
        items.moveToFirst();
        List<MyListItem> returnList = new ArrayList<MyListItem>();

        for (int i = 0; i < items.getCount(); i++) {
            MyListItem item = new MyListItem();
            item.setId(items.getInt(0));
            item.setName(items.getString(1));
            item.setAddress(items.getString(2));
            item.setPackageName(items.getString(3));
            item.setClassName(items.getString(4));
            item.setShortcutType(items.getInt(5));
            item.setImage(items.getString(6));
            // The stored double is truncated toward zero, e.g. 1500.9 becomes 1500.
            item.setCreated((long)items.getDouble(7));

            Logger.logError("[" + i + "]name:" + items.getString(1));

            Bitmap bitmap = null;
            // Types 102 to 105 always get a bundled launcher icon whatever the image column holds;
            // every other type, 101 included, tries the stored file path.
            switch (items.getInt(5)) {
            case 102:
                bitmap = BitmapFactory.decodeResource(
                        MyApplication.getContext().getResources(),
                        R.drawable.ic_launcher_coco_kisekae);
                break;
            case 103:
                bitmap = BitmapFactory.decodeResource(
                        MyApplication.getContext().getResources(),
                        R.drawable.ic_launcher_coco_clock);
                break;
            case 104:
                bitmap = BitmapFactory.decodeResource(
                        MyApplication.getContext().getResources(),
                        R.drawable.ic_launcher_coco_appsorting);
                break;
            case 105:
                bitmap = BitmapFactory.decodeResource(
                        MyApplication.getContext().getResources(),
                        R.drawable.ic_launcher_coco_activity);
                break;
            default:
                // loadBitmapFromPath returns null both for a missing file and for one
                // BitmapFactory cannot decode; either case gives the top_circle drawable.
                if (items.getString(6) != null) {
                    if (loadBitmapFromPath(items.getString(6)) != null) {
                        item.setImage(items.getString(6));
                        bitmap = loadBitmapFromPath(items.getString(6));
                    } else {
                        bitmap = BitmapFactory.decodeResource(
                                MyApplication.getContext().getResources(),
                                R.drawable.top_circle);
                    }
                } else {
                    bitmap = BitmapFactory.decodeResource(
                            MyApplication.getContext().getResources(),
                            R.drawable.top_circle);
                }
                break;
            }
            item.setIcon(bitmap);
            returnList.add(item);
            items.moveToNext();
        }
        items.close();
        db.close();
        return returnList;
    }

    public static String saveBitmapAsPng(Bitmap bitmap) {
        // The name is mylist plus the millisecond clock, so each call normally gets a new file in
        // the app's private files directory.
        String fileName = "mylist" + System.currentTimeMillis();
        String path;
        try {
            FileOutputStream fos = MyApplication.getContext().openFileOutput(fileName + ".png", Context.MODE_PRIVATE);
            // The finally block closes the stream even when the write throws, before the exception
            // reaches the catch blocks below.
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                fos.write(stream.toByteArray());
            } finally {
                fos.close();
            }
            String[] files = MyApplication.getContext().fileList();
            for (int i = 0; i < files.length; i++) {
                Logger.logError(files[i]);
            }
            Logger.logError("filePath:" + MyApplication.getContext().getFilesDir() + "/" + fileName + ".png");
            // This absolute path is what insertItem stores and what loadBitmapFromPath and
            // deleteImageFile take back later.
            path = MyApplication.getContext().getFilesDir() + "/" + fileName + ".png";
        } catch (FileNotFoundException e) {
            Logger.logException(e);
            // Returning an empty path instead of throwing lets the caller still insert the row;
            // loading it later finds no file and shows the fallback icon.
            path = "";
        } catch (IOException e) {
            Logger.logException(e);
            path = "";
        }
        return path;
    }

    /**
     * Returns null for a null path, a missing file, or a file that BitmapFactory cannot decode.
     */
    public static Bitmap loadBitmapFromPath(String path) {
        Bitmap bitmap = null;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        return bitmap;
    }

    /**
     * Does nothing when the file is absent; the result of delete is not reported to the caller.
     */
    public static void deleteImageFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns zero when the user's table has not been created, so unlike the other reads it works
     * before createTable.
     */
    public static int countItems() {
        int count = 0;
        if (tableExists()) {
            SQLiteDatabase db = new MyListDbHelper(MyApplication.getContext()).getWritableDatabase();
            String sql = "select count(*) from " + getTableName();
            Cursor info = db.rawQuery(sql, null);
            // COUNT(*) always yields exactly one row, so moving to the last row is the same as
            // moving to the first.
            info.moveToLast();
            count = info.getInt(0);
            info.close();
            db.close();
        }
        return count;
    }
}
