/*
 * Hands each received broadcast to the onReceive of a Tracker created for that broadcast, keeping
 * no state between calls.
 */
package jp.obtenor.app.cocoppa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobileapptracker.Tracker;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Tracker tracker = new Tracker();
		tracker.onReceive(context, intent);
	}
}
