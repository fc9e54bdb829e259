package jp.obtenor.app.cocoppa.home;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The home screen's host of system app widgets.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    public static final int HOST_ID = 1024;

    public LauncherAppWidgetHost(Context context) {
        super(context, HOST_ID);
    }
}
