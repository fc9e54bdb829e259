/*
 * Names the favorites table, its columns and the values stored in them, and builds the content
 * URIs that LauncherProvider answers and LauncherModel uses. A table URI and a row URI differ only
 * by an extra id path segment, and each carries a notify query parameter that tells the provider
 * whether to alert observers.
 */
package jp.obtenor.app.cocoppa.home;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The home screen's store: the favorites table of LauncherProvider, one row per item on the
 * home screen.
 */
public class LauncherContract {

    public static final String AUTHORITY = "jp.obtenor.app.cocoppa.home.settings";
    /**
     * LauncherProvider skips notifying only when this parameter is literally "false", so a URI
     * without it still notifies.
     */
    public static final String PARAMETER_NOTIFY = "notify";

    public static final class Favorites implements BaseColumns {

        public static final String TABLE_NAME = "favorites";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME
                + "?" + PARAMETER_NOTIFY + "=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/"
                + TABLE_NAME + "?" + PARAMETER_NOTIFY + "=false");

        /**
         * Each column name matches a column that LauncherProvider creates in its table.
         */
        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String ITEM_TYPE = "itemType";
        public static final String APPWIDGET_ID = "appWidgetId";
        public static final String ICON_TYPE = "iconType";
        public static final String ICON_PACKAGE = "iconPackage";
        public static final String ICON_RESOURCE = "iconResource";
        public static final String ICON = "icon";

        /**
         * LauncherModel.occupied counts only CONTAINER_DESKTOP items when it marks a page's taken
         * cells.
         */
        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;

        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        public static final int ITEM_TYPE_FOLDER = 2;
        public static final int ITEM_TYPE_APPWIDGET = 4;
        public static final int ITEM_TYPE_WIDGET = 5;

        /** The row of one item. */
        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/" + id + "?"
                    + PARAMETER_NOTIFY + "=" + notify);
        }

        /**
         * Returns the same URI as getContentUri.
         */
        public static Uri getItemUri(long id, boolean notify) {
            return getContentUri(id, notify);
        }
    }
}
