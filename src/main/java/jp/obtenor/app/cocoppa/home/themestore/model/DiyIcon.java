/*
 * Data holder that pairs an icon id with a path string.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

@SuppressWarnings("unused")
public class DiyIcon {
    public long id;
    public String path;
}
