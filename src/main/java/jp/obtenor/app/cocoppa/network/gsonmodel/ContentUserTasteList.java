/*
 * Gson model wrapping the list of ContentUserTaste entries.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.List;

public class ContentUserTasteList {

    /** ユーザー嗜好 */
    public List<ContentUserTaste> list;
}
