/*
 * Gson model of a theme's configuration: preview and wallpaper string lists, icon entries, and
 * widgets and widget previews stored as string-keyed maps.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class ThemeConfig {
    @SerializedName("theme_previews")
    public List<String> themePreviews;

    public List<String> wallpaper;

    public List<IconConfig> icons;

    public List<HashMap<String, String>> widgets;

    @SerializedName("widget_previews")
    public List<HashMap<String, String>> widgetPreviews;
}
