/*
 * Reads and edits rows of the launcher favorites table through a ContentResolver at
 * LauncherContract.Favorites.CONTENT_URI. Three readers return icon bitmaps, the _id values on one
 * screen, and a map from a normalized key to the _ids sharing it; setScreen and deleteItems write
 * back by _id. The methods share no state, and the readers close their cursor through closeCursor.
 * The readers that catch exceptions log them and return whatever was collected before the failure.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.obtenor.app.cocoppa.home.log.AppLog;

public class LauncherDbOps {

    /**
     * ホーム画面に設置しているアイコンを返却する
     */
    public static ArrayList loadIcons(Context context) {
        ArrayList bmList = new ArrayList();

        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] whereArgs = {
                "1"
            };
            // Queries every row and column with no filter or order, so bitmaps follow provider
            // order.
            c = cr.query(LauncherContract.Favorites.CONTENT_URI,
                    null, null, null, null);
            byte[] icon = null;
            while (c.moveToNext()) {
                icon = c.getBlob(c.getColumnIndexOrThrow("icon"));
                // Rows with a null or empty icon blob are skipped, so the list can be shorter than
                // the row count.
                if (icon != null && icon.length > 0) {
                    bmList.add(BitmapFactory.decodeByteArray(icon, 0, icon.length));
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null cursor, ends the scan, and the partial list
            // is still returned.
            AppLog.debug("DBOps", "" + e.getMessage());
        } finally {
            closeCursor(c);
        }
        return bmList;
    }

    /**
     * 指定スクリーンに設置しているアイテムのIDを返却する
     */
    public static ArrayList<Long> getItemIdsOnScreen(Context context, int screenId) {
        ArrayList<Long> itemIds = new ArrayList<Long>();

        ContentResolver cr = context.getContentResolver();
        // The screen number is bound as a string, so screenId 3 gives args {"3", "-101"}, and rows
        // whose container is -101 are left out.
        String whereSql = "screen = ?  AND container != ?";
        String[] whereArgs = {
                "" + screenId, "-101"
        };

        Cursor c = null;

        String[] columns = {
                "_id"
        };

        c = cr.query(LauncherContract.Favorites.CONTENT_URI, columns, whereSql, whereArgs, null);

        while (c.moveToNext()) {
            itemIds.add(c.getLong(c.getColumnIndexOrThrow("_id")));
        }
        // No try/finally surrounds this method, so query errors propagate to the caller.
        closeCursor(c);

        return itemIds;
    }

    /**
     * ホーム画面に設置しているアイコンかショートカットのみを返却する
     *
     * @return HashMap(intent,List(itemId))
     */
    public static HashMap<String, List<Long>> getItemIdsByIntent(Context context) {

        HashMap<String, List<Long>> mMap = new HashMap<String, List<Long>>();
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] columns = null;

            // BETWEEN is inclusive, so rows with itemType 0 or 1 match; the ITEM_TYPE checks below
            // narrow them further.
            String whereSql = "itemType BETWEEN ? AND ?";
            String[] whereArgs = {
                    "0", "1"
            };
            c = cr.query(LauncherContract.Favorites.CONTENT_URI,
                    columns, whereSql, whereArgs, null);

            while (c.moveToNext()) {
                // getColumnIndexOrThrow throws if a column is missing, which ends the whole scan
                // through the outer catch.
                final int idIdx = c.getColumnIndexOrThrow("_id");
                final int intentIdx = c.getColumnIndexOrThrow("intent");
                final int itemTypeIdx = c.getColumnIndexOrThrow("itemType");
                long id = c.getLong(idIdx);
                int itemType = c.getInt(itemTypeIdx);
                String intentDescription = c.getString(intentIdx);
                Intent intent = null;
                try {
                    // An intent string that fails to parse skips only this row.
                    intent = Intent.parseUri(intentDescription, 0);
                } catch (URISyntaxException e) {
                    continue;
                }

                ComponentName cn = intent.getComponent();
                // Rows lacking a component or an action are logged but keep the raw intent string,
                // so they are still added under that key below.
                if (cn == null || intent.getAction() == null) {
                    AppLog.debug("DBOps", "can't get componentname intentDescription=" + intentDescription);
                } else {

                    // A MAIN application is keyed by its short component name, e.g. "pkg/.Main"
                    // for component pkg/pkg.Main.
                    if (itemType == LauncherContract.Favorites.ITEM_TYPE_APPLICATION && "android.intent.action.MAIN".equals(intent.getAction())) {
                        intentDescription = cn.flattenToShortString();
                    } else if (itemType == LauncherContract.Favorites.ITEM_TYPE_SHORTCUT
                            && intent.getAction().startsWith("jp.obtenor.app.cocoppa.home.ACTION_THEMER_ACTION")) {
                        // Theme-action shortcuts are keyed by this extra: fixed strings for two
                        // known types, the lowercased app name for app-open, otherwise no key.
                        String actionType = intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION");
                        if (actionType.equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_DRAWER")) {
                            intentDescription = "ccpl_action_appdrawer";
                        } else if (actionType.equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_LONG_PRESS_MENU")) {
                            intentDescription = "ccpl_action_cocoppahomeplus";
                        } else if (actionType.equals("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN")) {
                            String appName = intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");
                            if (appName != null) {
                                intentDescription = appName.toLowerCase();
                            } else {
                                // 確実にnullだから特に処理せず
                                intentDescription = null;
                            }
                        } else {
                            intentDescription = null;
                        }

                    } else if (itemType == LauncherContract.Favorites.ITEM_TYPE_SHORTCUT && "android.intent.action.MAIN".equals(intent.getAction())) {
                        // MAIN shortcuts get the same key as the application, so an app and its
                        // shortcut share one list.
                        intentDescription = cn.flattenToShortString();
                    } else {
                        intentDescription = null;
                    }

                }
                // Ids are appended under their key in cursor order, so duplicates of one app
                // collect together.
                if (intentDescription != null) {
                    List<Long> list = mMap.get(intentDescription);
                    if (list == null) {
                        list = new ArrayList<Long>();
                    }
                    list.add(id);
                    mMap.put(intentDescription, list);
                }

            }
        } catch (Exception e) {
            // As in loadIcons, the partial map is returned after a failure.
            AppLog.debug("DBOps", "" + e.getMessage());
        } finally {
            closeCursor(c);
        }
        return mMap;
    }

    /**
     * Accepts null because the cursor is still null if the query threw before assigning it.
     */
    private static void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }


    /**
     * Rewrites the screen column of the one row with this _id; the updated-row count is ignored.
     */
    public static void setScreen(Context context, Long id, int screen) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("screen", screen);
        String where = "_id = ?";
        String[] args = {
                "" + id
        };
        cr.update(LauncherContract.Favorites.CONTENT_URI, values, where, args);
    }

    /**
     * Issues one delete per id, so an empty list makes no calls and an exception midway keeps
     * earlier deletions.
     */
    public static void deleteItems(Context context, ArrayList<Long> values) {
        ContentResolver cr = context.getContentResolver();
        for (Long value : values) {
            String where = "_id = ?";
            String[] args = {
                    "" + value
            };
            cr.delete(LauncherContract.Favorites.CONTENT_URI, where, args);
        }
    }

}
