package jp.obtenor.app.cocoppa.home.backup;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A theme's config.json, read with gson: its icons, wallpaper files and widgets.
 */
public class ThemeConfigMeta {

    public String name;
    public ArrayList<AppIcon> icons = new ArrayList<AppIcon>();
    /** Wallpaper file names under the theme's assets/wallpapers. */
    public ArrayList<String> wallpapers = new ArrayList<String>();
    /** A back-up's: whether each page showed its own wallpaper (null in a theme). */
    public Boolean wallpaperPerPage;
    public ArrayList<AppWidget> widgets = new ArrayList<AppWidget>();

    /** A widget the theme places: its provider and its cell span. */
    public static class AppWidget {
        public String componentName;
        public int screen;
        public int cellX;
        public int cellY;
        public int spanX = 1;
        public int spanY = 1;
    }

    /**
     * One icon of the theme. componentName names what it opens: an app's short component name or
     * an action key ("ccpl_action_..."); key and action are the same under other names. asset is
     * the image file under assets/icons (file, fileName and iconAssetName are its other names).
     * title holds the intent URI and subtitle the label once the icon is linked (a cell linked in
     * the setup grid holds them in intentUri and title); an enforced type
     * ("app" or "web") with its data ties the icon to a fixed target; an action type and value
     * give the custom action of an alliance icon.
     */
    public static class AppIcon implements Parcelable {
        public String componentName;
        public String key;
        public String action;
        public String asset;
        public String file;
        public String fileName;
        public String iconAssetName;
        public String title;
        public String subtitle;
        public String label;
        public String intentUri;
        public String actionType;
        public String actionValue;
        public String enforcedType;
        public String enforcedData;
        public String enforcedTitle;

        public AppIcon() {
        }

        /** Fills the other names of the action key and the image from whichever is set. */
        void normalize() {
            String k = first(componentName, key, action);
            componentName = first(componentName, k);
            key = first(key, k);
            action = first(action, k);
            String f = first(asset, file, fileName, iconAssetName);
            asset = first(asset, f);
            file = first(file, f);
            fileName = first(fileName, f);
            iconAssetName = first(iconAssetName, f);
        }

        private static String first(String... values) {
            for (String v : values) {
                if (!TextUtils.isEmpty(v)) {
                    return v;
                }
            }
            return null;
        }

        /** True when the theme ties this icon to a fixed app or web page. */
        public boolean isValid() {
            return !TextUtils.isEmpty(enforcedType);
        }

        public boolean hasCustomAction() {
            return !TextUtils.isEmpty(actionType);
        }

        protected AppIcon(Parcel in) {
            componentName = in.readString();
            key = in.readString();
            action = in.readString();
            asset = in.readString();
            file = in.readString();
            fileName = in.readString();
            iconAssetName = in.readString();
            title = in.readString();
            subtitle = in.readString();
            label = in.readString();
            intentUri = in.readString();
            actionType = in.readString();
            actionValue = in.readString();
            enforcedType = in.readString();
            enforcedData = in.readString();
            enforcedTitle = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(componentName);
            dest.writeString(key);
            dest.writeString(action);
            dest.writeString(asset);
            dest.writeString(file);
            dest.writeString(fileName);
            dest.writeString(iconAssetName);
            dest.writeString(title);
            dest.writeString(subtitle);
            dest.writeString(label);
            dest.writeString(intentUri);
            dest.writeString(actionType);
            dest.writeString(actionValue);
            dest.writeString(enforcedType);
            dest.writeString(enforcedData);
            dest.writeString(enforcedTitle);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AppIcon> CREATOR = new Creator<AppIcon>() {
            @Override
            public AppIcon createFromParcel(Parcel in) {
                return new AppIcon(in);
            }

            @Override
            public AppIcon[] newArray(int size) {
                return new AppIcon[size];
            }
        };
    }
}
