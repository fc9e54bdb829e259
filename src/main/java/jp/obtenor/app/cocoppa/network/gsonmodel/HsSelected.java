/*
 * Parses two lists of SearchItem entries under the keys wp and icon.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.ArrayList;

public class HsSelected {
    public ArrayList<SearchItem> wp;
    public ArrayList<SearchItem> icon;
}
