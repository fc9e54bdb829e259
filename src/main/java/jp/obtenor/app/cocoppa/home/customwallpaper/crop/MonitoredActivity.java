/*
 * Relays the activity's create, start, stop and destroy callbacks to a list of listeners. Each
 * callback runs the platform's own handling first. LifecycleListener has empty methods, so a
 * listener overrides only the events it needs.
 */
package jp.obtenor.app.cocoppa.home.customwallpaper.crop;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * An activity that tells registered listeners when it is created, started, stopped and destroyed,
 * so that work tied to it (a progress dialog) can follow its lifecycle.
 */
public class MonitoredActivity extends Activity {

    /**
     * Owned by this activity; a listener added after onCreate has run does not hear the created
     * event.
     */
    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    public static class LifecycleListener {
        public void onActivityCreated(MonitoredActivity activity) {
        }

        public void onActivityDestroyed(MonitoredActivity activity) {
        }

        public void onActivityStarted(MonitoredActivity activity) {
        }

        public void onActivityStopped(MonitoredActivity activity) {
        }
    }

    public void addLifecycleListener(LifecycleListener listener) {
        // Duplicates are found with equals, so a listener added twice is still told only once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Iterating over a copy lets a listener add or remove listeners during its call without
        // breaking the loop; such changes take effect from the next event.
        for (LifecycleListener l : new ArrayList<LifecycleListener>(listeners)) {
            l.onActivityCreated(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener l : new ArrayList<LifecycleListener>(listeners)) {
            l.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener l : new ArrayList<LifecycleListener>(listeners)) {
            l.onActivityStopped(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener l : new ArrayList<LifecycleListener>(listeners)) {
            l.onActivityDestroyed(this);
        }
    }
}
