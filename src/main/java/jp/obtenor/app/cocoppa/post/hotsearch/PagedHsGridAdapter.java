/*
 * Supplies views and data for a paged drag-and-drop grid of search items, laid out 4 by 4 and all
 * kept on the single page built in the constructor. Each cell view is tagged with its index in the
 * page. The list passed to the constructor is held by reference, so swaps and removals made
 * through the grid change the caller's list. After a drag or a removal, the tags are renumbered
 * from the grid's child views so that they keep matching list indexes.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ca.laplanete.mobile.pageddragdropgrid.DragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.widget.IconImageView;

public class PagedHsGridAdapter implements PagedDragDropGridAdapter {

    private Context context;
    private PagedDragDropGrid grid;
    /**
     * Holds exactly one page, because only the constructor adds to it.
     */
    private ArrayList<SearchItemPage> pages;

    private int itemWidth;

    private LayoutInflater inflater;

/*----------------------------------------------------------------------*/
    public PagedHsGridAdapter(Context context,
                              PagedDragDropGrid grid,
                              List<SearchItem> searchItems) {

        this.context = context;
        this.grid = grid;
        pages = new ArrayList<SearchItemPage>();

        SearchItemPage page = new SearchItemPage();
        page.setItems(searchItems);

        pages.add(page);

        // Each cell is a quarter of this dimension wide, matching the four columns.
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.home_grid_item_width);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

/*----------------------------------------------------------------------*/
    @Override
    public int pageCount() {
        return pages.size();
    }

/*----------------------------------------------------------------------*/
    private List<SearchItem> getPageItems(int page) {
        // An out-of-range page gives an empty list, so itemCountInPage reports 0 for it instead of
        // throwing.
        return pages.size() > page ? pages.get(page).getItems() : Collections.<SearchItem>emptyList();
    }

/*----------------------------------------------------------------------*/
    private SearchItem getItem(int page, int subpage){
        return getPageItems(page).get(subpage);
    }

/*----------------------------------------------------------------------*/
    @Override
    public View view(final int page, final int subpage) {
        SearchItem item = getItem(page, subpage);

        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                itemWidth/4,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        layout.setLayoutParams(params);
        // The tag, not the captured subpage, identifies the cell at click time, since drags and
        // removals change its index.
        layout.setTag(subpage);

        View hs = inflater.inflate(R.layout.row_hs_create_grid, null);
        IconImageView img = (IconImageView) hs.findViewById(R.id.image_id);
        img.setRadius(28f);
        BitmapUtil.loadImage(context, R.drawable.base_page_fragment, item.getImgUrl(), img);
        // 非公開
        if(item.isOpen==0) img.setBackgroundResource(R.drawable.shape_prise_image_rounded_corner);
        ((Button) hs.findViewById(R.id.remove_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the view and the list item at the same index keeps the two in step. For
                // example, removing index 2 of 5 then retags the cells that were at 3 and 4 as 2
                // and 3.
                int position = (Integer) layout.getTag();
                DragDropGrid currentPageGrid = (DragDropGrid) grid.getChildAt(page);
                currentPageGrid.removeViewAt(position);
                deleteItem(page, position);
                updateItemTags();
            }
        });
        layout.addView(hs);

        // Long presses are handed to the grid, and its result tells whether the press was
        // consumed.
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return grid.onLongClick(v);
            }
        });
        return layout;
    }

/*----------------------------------------------------------------------*/
    @Override
    public int rowCount() {
        return 4;
    }

/*----------------------------------------------------------------------*/
    @Override
    public int columnCount() {
        return 4;
    }

/*----------------------------------------------------------------------*/
    @Override
    public int itemCountInPage(int page) {
        return getPageItems(page).size();
    }

/*----------------------------------------------------------------------*/
    @Override
    public void printLayout(){
        int pageNum = 0;
        for(SearchItemPage page : pages){
            Log.d("Page", Integer.toString(pageNum++));
            for(SearchItem item : page.getItems()){
                Log.d("Item", Long.toString(item.getId()));
            }
        }
    }

/*----------------------------------------------------------------------*/
/**
 * Drag&Drop動作が完了したタイミングで呼び出される
 */
    @Override
    public void endDrag(){
        updateItemTags();
    }

/*----------------------------------------------------------------------*/
/**
 *  各ItemのTagにインデックス番号をセット
 */
    private void updateItemTags(){
        // 今は１ページにしか対応していない
        DragDropGrid pageGrid = (DragDropGrid) grid.getChildAt(0);
        // Reads the grid's current child order, so each tag follows the on-screen position rather
        // than the old data index.
        for(int i = 0; i < pageGrid.getChildCount(); i++){
            pageGrid.getChildAt(i).setTag(i);
        }
    }

/*----------------------------------------------------------------------*/
    public SearchItemPage getPage(int pageIndex) {
        return pages.get(pageIndex);
    }

/*----------------------------------------------------------------------*/
    @Override
    public void swapItems(int page, int subPageIndex1, int subPageIndex2) {
        // The page index must be valid; getPage throws for any index other than 0.
        getPage(page).swapItems(subPageIndex1, subPageIndex2);
    }

/*----------------------------------------------------------------------*/
    @Override
    public void deleteItem(int page, int subPageIndex) {
        getPage(page).removeItem(subPageIndex);
    }

/*----------------------------------------------------------------------*/
    @Override
    public void moveItemToPreviousPage(int target, int source){

    }

/*----------------------------------------------------------------------*/
    @Override
    public void moveItemToNextPage(int target, int source){

    }

/*----------------------------------------------------------------------*/
    @Override
    public int deleteDropZoneLocation() {
        return 2;
    }

/*----------------------------------------------------------------------*/
    @Override
    public boolean showRemoveDropZone() {
        return false;
    }
}
