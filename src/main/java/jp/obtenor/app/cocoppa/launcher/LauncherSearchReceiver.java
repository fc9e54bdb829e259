package jp.obtenor.app.cocoppa.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * An {@link BroadcastReceiver} subclass that receives new search
 * intents.
 * The main routine of this class is simple; it starts the 
 * {@link LauncherSearchService} which will actually
 * execute the search process and return an intent based result.
 */
public class LauncherSearchReceiver extends BroadcastReceiver {

	/**
	 * Copies the search extras into an intent for LauncherSearchService. Missing values become -1
	 * for the colour and app IDs and 1 for the page, so the service's own defaults never apply to
	 * intents sent from here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, LauncherSearchService.class);
		i.putExtra("key_api", intent.getStringExtra("key_api"));
		i.putExtra("key_keyword", intent.getStringExtra("key_keyword"));
		i.putExtra("key_color_id", intent.getIntExtra("key_color_id", -1));
		i.putExtra("key_app_id", intent.getLongExtra("key_app_id", -1));
		i.putExtra("key_sort", intent.getStringExtra("key_sort"));
		i.putExtra("key_page", intent.getIntExtra("key_page", 1));

		context.startService(i);
	}
}
