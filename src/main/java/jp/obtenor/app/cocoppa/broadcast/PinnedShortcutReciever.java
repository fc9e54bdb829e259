/*
 * Turns every received broadcast into a ShortcutAdded event posted on the default EventBus.
 */
package jp.obtenor.app.cocoppa.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

public class PinnedShortcutReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new ShortcutAdded());
    }
    
    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public static class ShortcutAdded {
        
    }
}
