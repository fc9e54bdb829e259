/*
 * Parses a JSON reply that holds only an id into a long.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

public class HsCreate {

    public long id;
}
