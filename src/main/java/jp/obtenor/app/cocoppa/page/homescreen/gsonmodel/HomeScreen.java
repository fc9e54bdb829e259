/*
 * Gson-mapped home screen record holding two ids, two image strings and an array of icons, each
 * with image, package name and x/y position.
 */
package jp.obtenor.app.cocoppa.page.homescreen.gsonmodel;

public class HomeScreen {

    public long hsId;
    public long wpId;
    public String wallpaperImage;
    public String homeScreenImage;
    public Icon[] icons;

    public static class Icon {
        public long id;
        public String iconImage;
        public String packageName;
        public int x;
        public int y;
    }
}
