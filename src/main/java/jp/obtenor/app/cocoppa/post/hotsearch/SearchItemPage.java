/*
 * Holds the ordered items of one grid page and applies swaps and removals to them in place.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;

public class SearchItemPage {
/*----------------------------------------------------------------------*/
	private List<SearchItem> items = new ArrayList<SearchItem>();

/*----------------------------------------------------------------------*/
	public List<SearchItem> getItems() {
        return items;
    }

/*----------------------------------------------------------------------*/
    public void setItems(List<SearchItem> items) {
        this.items = items;
    }

/*----------------------------------------------------------------------*/
    public void swapItems(int position1, int position2) {
        // Both positions must be valid indexes, or Collections.swap throws.
        Collections.swap(items, position1, position2);
    }

/*----------------------------------------------------------------------*/
    public void removeItem(int position) {
        // With an int argument this removes by index, not by object; an index outside the list
        // throws IndexOutOfBoundsException.
        items.remove(position);
    }
}
