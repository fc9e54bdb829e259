/*
 * Serves a fixed, read-only list of six actions as a cursor built in memory on each query. Each
 * row pairs an English title and a localized display name with an explicit intent, flattened to a
 * string, that targets Launcher or MainTopActivity and carries an action-type extra. A query's
 * URI, projection, selection and sort order are not consulted, and the write methods change
 * nothing.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import jp.obtenor.app.cocoppa.MainTopActivity;

/**
 * The themer actions that an icon or a gesture can be linked to (content://AUTHORITY/), one row
 * each: TITLE, DISPLAYNAME and URI (the action's intent in intent-scheme form). The home screen
 * opens each of them (Launcher.handleIntent); the app's top opens directly.
 */
public class ThemerActionProvider extends ContentProvider {

    public static final String AUTHORITY = "jp.obtenor.app.cocoppa.home.actions";
    /**
     * Values put in the Launcher.EXTRA_THEMER_ACTION extra, naming which action a row stands for.
     */
    public static final String TYPE_THEMER_SETTINGS = "jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_THEMER_SETTINGS";
    public static final String TYPE_SYSTEM_SETTINGS = "jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_SYSTEM_SETTINGS";
    public static final String TYPE_EXPAND_NOTIFICATION_BAR = "jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_EXPAND_NOTIFICATION_BAR";
    static final String TYPE_COCOPPA_TOP = "jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_COCOPPA_TOP";

    @Override
    public boolean onCreate() {
        return true;
    }

    private static Intent action(Context context, Class<?> target, String type) {
        // The intent uses Launcher.ACTION_THEMER_ACTION as its action, names its target class
        // explicitly and carries the action type under Launcher.EXTRA_THEMER_ACTION.
        return new Intent(Launcher.ACTION_THEMER_ACTION).setComponent(new ComponentName(context, target))
                .putExtra(Launcher.EXTRA_THEMER_ACTION, type);
    }

    private static void addRow(MatrixCursor c, String title, String displayName, Intent intent) {
        // URI_INTENT_SCHEME writes the whole intent, component and extra included, as an intent:
        // string that Intent.parseUri can turn back into an intent.
        c.addRow(new Object[] { title, displayName, intent.toUri(Intent.URI_INTENT_SCHEME) });
    }

    /**
     * The display names of the notification bar and the menu are those the default gestures
     * store (ThemerPrefs.initDefaultGestures), so the gesture screen marks them as chosen.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Context context = getContext();
        // The column names are fixed, and rows appear in the order they are added below.
        MatrixCursor c = new MatrixCursor(new String[] { "TITLE", "DISPLAYNAME", "URI" });
        addRow(c, "App Drawer", context.getString(R.string.intentac_drawer),
                action(context, Launcher.class, Launcher.EXTRA_TYPE_APP_DRAWER));
        addRow(c, "Main Menu", context.getString(R.string.ccpl_menu),
                action(context, Launcher.class, Launcher.EXTRA_TYPE_LONG_PRESS_MENU));
        addRow(c, "Settings", context.getString(R.string.intentac_launcher_setting),
                action(context, Launcher.class, TYPE_THEMER_SETTINGS));
        addRow(c, "System Settings", context.getString(R.string.intentac_system_setting),
                action(context, Launcher.class, TYPE_SYSTEM_SETTINGS));
        addRow(c, "Expand Notification Bar", context.getString(R.string.setting_expand_notification_bar),
                action(context, Launcher.class, TYPE_EXPAND_NOTIFICATION_BAR));
        // This is the only row that targets MainTopActivity rather than Launcher.
        addRow(c, "Top", context.getString(R.string.app_name_cocoppa),
                action(context, MainTopActivity.class, TYPE_COCOPPA_TOP));
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // The same directory type is returned for any URI.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are refused with null, and delete and update report zero rows, so the list
        // cannot be changed through the provider.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
