/*
 * Gson model for one page of CopyHs entries with count and page.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.ArrayList;

public class CopyHsList {

    public int count;

    public int page;

    public ArrayList<CopyHs> list;

}
