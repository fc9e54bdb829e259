package jp.obtenor.app.cocoppa.home;

/**
 * The bitmap writer under the name some callers use; the work is in home.util.BitmapSaver.
 */
public class BitmapSaver extends jp.obtenor.app.cocoppa.home.util.BitmapSaver {
}
