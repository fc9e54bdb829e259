/*
 * Bundles a type, an id and an image URL into one Serializable object with a fixed
 * serialVersionUID.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.io.Serializable;

public class HsGuidePopUpParams implements Serializable{

    private static final long serialVersionUID = 1L;
    public String type;
    public long id;
    public String imageUrl;

}
