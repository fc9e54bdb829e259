/*
 * Opens mylist.db at schema version 1 for MyListDb; onCreate makes no tables, because each user's
 * table comes from MyListDb.createTable.
 */
package jp.obtenor.app.cocoppa.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyListDbHelper extends SQLiteOpenHelper {

    public MyListDbHelper(Context context) {
        super(context, "mylist.db", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
