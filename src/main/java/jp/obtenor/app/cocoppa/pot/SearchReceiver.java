/*
 * Turns a search broadcast into a service start. A get_data_mode of 0 or 1 goes to
 * LikeSearchService, along with page_num (default 1). Any other mode goes to RankingSearchService.
 * The mode, 0 when absent, is forwarded so the service can choose icons or wallpapers.
 */
package jp.obtenor.app.cocoppa.pot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SearchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 1.Like or Ranking
        // 2.pegeNum(for like)

        final int mode = intent.getIntExtra("get_data_mode", 0);
        final Intent serviceIntent;
        if (mode == 0 || mode == 1) {
            // LIKE
            serviceIntent = new Intent(context, LikeSearchService.class);
            // pageNum
            serviceIntent.putExtra("page_num", intent.getIntExtra("page_num", 1));
        } else {
            // Ranking
            serviceIntent = new Intent(context, RankingSearchService.class);
        }
        // Set after either branch because both services read get_data_mode.
        serviceIntent.putExtra("get_data_mode", mode);
        context.startService(serviceIntent);
    }

}
