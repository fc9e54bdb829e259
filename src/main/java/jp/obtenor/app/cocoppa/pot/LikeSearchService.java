/*
 * Runs a liked-items search on the IntentService worker thread for each intent it receives, and
 * broadcasts the raw result string. The query sets the good-user id to the current user from
 * UserPrefs and takes page_num from the intent. It searches icons for mode 0 and wallpapers for
 * any other mode. The reply carries the mode back under get_data_mode and the result under
 * key_like.
 */
package jp.obtenor.app.cocoppa.pot;

import android.app.IntentService;
import android.content.Intent;

import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.params.ItemParams;

public class LikeSearchService extends IntentService {
	
    /**
     * IntentService needs a name for its worker thread; the no-argument constructor below supplies
     * a fixed one so the system can create the service.
     */
    public LikeSearchService(String name) {
        super(name);
    }
    
    public LikeSearchService() {
        super("LikeSearchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 1. Likeの対象
        ItemParams params = new ItemParams();
        params.setGoodUserId(UserPrefs.getUserId());
        // 2. イベントのmode取得(icon or wp)
        // 3. pageNum取得

        int mode = intent.getIntExtra("get_data_mode", 0);
        // Pages start at 1 when the sender gives none; SearchReceiver forwards its own page_num
        // with the same default.
        int pageNum = intent.getIntExtra("page_num", 1);

        // 4. 検索
        // LIKE
        final Intent output = new Intent("jp.obtenor.app.cocoppa.LIKE");
        output.putExtra("get_data_mode", mode);
        String items = null;
        // Both searches share pageNum and the same params, so only the item kind differs between
        // the two replies.
        if (mode == 0) {
            items = ApiClient2.searchIcons("", "", params, "all", 0,
                    pageNum, 60, "", null, 0);
        } else {
            items = ApiClient2.searchWps("", "", params, "all", 0,
                    pageNum, 60, "", 0, null, 0);
        }
        output.putExtra("key_like", items);
        sendBroadcast(output);
    }

}
