/*
 * Data holder grouping Material lists by section; the SerializedName annotations bind Gson's
 * snake_case JSON keys to these fields, while banners uses its own name.
 */
package jp.obtenor.library.ccphlibrary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExceptionTopContents {
    public List<Material> banners;
    @SerializedName("battery_widgets")
    public List<Material> batteryWidgets;
    @SerializedName("clock_widgets")
    public List<Material> clockWidgets;
    @SerializedName("search_widgets")
    public List<Material> searchWidgets;
    @SerializedName("weather_widgets")
    public List<Material> weatherWidgets;
}
