/*
 * Parses a request int and a cocoppaplay object by their field names.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

public class IconWpCreate {
    public int request;
    public CocoPPaPlay cocoppaplay;
}
