/*
 * Gson target for one large JSON response that bundles many separately keyed lists (icons, wp, hs,
 * myboard entries, users, Special banners, widgets and more) plus one nested event notification
 * object. Gson fills each field from the key in its @SerializedName, or from the field's own name
 * where there is none. A key missing from the response leaves its field null, so readers must
 * null-check each list before using it.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchTopNew {

    @SerializedName("app_icon")
    public ArrayList<SimpleIcon> appIcon;
    @SerializedName("new_icon")
    public ArrayList<SimpleIcon> newIcons;
    @SerializedName("new_wp")
    public ArrayList<SimpleWp> newWps;
    @SerializedName("hot_icon")
    public ArrayList<SimpleIcon> hotIcons;
    @SerializedName("ranking_icon")
    public ArrayList<SimpleIcon> rankingIcons;
    @SerializedName("store_new_icon")
    public ArrayList<SimpleIcon> storeNewIcons;
    @SerializedName("hot_wp")
    public ArrayList<SimpleWp> hotWps;
    @SerializedName("ranking_wp")
    public ArrayList<SimpleWp> rankingWps;
    @SerializedName("store_new_wp")
    public ArrayList<SimpleWp> storeNewWps;
    @SerializedName("new_hs")
    public ArrayList<SimpleHs> newHss;
    @SerializedName("hot_hs")
    public ArrayList<SimpleHs> hotHss;
    @SerializedName("ranking_hs")
    public ArrayList<SimpleHs> rankingHss;
    public ArrayList<SimpleMyboard> myboard;
    @SerializedName("locale_myboard")
    public ArrayList<SimpleMyboard> myboardLocale;
    @SerializedName("ranking_user")
    public ArrayList<SimpleUser> rankingUsers;
    /**
     * Unlike rankingUsers, this uses SimpleUser7, which reads plain id, name and image keys
     * instead of the user_-prefixed keys SimpleUser expects.
     */
    @SerializedName("hot_user")
    public ArrayList<SimpleUser7> hotUsers;
    @SerializedName("special_large")
    public ArrayList<Special> specialLarge;
    @SerializedName("special_half")
    public ArrayList<Special> specialHalf;
    @SerializedName("special_bottom")
    public ArrayList<Special> specialBottom;
    public ArrayList<Special> legend;
    @SerializedName("event_notification")
    public EventNotification eventNotification;
    public ArrayList<WidgetSearch> widget;
    public ArrayList<Cpi> cpi;
    public ArrayList<Feature> feature;
    @SerializedName("featured_app_icon")
    public ArrayList<Feature> featuredAppIcon;

    /**
     * Holds three optional Event slots and an image string; a slot stays null when its key is
     * absent.
     */
    public static class EventNotification {
        @SerializedName("play_not_installed")
        public Event playNotInstalled;
        @SerializedName("play_installed")
        public Event playInstalled;
        @SerializedName("play_linked")
        public Event playLinked;
        @SerializedName("avatar_image")
        public String avatarImage;

        public static class Event {
            public long id;
            public String title;
            @SerializedName("click_type")
            public String clickType;
            @SerializedName("click_url")
            public String clickUrl;
        }

    }
}
