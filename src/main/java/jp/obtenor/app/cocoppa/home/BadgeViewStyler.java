package jp.obtenor.app.cocoppa.home;

import android.content.Context;

import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.BadgeSettings;

/**
 * The look of the unread-count badges on icons (shape, position, colours, border), read from the
 * badge settings. The settings dialogs reload it after each change.
 */
public class BadgeViewStyler {

    private static BadgeViewStyler instance;

    private final Context context;
    public int shape;
    public int position;
    public int backgroundColor;
    public int textColor;
    public int borderColor;
    public int borderWidth;

    private BadgeViewStyler(Context context) {
        this.context = context.getApplicationContext();
        loadPreferences();
    }

    public static synchronized BadgeViewStyler getInstance(Context context) {
        if (instance == null) {
            instance = new BadgeViewStyler(context);
        }
        return instance;
    }

    public void loadPreferences() {
        shape = BadgeSettings.getBadgeShape(context);
        position = BadgeSettings.getBadgePosition(context);
        backgroundColor = BadgeSettings.getBadgeBgColor(context);
        textColor = BadgeSettings.getBadgeTextColor(context);
        borderColor = BadgeSettings.getBadgeBorderColor(context);
        borderWidth = BadgeSettings.getBadgeBorderWidth(context);
    }
}
