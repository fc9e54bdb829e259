/*
 * Records launches of launcher activities in the usage table and reads them back ordered by count
 * or by recency. One shared instance opens the writable database once, and every read or write
 * synchronizes on the helper object. recordUsage finds an existing row by matching the component
 * inside the stored intent URI, then either updates its count or inserts a new row, and broadcasts
 * that the table changed. getRecentApps returns rows newest first as ShortcutEntry objects.
 */
package jp.obtenor.app.cocoppa.home.session;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.home.Utilities;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.util.BitmapSaver;

public class UsageStore {

	private static final String TAG = UsageStore.class.getSimpleName();
	private UsageDbHelper dbHelper;
	private SQLiteDatabase db;
	private static UsageStore instance = null;
	private static final Object lock = new Object();

	/**
	 * The context from the first call is kept for the life of the process; contexts passed later
	 * are ignored.
	 */
	public static UsageStore getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new UsageStore(context);
			}
		}
		return instance;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	private UsageStore(Context context) {
		init(context);
	}

	private void init(Context context) {
		dbHelper = new UsageDbHelper(context);
		// Opens the database once, creating or upgrading it if needed; every method reuses this
		// handle.
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Builds a full row. The timestamp is always the current time, so an update also marks the row
	 * as the most recently used.
	 */
	private ContentValues buildValues(String app_title, String package_name, Intent intent, Drawable icon, int count) {
		ContentValues values = new ContentValues();
		values.put("title", app_title);

		String intentString = intent.toUri(0);
		values.put("intent", intentString);

        Bitmap bitmap  =  Utilities.drawIconToBitmap(icon,this.dbHelper.getContext());
        BitmapSaver.toBytes(bitmap);
		
		values.put("count", count);
		values.put("timestamp", System.currentTimeMillis());
		values.put("package_name", package_name);

		return values;
	}

    /**
     * Deletes every row for the package. Returns true whenever the delete does not throw, even if
     * no row matched.
     */
    public boolean deleteByPackage(String pname) {
        boolean ret = false;
        if (dbHelper != null) {
            synchronized (dbHelper) {
                try {
                    String where = "package_name" + "=? ";
                    String[] args = new String[] {
                        pname
                    };

                    db.delete("mostused", where, args);
                    ret = true;

                } catch (Exception e) {

                }
            }

        }
        return ret;
    }

    public void recordUsage(Intent intent) {
        PackageManager packageManager = dbHelper.getContext()
                .getPackageManager();
        // Only launcher-category intents are counted, and not those whose package appears, as a
        // substring, in the home-screen package list.
        if (intent.getCategories() != null
                && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)
                && !dbHelper.getLauncherPackages().contains(
                        intent.getComponent().getPackageName())) {
            try {
                ActivityInfo info = packageManager
                        .getActivityInfo(intent.getComponent(), 0);
                String app_title = info.loadLabel(packageManager)
                        .toString();

                Drawable icon = info.loadIcon(packageManager);

                synchronized (dbHelper) {

                    Cursor cursor = null;

                    try {

                        int id = 0;
                        int count = 0;
                        String packageName = info.packageName;

                        String className = info.name;
                        // E.g. package "com.example.app" and class "com.example.app.Main" give
                        // ".Main", so the LIKE pattern below becomes "%com.example.app/.Main%",
                        // searched within the stored intent URI text.
                        if (className != null && className.contains(packageName)) {
                            // keep only the class name relative to the package
                            className = className.replace(packageName, "");
                        }

                        String query = "SELECT " + BaseColumns._ID + ","
                                + "count" + " FROM "
                                + "mostused" + " WHERE "
                                + "intent" + " LIKE ?";

                        cursor = db.rawQuery(query, new String[] {
                                "%" + packageName + "/" + className + "%"
                        });

                        // Only the first matching row is read, because the loop breaks after one
                        // pass. With no match, id and count stay 0.
                        if( cursor.moveToFirst() ) {

                            while (!cursor.isAfterLast()) {
                                int idCol = cursor
                                        .getColumnIndexOrThrow(BaseColumns._ID);
                                int countCol = cursor
                                        .getColumnIndexOrThrow("count");

                                id = cursor.getInt(idCol);
                                count = cursor.getInt(countCol);

                                break;
                            }
                        }

                        ContentValues values = buildValues(app_title,
                                packageName, intent, icon, count + 1);

                        String whereClause = BaseColumns._ID + "=?";
                        String[] whereArgs = new String[] {
                            id + ""
                        };

                        // A count above 0 means a row was found, so it is updated by id to count +
                        // 1. Otherwise a row is inserted with count 1; if a unique constraint
                        // already holds a matching row, the insert is silently skipped.
                        if (count > 0) {
                            db.update("mostused", values,
                                    whereClause, whereArgs);
                        } else {
                            db.insertWithOnConflict("mostused",
                                    null, values,
                                    SQLiteDatabase.CONFLICT_IGNORE);
                        }
                        // Sent after every update or insert attempt, including an insert that was
                        // ignored.
                        notifyUpdated();

                    } catch (Exception e) {
                        AppLog.error(TAG, "error", e);
                    } finally {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                AppLog.error(TAG, "error", e);
                            }
                        }
                    }
                }
            } catch (NameNotFoundException e) {
                // do nothing
            }
        }
    }
    /**
     * 应用程序更新数据库
     */
    private void notifyUpdated() {
        Intent intent = new Intent("jp.obtenor.app.cocoppa.home.ACTION_APP_UPDATED_IN_MOSTUSED");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending broadcast each time; sending
        // it delivers the action to any registered receivers.
        PendingIntent callBack = PendingIntent.getBroadcast(dbHelper.getContext(), 0,
			    intent, PendingIntent.FLAG_UPDATE_CURRENT);
		try {  
		    callBack.send();  
		} catch (Exception e) {  
		    Log.e(TAG, "Cancelled Pending Intent : "+e.getMessage());  
		}

    }
	
    /**
     * n selects the ordering: 0 sorts by count, then by time, both descending; 1 sorts by time
     * only. k becomes the LIMIT, e.g. Integer.MAX_VALUE returns every row. Returns an empty list
     * when nothing matches or the query fails, and null only when the helper is missing.
     */
    private ArrayList<ShortcutEntry> queryApps(int n, int k) {
		if (dbHelper == null) {
		    return null;
		}
		ArrayList<ShortcutEntry> list = null;

		list = new ArrayList<ShortcutEntry>();

		synchronized (dbHelper) {

		    String query = null;
		    Cursor cursor = null;

		    if (n == 0) {
		        query = "SELECT " 
		                + BaseColumns._ID + "," 
		                + "title" + "," 
		                + "intent" + "," 
		                + "package_name" + "," 
		                + "count" + "," 
		                + "timestamp" + " " 
		                + "FROM " + "mostused" + " " 
		                + "ORDER BY " + "count" + " DESC" + "," 
		                + "timestamp" + " DESC" + " " 
		                + "LIMIT " + k;
		    } else if (n == 1) {
		        query = "SELECT " 
		                + BaseColumns._ID + "," 
		                + "title" + "," 
		                + "intent" + "," 
		                + "package_name" + "," 
		                + "count" + "," 
		                + "timestamp" + " " 
		                + "FROM " + "mostused" + " " 
		                + "ORDER BY " + "timestamp" + " DESC" + " " 
		                + "LIMIT " + k;
		    }

		    try {

		        cursor = db.rawQuery(query, null);

		        ShortcutEntry appInfo = null;
		        if( cursor.moveToFirst() ) {
		            while (!cursor.isAfterLast()) {
		                int idTitleCol = cursor.getColumnIndexOrThrow("title");
		                int idIntentCol = cursor.getColumnIndexOrThrow("intent");
		                int idpackegeNameCol = cursor.getColumnIndexOrThrow("package_name");
		                int timestampCol = cursor.getColumnIndexOrThrow("timestamp");

		                String title = cursor.getString(idTitleCol);
		                String intent = cursor.getString(idIntentCol);

		                String PackageName = cursor.getString(idpackegeNameCol);
		                Long timestamp = cursor.getLong(timestampCol);

		                appInfo = new ShortcutEntry(title,
		                        intent,
		                        PackageName,
		                        timestamp);

		                list.add(appInfo);

		                // Advances explicitly; the loop ends once the cursor passes the last row.
		                cursor.moveToNext();
		            }
		        }

		    } catch (Exception e) {
		        AppLog.error(TAG, "error", e);
		    } finally {

		        if (cursor != null) {
		            try {
		                cursor.close();
		            } catch (Exception e) {
		                AppLog.error(TAG, "error", e);
		            }
		        }

		    }

		    if (n == 0) {
		    	AppLog.debug(TAG, "getmostused mostused apps number=" + list.size());
		    } else {
		    	AppLog.debug(TAG, "getmostused  recent apps number=" + list.size());
		    }
		}

		return list;
	}

	/**
	 * Newest launches first, at most num rows.
	 */
	public ArrayList<ShortcutEntry> getRecentApps(int num) {
		if (dbHelper == null) {
		    return null;
		}

		ArrayList<ShortcutEntry> list = queryApps(1, num);

		return list;
	}

	
}
