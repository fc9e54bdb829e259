/*
 * Serializable Gson model for one app entry with an id, a name, an image URL and a list of tag
 * strings.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentApp implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** ID */
    public long id;
    /** アプリ名 */
    public String name;
    /** 画像URL */
    public String image;
    /** タグ */
    public ArrayList<String> tag;

}
