/*
 * Data holder for a home screen's images, id and icons; each Icon gives an image, an x/y position
 * and a package name.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

@SuppressWarnings("unused")
public class CocoPPaHs {

    public String homeScreenImage;
    public Icon[] icons;
    public String wallpaperImage;
    public long hsId;

    public static class Icon {
        public String iconImage;
        public int x;
        public int y;
        public String packageName;
    }
}
