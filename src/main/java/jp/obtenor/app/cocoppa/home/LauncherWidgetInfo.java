package jp.obtenor.app.cocoppa.home;

/**
 * One of the home screen's own widgets placed on it: its host id with WidgetManager and the
 * provider data it was registered with.
 */
public class LauncherWidgetInfo extends ItemInfo {

    public int widgetId;
    public String widgetType;

    public LauncherWidgetInfo(int widgetId, String widgetType) {
        itemType = LauncherContract.Favorites.ITEM_TYPE_WIDGET;
        this.widgetId = widgetId;
        this.widgetType = widgetType;
    }
}
