package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the app tracker's install receiver (not served): it keeps the install referrer
 * it is handed in the app's preferences and sends it nowhere.
 */
public class Tracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences("mat_referrer", Context.MODE_PRIVATE).edit()
                    .putString("referrer", referrer).apply();
        }
    }
}
