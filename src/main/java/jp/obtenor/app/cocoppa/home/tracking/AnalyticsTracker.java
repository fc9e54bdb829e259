/*
 * Static helpers that send screen views and events to the Google Analytics tracker held by the
 * application object, and that keep one-time boolean flags in a shared-preferences file. Each send
 * method only proceeds when the activity, its application and the tracker are all non-null;
 * otherwise nothing is sent. The flag helpers build keys as category plus "_" plus key, so callers
 * can mark that something was already reported.
 */
package jp.obtenor.app.cocoppa.home.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.DebugLog;

public class AnalyticsTracker {

    public static void sendScreen(Activity activity, String screen) {
        if (activity != null && activity.getApplication() != null) {
            // The application must be a MyApplication, or this cast throws ClassCastException.
            Tracker tracker = ((MyApplication)activity.getApplication()).getTracker();
            if (tracker != null) {
                // The screen name is set on the shared tracker and sent as an app-view hit. The
                // name stays on the tracker for later hits as well.
                tracker.setScreenName(screen);
                tracker.send(new HitBuilders.AppViewBuilder().build());

                DebugLog.debug("Google Analytics Tracker", "Send Screen:"+screen);
            }
        }
    }

    public static void sendEventWithLabel(Activity activity, String category, String action, String label) {
        if (activity != null && activity.getApplication() != null) {
            Tracker tracker = ((MyApplication)activity.getApplication()).getTracker();
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build()
                );

                DebugLog.debug("Google Analytics Tracker", "Send Event [category:"+category+"] "+action+"("+label+")");
            }
        }
    }

    public static void sendEvent(Activity activity, String category, String action) {
        if (activity != null && activity.getApplication() != null) {
            Tracker tracker = ((MyApplication)activity.getApplication()).getTracker();
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build()
                );

                DebugLog.debug("Google Analytics Tracker", "Send Event [category:"+category+"] "+action);
            }
        }
    }

    public static void sendCategoryEvent(Activity activity, String category) {
        if (activity != null && activity.getApplication() != null) {
            Tracker tracker = ((MyApplication)activity.getApplication()).getTracker();
            if (tracker != null) {
                // An event with a category but no action or label.
                tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .build()
                );

                DebugLog.debug("Google Analytics Tracker", "Send Event [category:"+category+"]");
            }
        }
    }

    /**
     * MODE_MULTI_PROCESS asks Android to reload the file when other processes change it.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
            "jp.obtenor.app.cocoppa.home.tracking.prefs",
            Context.MODE_MULTI_PROCESS
        );
    }

    public static boolean getFlag(Context context, String category, String key){
        // Missing keys read as false. For example, category "tutorial" and key "shown" read the
        // entry "tutorial_shown".
        return getPrefs(context).getBoolean(category+"_"+key, false);
    }

    public static void setFlag(Context context, String category, String key) {
        // Flags can only be set to true here. commit writes synchronously before returning.
        getPrefs(context).edit().putBoolean(category+"_"+key, true).commit();
    }
}
