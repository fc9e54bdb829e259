/*
 * Empty abstract thread type for wallpaper loaders to extend.
 */
package jp.obtenor.app.cocoppa.page.wallpaper.loader;

public abstract class WallpaperLoader extends Thread {
}
