/*
 * Serializable wrapper holding the app list. Each ContentApp in it is Serializable as well.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.io.Serializable;
import java.util.List;

public class ContentAppList implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** アプリ一覧 */
    public List<ContentApp> list;
}
