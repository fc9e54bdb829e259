package jp.obtenor.app.cocoppa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static jp.obtenor.app.cocoppa.CoreTestSupport.resolvesTo;
import static jp.obtenor.app.cocoppa.CoreTestSupport.waitFor;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.dialog.ParentAppDialogActivity;
import jp.obtenor.app.cocoppa.home.preferences.AppBadgeSettingActivity;
import jp.obtenor.app.cocoppa.home.preferences.activity.OnOffActivity;
import jp.obtenor.app.cocoppa.home.preferences.activity.SettingsActivity;

/**
 * The home screen: its pages show the items of the favorites table, an item is moved to another
 * cell by dragging it there, removed by dragging it onto the delete target, and opens its icon
 * menu when dropped on the edit target; its menu opens the home settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    public static long addRow(Context context, int type, long container, int screen, int x, int y, String title,
            String intent) {
        ContentValues v = new ContentValues();
        v.put(Favorites.ITEM_TYPE, type);
        v.put(Favorites.CONTAINER, container);
        v.put(Favorites.SCREEN, screen);
        v.put(Favorites.CELLX, x);
        v.put(Favorites.CELLY, y);
        v.put(Favorites.SPANX, 1);
        v.put(Favorites.SPANY, 1);
        v.put(Favorites.TITLE, title);
        v.put(Favorites.INTENT, intent);
        return Long.parseLong(context.getContentResolver().insert(Favorites.CONTENT_URI, v).getPathSegments().get(1));
    }

    static int[] cell(Context context, long id) {
        Cursor c = context.getContentResolver().query(Favorites.getContentUri(id, false), null, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new int[] { c.getInt(c.getColumnIndex(Favorites.CELLX)), c.getInt(c.getColumnIndex(Favorites.CELLY)) };
        } finally {
            c.close();
        }
    }

    private static void touch(DragLayer layer, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        layer.dispatchTouchEvent(ev);
        ev.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** Drags the view's item to the point (x, y) of the drag layer and lets it go there. */
    private static void drag(Launcher launcher, View view, float x, float y) {
        assertTrue(view.performLongClick());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        DragLayer layer = launcher.getDragLayer();
        touch(layer, MotionEvent.ACTION_DOWN, x, y);
        touch(layer, MotionEvent.ACTION_MOVE, x, y);
        touch(layer, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pagesShowTheStoreAndItemsMoveAndGoByDragAndDrop() {
        Context context = RuntimeEnvironment.getApplication();
        String web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://example.com/")).toUri(0);
        long shortcut = addRow(context, Favorites.ITEM_TYPE_SHORTCUT, Favorites.CONTAINER_DESKTOP, 0, 0, 0, "Web", web);
        long folder = addRow(context, Favorites.ITEM_TYPE_FOLDER, Favorites.CONTAINER_DESKTOP, 0, 1, 0, "Tools", null);
        addRow(context, Favorites.ITEM_TYPE_SHORTCUT, folder, 0, 0, 0, "Inside", web);
        long doomed = addRow(context, Favorites.ITEM_TYPE_SHORTCUT, Favorites.CONTAINER_DESKTOP, 0, 2, 0, "Old", web);

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ShadowLooper.idleMainLooper();
        Workspace workspace = launcher.getWorkspace();
        CellLayout page = workspace.getPage(0);
        // The three rows on the page and the first start's drawer opener.
        assertEquals(4, page.getChildCount());
        View web0 = findByText(page, "Web");
        assertNotNull(web0);
        assertTrue(page.isOccupied(0, 0));

        // A tap on the folder opens it with its shortcut; back closes it.
        findByText(page, "Tools").performClick();
        assertNotNull(launcher.getOpenFolder());
        assertNotNull(findByText(launcher.getOpenFolder(), "Inside"));
        launcher.onBackPressed();
        assertNull(launcher.getOpenFolder());

        // Dragging "Web" to the cell (3, 2) of the page moves it there, in the store too.
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(page, loc);
        float cellW = page.getWidth() / (float) page.getCountX();
        float cellH = page.getHeight() / (float) page.getCountY();
        drag(launcher, web0, loc[0] + cellW * 3.5f, loc[1] + cellH * 2.5f);
        assertEquals(3, cell(context, shortcut)[0]);
        assertEquals(2, cell(context, shortcut)[1]);
        assertTrue(page.isOccupied(3, 2));
        assertFalse(page.isOccupied(0, 0));
        assertEquals(View.VISIBLE, web0.getVisibility());

        // Dragging "Old" onto the delete target removes it from the page and the store.
        View delete = launcher.findViewById(R.id.drag_target_bar_left);
        View old = findByText(page, "Old");
        assertTrue(old.performLongClick());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        launcher.getDragLayer().getLocationInDragLayer(delete, loc);
        float dx = loc[0] + delete.getWidth() / 2f;
        float dy = loc[1] + delete.getHeight() / 2f;
        DragLayer layer = launcher.getDragLayer();
        touch(layer, MotionEvent.ACTION_DOWN, dx, dy);
        touch(layer, MotionEvent.ACTION_MOVE, dx, dy);
        touch(layer, MotionEvent.ACTION_UP, dx, dy);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(cell(context, doomed));
        assertNull(findByText(page, "Old"));
        assertFalse(page.isOccupied(2, 0));
    }

    /** An item dropped on the edit target opens its icon menu, and stays on its page. */
    @Test
    public void itemDroppedOnTheEditTargetOpensItsIconMenu() {
        Context context = RuntimeEnvironment.getApplication();
        String web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://example.com/")).toUri(0);
        long id = addRow(context, Favorites.ITEM_TYPE_SHORTCUT, Favorites.CONTAINER_DESKTOP, 0, 0, 0, "Web", web);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ShadowLooper.idleMainLooper();
        View item = findByText(launcher.getWorkspace().getPage(0), "Web");
        TextView edit = (TextView) launcher.findViewById(R.id.drag_target_bar_right);
        assertTrue(item.performLongClick());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(edit.isShown());
        assertEquals(launcher.getString(R.string.edit), edit.getText().toString());
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(edit, loc);
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            touch(launcher.getDragLayer(), action, loc[0] + edit.getWidth() / 2f, loc[1] + edit.getHeight() / 2f);
        }

        Intent menu = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ParentAppDialogActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(id, menu.getIntExtra("id", -1));
        assertFalse(edit.isShown());
        assertEquals(View.VISIBLE, item.getVisibility());
        assertEquals(0, cell(context, id)[0]);
        ParentAppDialogActivity host = Robolectric.buildActivity(ParentAppDialogActivity.class, menu).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((DialogFragment) host.getFragmentManager().findFragmentByTag("dialog")).getDialog().isShowing());
    }

    /**
     * The home menu (a double tap on a page) opens the home settings; there the
     * indicator colour sheet closes onto the indicator preview, and a badge switch of an app
     * without notification access asks for that access; its make-home button leads to the system's
     * home app setting.
     */
    @Test
    public void homeMenuOpensTheHomeSettings() throws Exception {
        ResolveInfo beta = resolvesTo(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                "com.beta", "com.beta.Main", "Beta");
        // Another home app is the default one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), beta);

        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        // A double tap on the page (a default gesture) asks the home screen for its menu.
        Workspace page = launcher.getWorkspace();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a second after start: one tap alone is no double tap
        for (int i = 0; i < 4; i++) {
            touch(launcher.getDragLayer(), i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    page.getWidth() / 2f, page.getHeight() * 0.4f);
        }
        controller.newIntent(shadowOf(launcher).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        View menu = shadowOf(launcher.getApplication()).getLatestPopupWindow().getContentView();
        findByText(menu, launcher.getString(R.string.home_menu_settings)).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        View rows = settings.getWindow().getDecorView();
        assertTrue("the last rows show", settings.findViewById(R.id.menu_coconot_appearance).getHeight() > 0);

        // The indicator colour: OK saves it and the sheet closes onto the indicator preview.
        findByText(rows, settings.getString(R.string.pref_on_off)).performClick();
        OnOffActivity onOff = Robolectric.buildActivity(OnOffActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        onOff.findViewById(R.id.indicator_color_option).performClick();
        ShadowLooper.idleMainLooper();
        View sheet = ((DialogFragment) onOff.getFragmentManager().findFragmentByTag("dialog")).getView();
        findByText(sheet, onOff.getString(R.string.ok)).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(onOff.findViewById(R.id.indicator_view).getBackground());

        // Badges of an app: without notification access its switch asks for that access.
        findByText(rows, settings.getString(R.string.app_badge_setting_activity_title)).performClick();
        AppBadgeSettingActivity badges = Robolectric.buildActivity(AppBadgeSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        final View list = badges.findViewById(R.id.app_badge_list);
        waitFor("the app list", () -> findByText(list, "Beta") != null);
        ((View) findByText(list, "Beta").getParent()).findViewById(R.id.toggle_checkbox).performClick();
        View access = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_description);
        assertEquals(badges.getString(R.string.home_notification_access), ((TextView) access).getText().toString());

        // The button that makes this the home app closes the settings, and the home screen opens the system's choice.
        settings.findViewById(R.id.set_default_btn).performClick();
        shadowOf(launcher).receiveResult(next, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(android.provider.Settings.ACTION_HOME_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
    }
}
