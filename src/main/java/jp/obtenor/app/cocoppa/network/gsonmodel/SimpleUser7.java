/*
 * Describes a user read from plain id, name and image keys.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

public class SimpleUser7 {

    public long id;
    public String name;
    public String image;
}
