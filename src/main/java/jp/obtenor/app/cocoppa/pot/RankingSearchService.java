/*
 * Fetches the daily ranking for icons or wallpapers on a worker thread and broadcasts the result
 * under key_rank, with the mode echoed back. It uses the same broadcast action as
 * LikeSearchService, so a listener tells the two replies apart by the extra key.
 */
package jp.obtenor.app.cocoppa.pot;

import android.app.IntentService;
import android.content.Intent;

import jp.obtenor.app.cocoppa.network.ApiClient2;

public class RankingSearchService extends IntentService {
	
    public RankingSearchService(String name) {
        super(name);
    }
    
    public RankingSearchService() {
        super("RankingSearchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // RANKING
        int mode = intent.getIntExtra("get_data_mode", 2);
        final Intent output = new Intent("jp.obtenor.app.cocoppa.LIKE");
        output.putExtra("get_data_mode", mode);
        String items = null;
        String type = "icon";
        // Mode 2, which is also the default when the extra is absent, means icons; any other
        // value, for example 3, asks for wallpapers.
        if (mode != 2) {
            type = "wp";
        }
        items = ApiClient2.searchRanking(type, "daily");
        output.putExtra("key_rank", items);
        sendBroadcast(output);
    }

}
