/*
 * Gson model with a single url string field.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

public class ContentRead {

    /** リッチリンク用URL */
    public String url;
}
