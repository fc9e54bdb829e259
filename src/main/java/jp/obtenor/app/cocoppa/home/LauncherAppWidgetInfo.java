package jp.obtenor.app.cocoppa.home;

import android.appwidget.AppWidgetHostView;

/**
 * A system app widget on the home screen: the id the widget host gave it and its view.
 */
public class LauncherAppWidgetInfo extends ItemInfo {

    public AppWidgetHostView hostView;

    public LauncherAppWidgetInfo(int appWidgetId) {
        itemType = LauncherContract.Favorites.ITEM_TYPE_APPWIDGET;
        this.appWidgetId = appWidgetId;
    }
}
