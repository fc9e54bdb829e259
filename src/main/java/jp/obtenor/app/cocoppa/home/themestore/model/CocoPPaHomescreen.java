/*
 * Data holder for a home screen: its images, ids and placed icons.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import java.util.List;

@SuppressWarnings("unused")
public class CocoPPaHomescreen {
    public String wallpaperImage;
    public List<CocoPPaIcon> icons;

    public String homeScreenImage;
    public long wpId;
    public long hsId;
}
