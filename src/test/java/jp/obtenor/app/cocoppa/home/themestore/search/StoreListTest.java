package jp.obtenor.app.cocoppa.home.themestore.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.Callable;

import jp.obtenor.app.cocoppa.R;
import stubs.server.ApiServer;

/**
 * The home screen's store list, fed by the store API stand-in: the items of a type show, and a
 * colour picked in the search dialog narrows them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("api.base");
        server.stop();
    }

    private long icon(String name, int colorId) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("image", server.baseUrl() + "img/" + name + ".png");
        o.addProperty("color_id", colorId);
        return server.seedItem("icon", o);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void listsItemsAndSearchesByColour() throws Exception {
        long red = icon("red", 4);
        icon("cyan", 3);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("item_type", "icon");
        params.put("is_direct", "1");
        final StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class,
                StoreListActivity.newIntent(host, params)).setup().get();
        waitFor(() -> list.materials.size() == 2);

        // Search: the colour panel lists the colours; picking red reloads the list in place.
        list.findViewById(R.id.store_filter_search).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment search = (DialogFragment) list.getFragmentManager().findFragmentByTag("dialog");
        View dialog = search.getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.row_color).performClick();
        ShadowLooper.idleMainLooper();
        GridView colours = (GridView) ((ViewGroup) dialog.findViewById(R.id.expand_area)).getChildAt(1);
        colours.performItemClick(null, 3, 3);
        dialog.findViewById(R.id.button_search).performClick();
        waitFor(() -> list.materials.size() == 1);
        assertEquals(red, list.materials.get(0).getId());
    }
}
