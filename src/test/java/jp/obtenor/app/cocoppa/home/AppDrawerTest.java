package jp.obtenor.app.cocoppa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import jp.obtenor.app.cocoppa.home.themestore.CocoPPaEditText;

import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;

/**
 * The app drawer opens from the first start's home page, lists the installed apps and opens the
 * one found by its search; a widget chosen in the add screen is bound and placed on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerTest {

    static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper until the view shows the text (up to 10 s of worker threads). */
    static View waitForText(View root, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            View v = findByText(root, text);
            if (v != null) {
                return v;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    /** Installs the app "Notes" and opens the drawer from the home screen's first start. */
    private static Launcher openDrawerWithNotes() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(NOTES);
        info.nonLocalizedLabel = "Notes";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(NOTES, filter);

        // The first start's home page holds the drawer's opener; its tap comes back to the home screen.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ShadowLooper.idleMainLooper();
        findByText(launcher.getWorkspace().getPage(0), "App drawer").performClick();
        launcher.onNewIntent(shadowOf(launcher).getNextStartedActivity());
        return launcher;
    }

    @Test
    public void drawerOpensTheTappedApp() throws Exception {
        Launcher launcher = openDrawerWithNotes();
        assertEquals(Launcher.State.APPS_CUSTOMIZE, launcher.state);
        assertNotNull(waitForText(launcher.appsPager, "Notes"));

        // A search result opens its app, and the search resets once.
        ((CocoPPaEditText) launcher.findViewById(R.id.applications_header_search_edit_text)).setText("No");
        View icon = waitForText(launcher.findViewById(R.id.grid_search), "Notes");
        assertNotNull(icon);
        icon.performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 20 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        assertTrue(main.isIdle());
        assertEquals("", launcher.appsHeader.getSearchKey());
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NOTES, started.getComponent());
    }

    @Test
    public void anIconLetGoAtOnceCanBeDraggedAgain() throws Exception {
        Launcher launcher = openDrawerWithNotes();
        View icon = waitForText(launcher.appsPager, "Notes");

        // A long press whose finger is lifted at once ends its drag; a later long press drags again.
        while (!(icon.getTag() instanceof AppInfo)) {
            icon = (View) icon.getParent();
        }
        assertTrue(icon.performLongClick());
        launcher.getDragController().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, icon.getX(), icon.getY(), 0));
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(icon.performLongClick());
        assertTrue(launcher.getDragController().isDragging());
    }

    @Test
    public void chosenWidgetIsBoundAndPlaced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        provider.minWidth = 10;
        provider.minHeight = 10;
        provider.initialLayout = android.R.layout.simple_list_item_1;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        widgets.addInstalledProvider(provider);
        widgets.setAllowedToBindAppWidgets(true);

        provider.label = "Clock";
        // The add screen's widget list shows the provider; it is picked and confirmed.
        jp.obtenor.app.cocoppa.home.menu.addmenu.AddActivity add = Robolectric.buildActivity(
                jp.obtenor.app.cocoppa.home.menu.addmenu.AddActivity.class).setup().get();
        View entry = waitForText(add.findViewById(R.id.fragment_container), "Clock");
        assertNotNull(entry);
        while (!(entry instanceof PagedViewWidget)) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        add.confirmButton.performClick();
        Intent result = shadowOf(add).getResultIntent();
        assertEquals(5, result.getIntExtra("shortcut_request", 0));
        assertEquals(provider.provider, result.getParcelableExtra("component"));

        // The home screen binds the chosen widget and places it (request 5 of the add screen).
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.onActivityResult(Launcher.REQUEST_ADD_ITEM, android.app.Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();

        // The rows: the first start's drawer opener and the widget.
        List<ItemInfo> items = LauncherModel.loadItems(context);
        assertEquals(2, items.size());
        assertEquals(Favorites.ITEM_TYPE_APPWIDGET, items.get(1).itemType);
        assertEquals(provider.provider, AppWidgetManager.getInstance(context).getAppWidgetInfo(items.get(1).appWidgetId).provider);
        assertNotNull(launcher.getWorkspace().findItemView(items.get(1).id));
    }
}
