/*
 * Holds one page of widgets, with Special entries, a count and the page number.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.ArrayList;
import java.util.List;

public class WidgetSearchList {

    public List<WidgetSearch> list;
    public ArrayList<Special> specials;
    public int count;
    public int page;

}
