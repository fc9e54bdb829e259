package jp.obtenor.app.cocoppa.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.HomeScreenSettings;

/**
 * Editing the home screens: a screen is added, another is made the default, and the home screen
 * reads the new count and default back.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenEditTest {

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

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
        edit.findViewById(R.id.button_done).performClick();
        waitFor(() -> edit.isFinishing());

        assertEquals(4, HomeScreenSettings.getNumHomeScreens(edit));
        assertEquals(2, HomeScreenSettings.getHomeScreenDefault(edit));
    }
}
