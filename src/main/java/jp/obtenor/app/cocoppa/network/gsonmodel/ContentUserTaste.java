/*
 * Gson model for one taste entry made of an id and a name.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

public class ContentUserTaste {

    public long id;
    public String name;
}
