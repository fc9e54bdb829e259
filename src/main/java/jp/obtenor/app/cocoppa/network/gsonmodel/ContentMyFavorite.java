/*
 * Gson model for one keyword entry with an id, its content and a name.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

public class ContentMyFavorite {

    /** キーワードID */
    public long id;
    /** キーワード内容 */
    public String content;
    /** キーワード名 */
    public String name;
}
