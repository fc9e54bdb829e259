package jp.obtenor.app.cocoppa.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static jp.obtenor.app.cocoppa.CoreTestSupport.waitFor;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.menu.addmenu.AddActivity;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.HomeScreenSettings;

/**
 * Editing the home screens: a screen is added, another is made the default, and the home screen
 * reads the new count and default back. Adding to the home screen: a shortcut made by another app.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenEditTest {

    @Test
    public void addsAScreenAndChoosesTheDefault() throws Exception {
        ArrayList<Bitmap> pages = new ArrayList<Bitmap>();
        for (int i = 0; i < 3; i++) {
            pages.add(Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));
        }
        // The home screen hands its page previews over before it opens the editor.
        MyApplication.getInstance().setBitmaps(pages);
        assertEquals(3, HomeScreenSettings.getNumHomeScreens(MyApplication.getInstance()));

        final ScreenEditActivity edit = Robolectric.buildActivity(ScreenEditActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup screens = (ViewGroup) edit.findViewById(R.id.screens);
        assertEquals(4, screens.getChildCount());

        screens.getChildAt(3).findViewById(R.id.add_screen_button).performClick();
        ShadowLooper.idleMainLooper();
        screens.getChildAt(1).findViewById(R.id.select_home_button).performClick();
        assertTrue("Done shows below the screens", edit.findViewById(R.id.button_done).getHeight() > 0);
        edit.findViewById(R.id.button_done).performClick();
        waitFor("the editor to finish", () -> edit.isFinishing());

        assertEquals(4, HomeScreenSettings.getNumHomeScreens(edit));
        assertEquals(2, HomeScreenSettings.getHomeScreenDefault(edit));
    }

    @Test
    public void addsAShortcutFromAnotherApp() throws Exception {
        // An app that makes shortcuts.
        ResolveInfo maker = new ResolveInfo();
        maker.activityInfo = new ActivityInfo();
        maker.activityInfo.packageName = "com.beta";
        maker.activityInfo.name = "com.beta.MakeShortcut";
        maker.activityInfo.applicationInfo = new ApplicationInfo();
        maker.activityInfo.applicationInfo.packageName = "com.beta";
        maker.nonLocalizedLabel = "Beta shortcut";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CREATE_SHORTCUT), maker);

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
