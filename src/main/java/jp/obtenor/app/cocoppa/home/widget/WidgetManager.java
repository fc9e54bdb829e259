/*
 * Process-wide singleton linking widget ids stored in ThemerPrefs to HomeItem widget objects
 * created by a WidgetHost. registerWidget stores a provider string and returns the id ThemerPrefs
 * assigns. sendUpdate and unregisterWidget map an id back to its provider string, fetch the
 * HomeItem through getWidget, and call onUpdate or onDeleted with the host's application context.
 * setHost must come first; without a host, getWidget returns null and both calls return early.
 */
package jp.obtenor.app.cocoppa.home.widget;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.HomeItem;
import jp.obtenor.app.cocoppa.home.log.AppLog;

public class WidgetManager {

    public interface WidgetHost {
        HomeItem createWidget(String packageName);

        Context getApplicationContext();
    }

    public interface WidgetListener {
    }

    private static WidgetManager instance;

    private WidgetHost host;
    private HashMap<String, HomeItem> widgetCache;
    /**
     * Keyed by host id, so adding a listener for an id that already has one replaces it.
     */
    Map<Integer, WidgetListener> listeners = new HashMap<Integer, WidgetListener>();

    /**
     * Creates the single instance lazily on the first call.
     */
    public static WidgetManager getInstance() {
        if (instance == null) {
            instance = new WidgetManager();
        }
        return instance;
    }

    public void setHost(WidgetHost host) {
        this.host = host;
        // Replacing the cache means items created through an earlier host are not reused with the
        // new one.
        this.widgetCache = new HashMap<String, HomeItem>();
    }

    public int registerWidget(String givenProviderData) {
        AppLog.debug("ThemerWidgetManager", "registerWidget() provider:" + givenProviderData);
        int hostId = ThemerPrefs.addWidget(givenProviderData);
        return hostId;
    }

    public void sendUpdate(int hostId, Context c) {
        String providerData = ThemerPrefs.getWidgetData(hostId);
        AppLog.debug("ThemerWidgetManager", "Sending update for id:" + hostId + ":" + providerData);
        HomeItem widget = getWidget(providerData);
        if (widget == null) {
            return;
        }
        widget.onUpdate(this.host.getApplicationContext(), hostId);
    }

    public void addListener(WidgetListener listener, int hostId) {
        this.listeners.put(hostId, listener);
    }

    public void unregisterWidget(int hostId) {
        // The provider string is read before the ThemerPrefs entries are removed, because it is
        // needed afterwards to find the widget.
        String provider = ThemerPrefs.getWidgetData(hostId);
        ThemerPrefs.removeWidget(hostId);
        ThemerPrefs.removeUserWidget(hostId);
        HomeItem widget = getWidget(provider);
        if (widget == null) {
            return;
        }
        widget.onDeleted(this.host.getApplicationContext(), hostId);
    }

    /**
     * Caches one HomeItem per provider string.
     */
    public HomeItem getWidget(String data) {
        if (host == null) {
            return null;
        }

        if (widgetCache == null) {
            widgetCache = new HashMap<String, HomeItem>();
        }
        HomeItem w = widgetCache.get(data);
        if (w == null) {
            w = this.host.createWidget(data);
            // A null result from createWidget is stored too, but it reads back as a miss, so the
            // next call asks the host again.
            widgetCache.put(data, w);
        }
        return w;
    }

    /**
     * Builds one "id : data" line per widget id stored in ThemerPrefs, or an empty string when
     * none are stored.
     */
    public String dumpWidgets() {
        String s = "";

        for (Integer id : ThemerPrefs.getWidgetIds()) {
            String data = ThemerPrefs.getWidgetData(id);
            s += id + " : " + data + "\n";
        }
        return s;
    }
}
