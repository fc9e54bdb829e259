/*
 * Sets three launcher settings on their own screens and reads each one back through
 * HomeScreenSettings. The icon size is chosen in a dialog on the icon edit screen, which is
 * reached from the settings menu. Each check runs right after its click, so every choice must be
 * saved at once.
 */
package jp.obtenor.app.cocoppa.home.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.HomeScreenSettings;
import jp.obtenor.app.cocoppa.home.preferences.activity.IconEditActivity;
import jp.obtenor.app.cocoppa.home.preferences.activity.OnOffActivity;
import jp.obtenor.app.cocoppa.home.preferences.activity.SettingsActivity;
import jp.obtenor.app.cocoppa.home.preferences.activity.WallPaperTransitionActivity;

/**
 * The launcher settings: each choice made on its screen is saved and read back through the
 * getters the home screen uses.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void settingsAreSavedAndReadBack() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.menu_workspace).performClick();
        // The workspace menu item starts the icon edit screen; its intent is captured and used to
        // build that screen.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(IconEditActivity.class.getName(), next.getComponent().getClassName());

        // Icon size: the large choice is saved and the preview and home screen use its size.
        IconEditActivity edit = Robolectric.buildActivity(IconEditActivity.class, next).setup().get();
        edit.findViewById(R.id.icon_edit_size).performClick();
        // The size sheet is shown through a posted transaction, so the looper is idled before it
        // is looked up by the "dialog" tag.
        ShadowLooper.idleMainLooper();
        View sheet = ((DialogFragment) edit.getFragmentManager().findFragmentByTag("dialog")).getView();
        sheet.findViewById(R.id.large).performClick();
        sheet.findViewById(R.id.okButton).performClick();
        ShadowLooper.idleMainLooper();
        // The large choice must equal the icon_size_dialog dimension in pixels, both in the saved
        // setting and in the preview's layout width.
        int large = edit.getResources().getDimensionPixelSize(R.dimen.icon_size_dialog);
        assertEquals(large, HomeScreenSettings.getIconDimension(edit));
        assertEquals(large, edit.iconPreview.getLayoutParams().width);

        // Wallpaper transition: the fade row is chosen.
        WallPaperTransitionActivity transition = Robolectric.buildActivity(WallPaperTransitionActivity.class).setup().get();
        // One click on the fade row stores "fade" as the transition.
        transition.findViewById(R.id.fade).performClick();
        assertEquals("fade", HomeScreenSettings.getWallpaperTransition(transition));

        // Page indicator: switched off.
        OnOffActivity onOff = Robolectric.buildActivity(OnOffActivity.class).setup().get();
        Switch indicator = (Switch) onOff.findViewById(R.id.indicator_switch);
        // The indicator starts on, and one click turns it off, which must be saved as not visible.
        assertTrue(indicator.isChecked());
        indicator.performClick();
        assertFalse(HomeScreenSettings.isHomescreenIndicatorVisible(onOff));
    }
}
