/*
 * Gson model of a terminal response: a status, a terminal id, one pickup theme and a list of
 * applications with tracking strings.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Terminal {
    public String status;
    @SerializedName("terminal_id")
    public String terminalId;
    @SerializedName("pickup_theme")
    public PickupTheme pickupTheme;
    /**
     * Has no SerializedName, so it binds to a key spelled applications.
     */
    public ArrayList<Applications> applications;


    /**
     * Declared non-static, so code outside Terminal needs a Terminal instance to construct one.
     */
    public class PickupTheme {
        @SerializedName("theme_id")
        public long themeId;
        @SerializedName("theme_image")
        public String themeImage;
        @SerializedName("theme_title")
        public String themeTitle;
        @SerializedName("second_theme_image")
        public String secondThemeImage;
    }

    public class Applications {
        @SerializedName("application_id")
        public String applicationId;
        @SerializedName("android_tracking")
        public String androidTracking;
    }
}
