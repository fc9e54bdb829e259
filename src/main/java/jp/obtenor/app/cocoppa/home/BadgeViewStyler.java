package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashMap;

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
    /** The unread counts by package, as the apps' badge count broadcasts last gave them. */
    public final HashMap<String, Integer> counts = new HashMap<String, Integer>();

    private BadgeViewStyler(Context context) {
        this.context = context.getApplicationContext();
        loadPreferences();
    }

    public static synchronized BadgeViewStyler getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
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

    /**
     * The badge showing the count, in the shape, colours and border of the settings (the shapes
     * and corners as the badge settings screen previews them).
     */
    public TextView createBadge(Context context, int count) {
        TextView badge = new TextView(context);
        badge.setText(String.valueOf(count));
        badge.setTextColor(textColor);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(shape == 1 ? 0 : Utilities.dipToPixels(context.getResources(), shape == 2 ? 10 : 3));
        if (borderWidth > 0) {
            drawable.setStroke(borderWidth, borderColor);
        }
        badge.setBackground(drawable);
        return badge;
    }

    /** The corner of the icon the badge sits in: 0 bottom right, 1 top right, 2 bottom left, else top left. */
    public int getGravity() {
        switch (position) {
            case 0:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case 1:
                return Gravity.TOP | Gravity.RIGHT;
            case 2:
                return Gravity.BOTTOM | Gravity.LEFT;
            default:
                return Gravity.TOP | Gravity.LEFT;
        }
    }
}
