/*
 * Gson-mapped record with an id, a theme, one wallpaper under "use_wp" and an icon list under
 * "use_icon"; each icon carries an image plus component and package names.
 */
package jp.obtenor.app.cocoppa.tahiti.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IsaiHs {
    public long id;

    public String theme;

    @SerializedName("use_wp")
    public Wp useWp;

    @SerializedName("use_icon")
    public ArrayList<Icon> useIcons;

    public static class Wp {

        public long id;

        public String image;
    }

    public static class Icon {

        public long id;

        public String image;

        @SerializedName("component_name")
        public String componentName;

        @SerializedName("package_name")
        public String packageName;
    }
}
