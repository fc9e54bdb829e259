package jp.obtenor.app.cocoppa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.ui.HotspotBrowseActivity;

/**
 * Requests from other screens and apps: a shortcut another app asks for lands on the home
 * screen, a page is picked in the screen selector, the search widget opens its page, and the
 * hotspot browser hands back a shortcut made by a shortcut app.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRequestsTest {

    @Test
    public void shortcutRequestScreenPickSearchAndHotspot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // A shortcut request (the old install-shortcut extras) adds a row to the home screen.
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/page"));
        Intent request = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Page");
        Activity receiver = Robolectric.buildActivity(ShortcutReceiverActivity.class, request).setup().get();
        assertTrue(receiver.isFinishing());
        List<ItemInfo> items = LauncherModel.loadItems(context);
        assertEquals(1, items.size());
        assertEquals("Page", items.get(0).title);
        assertEquals(target.toUri(0), items.get(0).intent);

        // The screen selector shows the page pictures; the second one is chosen.
        ArrayList<Bitmap> pages = new ArrayList<Bitmap>();
        pages.add(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        pages.add(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        ((MyApplication) context).setBitmaps(pages);
        Activity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup container = (ViewGroup) select.findViewById(R.id.container);
        assertEquals(2, container.getChildCount());
        container.getChildAt(1).findViewById(R.id.imageView).performClick();
        select.findViewById(R.id.decidebutton).performClick();
        ShadowActivity selectShadow = shadowOf(select);
        assertEquals(Activity.RESULT_OK, selectShadow.getResultCode());
        assertEquals(1, selectShadow.getResultIntent().getIntExtra("select_screen", -1));

        // The search widget opens its page for this installation.
        Activity search = Robolectric.buildActivity(SearchWidgetActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("/SearchWidget/?userId=" + ThemerPrefs.getUuid()));

        // Hotspot browser: the picked shortcut app's shortcut comes back bound to the home screen.
        HotspotBrowseActivity hotspot = Robolectric.buildActivity(HotspotBrowseActivity.class,
                new Intent().putExtra("mode", "nothemeractions")).setup().get();
        hotspot.pickShortcut();
        ShadowActivity hs = shadowOf(hotspot);
        ShadowActivity.IntentForResult pick = hs.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
        Intent chosenApp = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName("com.example.notes", "com.example.notes.Make");
        hs.receiveResult(pick.intent, Activity.RESULT_OK, chosenApp);
        ShadowActivity.IntentForResult make = hs.getNextStartedActivityForResult();
        assertNotNull(make);
        Intent made = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Note");
        hs.receiveResult(make.intent, Activity.RESULT_OK, made);
        Intent result = hs.getResultIntent();
        assertEquals(Launcher.class.getName(), result.getComponent().getClassName());
        assertEquals(target.toUri(0), result.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_SHORTCUT_ACTION"));
        assertEquals("Note", result.getStringExtra("HOTSPOT_APP_NAME"));
    }

    /** The search widget's bridge loads the search it builds, and no other page a page hands it. */
    @Test
    public void theSearchBridgeLoadsOnlyTheSearch() throws Exception {
        Activity search = Robolectric.buildActivity(SearchWidgetActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        SearchWidgetActivity.WebSearchBoxInterface bridge =
                (SearchWidgetActivity.WebSearchBoxInterface) shadowOf(web).getJavascriptInterface("Android");
        String widgetPage = shadowOf(web).getLastLoadedUrl();
        bridge.search("http://example.com/page");
        ShadowLooper.idleMainLooper();
        assertEquals(widgetPage, shadowOf(web).getLastLoadedUrl());
        bridge.search("http://www.mysearch.com/web?q=cats");
        ShadowLooper.idleMainLooper();
        assertEquals("http://www.mysearch.com/web?q=cats", shadowOf(web).getLastLoadedUrl());
    }

    /** Without themer actions the shortcut page is the second page; its row starts the pick. */
    @Test
    public void theShortcutPageShowsWithoutThemerActions() throws Exception {
        HotspotBrowseActivity hotspot = Robolectric.buildActivity(HotspotBrowseActivity.class,
                new Intent().putExtra("mode", "nothemeractions")).setup().get();
        ViewPager pager = (ViewPager) hotspot.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        ListView shortcuts = (ListView) pager.getChildAt(1).findViewById(R.id.list_view);
        shortcuts.performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_PICK_ACTIVITY, shadowOf(hotspot).getNextStartedActivityForResult().intent.getAction());
    }
}
