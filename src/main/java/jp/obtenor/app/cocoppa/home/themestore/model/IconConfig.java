/*
 * Gson model that pairs an asset string with a component name read from component_name.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class IconConfig {
    public String asset;
    @SerializedName("component_name")
    public String componentName;
}
