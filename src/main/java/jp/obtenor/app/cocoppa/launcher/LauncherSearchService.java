/*
 * Runs a launcher search on the IntentService worker thread and broadcasts the raw result string.
 * Missing string extras become "" through nonNull, the extras fill an ItemParams, and the api name
 * picks the search call. The result goes out under the action
 * jp.obtenor.app.cocoppa.launcher.Search with the extra key_search.
 */
package jp.obtenor.app.cocoppa.launcher;

import android.app.IntentService;
import android.content.Intent;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.params.ItemParams;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class LauncherSearchService extends IntentService {

	public LauncherSearchService(String name) {
		super(name);
	}

	public LauncherSearchService() {
		super("LauncherSearchService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String api = nonNull(intent.getStringExtra("key_api"));
		String keyword = nonNull(intent.getStringExtra("key_keyword"));
		int color_id = intent.getIntExtra("key_color_id", -1);
		Long app_id = intent.getLongExtra("key_app_id", -1);
		String sort = nonNull(intent.getStringExtra("key_sort"));
		int page = intent.getIntExtra("key_page", 0);
		
		
		
		Intent messageIntent = new Intent("jp.obtenor.app.cocoppa.launcher.Search");
		String val;
		
		ItemParams params = new ItemParams();
		params.setColorId(color_id);
		params.setKeyword(keyword);
		params.setApplicationId(app_id);
		params.setSize(0);
		
		// Only the exact name "Icon/Search" runs searchIcons; any other value, including an empty
		// one, runs searchWps, both with 60 per page.
		if(api.equals("Icon/Search")){
			val = ApiClient2.searchIcons(keyword, "", params, "all", 0, page, 60, sort, null, 0);
		} else {
			val = ApiClient2.searchWps(keyword, "", params, "all", 0, page, 60, sort, 0, null, 0);
		}
		
		messageIntent.putExtra("key_search", val);
		sendBroadcast(messageIntent);
	}
	
	private static String nonNull(String str) {
		return str == null ? "" : str;
	}
}
