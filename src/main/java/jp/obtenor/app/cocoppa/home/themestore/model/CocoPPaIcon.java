/*
 * Data holder for one icon: image, id, package name and x/y position.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

@SuppressWarnings("unused")
public class CocoPPaIcon {
    public String iconImage;

    public long id;
    public String packageName;
    public int x;
    public int y;
}
