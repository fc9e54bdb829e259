package jp.obtenor.app.cocoppa.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static jp.obtenor.app.cocoppa.CoreTestSupport.resolvesTo;
import static jp.obtenor.app.cocoppa.CoreTestSupport.waitFor;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.Launcher;
import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.LauncherTest;
import jp.obtenor.app.cocoppa.home.menu.addmenu.AddActivity;

/**
 * Editing the home screens from the home menu: a screen is added, another is made the default, and
 * the running home screen shows the new count and default; deleting a page with items warns until
 * the warning is turned off. Adding to the home screen: a shortcut made by another app.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenEditTest {

    /** The home menu's edit button opens the editor with a picture of each page. */
    private static Intent editorIntent(ActivityController<Launcher> running) {
        running.newIntent(new Intent().putExtra(Launcher.EXTRA_THEMER_ACTION, Launcher.EXTRA_TYPE_LONG_PRESS_MENU));
        shadowOf(running.get().getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ic_remove).performClick();
        return shadowOf(running.get()).getNextStartedActivityForResult().intent;
    }

    /** A web shortcut on the page given (0 is page 1), and the editor opened from the home menu. */
    private static ScreenEditActivity editorWithAnItemOn(int page) {
        LauncherTest.addRow(RuntimeEnvironment.getApplication(), Favorites.ITEM_TYPE_SHORTCUT, Favorites.CONTAINER_DESKTOP,
                page, 0, 0, "Web", new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://example.com/")).toUri(0));
        Intent opened = editorIntent(Robolectric.buildActivity(Launcher.class).setup());
        ScreenEditActivity edit = Robolectric.buildActivity(ScreenEditActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        return edit;
    }

    /** Taps the page's Delete and answers its warning with the button given. */
    private static void delete(ScreenEditActivity edit, int page, int answer) {
        ViewGroup screens = (ViewGroup) edit.findViewById(R.id.screens);
        screens.getChildAt(page).findViewById(R.id.delete_screen_button).performClick();
        edit.getFragmentManager().executePendingTransactions();
        DialogFragment warning = (DialogFragment) edit.getFragmentManager().findFragmentByTag("dialog");
        assertTrue("the warning shows", warning != null && warning.getDialog().isShowing());
        ((AlertDialog) warning.getDialog()).getButton(answer).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addsAScreenAndChoosesTheDefault() throws Exception {
        ActivityController<Launcher> running = Robolectric.buildActivity(Launcher.class).setup();
        Launcher home = running.get();
        assertEquals(3, home.getWorkspace().getChildCount());
        Intent opened = editorIntent(running);
        running.pause();

        final ScreenEditActivity edit = Robolectric.buildActivity(ScreenEditActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup screens = (ViewGroup) edit.findViewById(R.id.screens);
        assertEquals(4, screens.getChildCount());

        screens.getChildAt(3).findViewById(R.id.add_screen_button).performClick();
        ShadowLooper.idleMainLooper();
        screens.getChildAt(1).findViewById(R.id.select_home_button).performClick();
        assertTrue("Done shows below the screens", edit.findViewById(R.id.button_done).getHeight() > 0);
        edit.findViewById(R.id.button_done).performClick();
        waitFor("the editor to finish", () -> edit.isFinishing());

        // The running home screen shows the 4 pages and is on the new default.
        shadowOf(home).receiveResult(opened, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        running.resume();
        assertEquals(4, home.getWorkspace().getChildCount());
        assertEquals(1, home.getWorkspace().getCurrentPage());
    }

    @Test
    public void deleteWarnsUntilTheBoxIsCleared() {
        // An item on page 2; the first start put the drawer's opener on page 1.
        ScreenEditActivity edit = editorWithAnItemOn(1);
        ViewGroup screens = (ViewGroup) edit.findViewById(R.id.screens);

        // No keeps the page, and the next Delete warns again.
        delete(edit, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, screens.getChildCount());
        // Yes, with "Show this warning again" left clear, deletes it and turns the warning off.
        delete(edit, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, screens.getChildCount());
        screens.getChildAt(0).findViewById(R.id.delete_screen_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, screens.getChildCount());
    }

    @Test
    public void afterAnEarlierDeleteAPageWithItemsStillWarns() {
        // An item on page 3; page 2 is empty.
        ScreenEditActivity edit = editorWithAnItemOn(2);
        ViewGroup screens = (ViewGroup) edit.findViewById(R.id.screens);

        // The empty page goes with no warning; page 3 moves into its cell and still warns.
        screens.getChildAt(1).findViewById(R.id.delete_screen_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, screens.getChildCount());
        delete(edit, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, screens.getChildCount());
    }

    @Test
    public void addsAShortcutFromAnotherApp() throws Exception {
        // An app that makes shortcuts.
        resolvesTo(new Intent(Intent.ACTION_CREATE_SHORTCUT), "com.beta", "com.beta.MakeShortcut", "Beta shortcut");

        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        add.findViewById(R.id.other_app).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment choices = (DialogFragment) add.getFragmentManager().findFragmentByTag("dialog");
        ListView list = (ListView) choices.getDialog().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, started.intent.getAction());
        assertEquals("com.beta.MakeShortcut", started.intent.getComponent().getClassName());

        // The app's shortcut goes back to the home screen as a shortcut request.
        Intent shortcut = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Beta");
        add.onActivityResult(started.requestCode, Activity.RESULT_OK, shortcut);
        assertTrue(add.isFinishing());
        assertEquals(1, shadowOf(add).getResultIntent().getIntExtra("shortcut_request", 0));
        assertEquals("Beta", shadowOf(add).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }
}
