/*
 * Shows a paged, staggered grid of recommended wallpapers and handles a tap in one of two ways.
 * When started with ACTION_PICK or ACTION_GET_CONTENT, it downloads the full image, saves it to
 * storage and returns its URI as the activity result. For any other action it opens
 * CropWallpaperActivity for the item. Pages of 48 come from WpSearchTask and are appended in
 * postSuccessExecute. onShowLastItem requests more while the server's total exceeds what has been
 * loaded.
 */
package jp.obtenor.app.cocoppa.intent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.ImageSaver;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.StorageUtil;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.network.request.WpSearchTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItemList;
import jp.obtenor.app.cocoppa.page.folder.adapter.BaseSelectAdapter;
import jp.obtenor.app.cocoppa.page.folder.adapter.ItemSelectFolderAdapter;
import jp.obtenor.app.cocoppa.page.wallpaper.CropWallpaperActivity;

public class SelectWpActivity extends BaseActivity implements BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback, BaseSelectAdapter.EventListener{
	private StaggeredGridView gridView;
	private View headerView, footerView;
	private ArrayList<SearchItem> items;
	/**
	 * page is the next page to request, starting at 1. totalCount is the total the server last
	 * reported.
	 */
	private int page = 1, totalCount;
	private ItemSelectFolderAdapter adapter;
	/**
	 * The starting intent's action, which decides in onClickItem whether a tap returns an image or
	 * opens the crop screen.
	 */
	private String action;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// With no intent the activity finishes without building any views.
		if(null == intent){
			finish();
		}else {
			action = intent.getAction();
			setContentView(R.layout.activity_staggered_gridview);
			setTitle("CocoPPa");
			gridView = (StaggeredGridView) findViewById(R.id.list);
			gridView.setVisibility(View.VISIBLE);
			LayoutInflater li = LayoutInflater.from(this);
			headerView = li.inflate(R.layout.include_search_common_header, null);
			footerView = li.inflate(R.layout.item_list_row_loading, null);
			gridView.addHeaderView(headerView);
			gridView.addFooterView(footerView);
			items = new ArrayList<SearchItem>();
			adapter = new ItemSelectFolderAdapter(this, false, items, this);
			gridView.setAdapter(adapter);

			getActionBar().setDisplayHomeAsUpEnabled(true);
			loadPage();
		}
	}

	private void loadPage() {
		// Requests page number page with 48 items, the same size the paging checks below use. The
		// reply arrives in postSuccessExecute.
		WpSearchTask request = new WpSearchTask(this, this, false,
				"Wp/Search", new ItemParams(), "attention", 0, page, 48, "recommended");
		request.excute();
	}

	@Override
	public void postSuccessExecute(String responseStr, String cursor) {
		if(this != null){
			Gson gson = new Gson();
			SearchItemList searchItem = gson.fromJson(JsonUtil.getResult(responseStr), SearchItemList.class);
			// The page number comes back from the server, and 0 is treated as 1.
			page = searchItem.page;
			totalCount = searchItem.count;
			if(page == 0)
				page = 1;
			// The "no results" text appears only when the first page comes back empty.
			if(page == 1 && searchItem.list.size() == 0)
				ViewHelpers.setOptionalText(headerView, getString(R.string.search_null));
			items.addAll(searchItem.list);
			// Marks every loaded item as a wallpaper, including items already marked on earlier
			// pages.
			for (SearchItem item : items)
				item.setType("wp");
			adapter.notifyDataSetChanged();
			// Drops the loading footer once all items are in. For example, with 100 in total the
			// footer stays after page 1 (100 > 48) and page 2 (100 > 96), and is removed after
			// page 3 (100 <= 144).
			if(totalCount <= page * 48){
				try{
					gridView.removeFooterView(footerView);
				}catch(Exception e){}
			}
			// Advances to the page the next loadPage call will fetch.
			page++;
		}
	}

	@Override
	public void onReloadBtnClick(String category) {
		loadPage();
	}

	@Override
	public void onShowLastItem() {
		// page - 1 is the last page loaded. For example, after page 2 with 100 in total, 100 > 96,
		// so page 3 is requested.
		if(totalCount > (page - 1) * 48)
			loadPage();
	}

	@Override
	public void onChangeArray(Boolean isAdd, String category, long id) {}

	@Override
	public void onSelectOver() {}

	@Override
	public void onClickItem(String type, long id, String img, int pos) {
		int index = 0;
		// Keeps the last item with a matching id. If none matches, index stays 0 and the first
		// item is used.
		for (int i = 0; i < items.size(); i++) {
			if(items.get(i).getId() == id)
				index = i;
		}
		final SearchItem item = items.get(index);
		// Items with kisekaeFlg equal to 1 do nothing when tapped.
		if(item.kisekaeFlg != 1){
			if(Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)){
				ImageLoadTask startTask = new ImageLoadTask(SelectWpActivity.this, item.getImgFullUrl(), 1, true, new ImageLoadTask.ImageResultListener() {
					
					@Override
					public void getImageExcute(Bitmap b) {
						try {
							String storagePath = "/.cocoppa/";
							// The millisecond timestamp gives each saved wallpaper its own file
							// name.
							String path = storagePath + System.currentTimeMillis() + "wp.jpg";
							String pathname = StorageUtil.createDirAndGetPath(storagePath, path);
							ImageSaver.saveBitmapToFile(b,pathname, new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
									// The result is set only after the media scan supplies a URI
									// for the saved file.
									setResult(Activity.RESULT_OK, new Intent().setData(uri));
									finish();
								}
							});
						}catch (Exception e) {
							Logger.logWarning(e);
							// Any failure while saving returns RESULT_CANCELED to the caller.
							setResult(Activity.RESULT_CANCELED);
							finish();
						}
					}
				});
				startTask.execute();
			}else{
				Intent intent = new Intent(this, CropWallpaperActivity.class);
				// imgWidth and imgHeight are strings; parseInt throws NumberFormatException unless
				// they hold plain integers.
				intent.putExtra("_args_width_", Integer.parseInt(item.imgWidth));
				intent.putExtra("_args_height_", Integer.parseInt(item.imgHeight));
				intent.putExtra("url", item.getImgFullUrl());
				intent.putExtra("id", item.getId());
				startActivity(intent);
				// Finishing here means Back from the crop screen does not return to this grid.
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation goes to MainTopActivity and closes this screen.
			Intent intent = new Intent(this, MainTopActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	@Override
	public void onSelect(int pos) {}
}
