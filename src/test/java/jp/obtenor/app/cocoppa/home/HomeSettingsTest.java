/*
 * Checks that choices saved on the home settings screens reach the home screen. Each test writes
 * rows to the favorites store or preferences, then drives a settings screen or sets values
 * directly, then builds or resumes a Launcher and inspects its views or the activity it starts.
 * Several tests pause and stop the home screen before changing a setting and restart and resume it
 * afterwards, so the change must reach an already running home screen rather than only a fresh
 * one. The helpers add shortcut rows, find an item's view by row id, pick the large option on a
 * size sheet, and send raw touch events.
 */
package jp.obtenor.app.cocoppa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;

import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.notification.NotificationUtil;
import jp.obtenor.app.cocoppa.home.preferences.GesturePrefActivity;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.HomeScreenSettings;
import jp.obtenor.app.cocoppa.home.preferences.activity.FolderDesignActivity;
import jp.obtenor.app.cocoppa.home.preferences.activity.IconEditActivity;
import jp.obtenor.app.cocoppa.home.preferences.activity.OnOffActivity;
import jp.obtenor.app.cocoppa.home.preferences.activity.SettingsActivity;
import jp.obtenor.app.cocoppa.home.preferences.activity.WallPaperTransitionActivity;
import jp.obtenor.app.customviews.IndicatorView;

/** What the home settings screens save changes what the home screen shows and does. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {

    /**
     * The Robolectric application; rows added through it go into the content provider that the
     * Launcher loads its pages from.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Adds a 1x1 shortcut on desktop page 0 at column x, row 0, storing the intent as a URI
     * string, and returns the new row id that itemView needs later.
     */
    private long addShortcut(String title, Intent intent, int x) {
        return LauncherTest.addRow(context, Favorites.ITEM_TYPE_SHORTCUT, Favorites.CONTAINER_DESKTOP, 0, x, 0, title,
                intent.toUri(0));
    }

    /** The view of the item on the first page. */
    private static View itemView(Launcher launcher, long id) {
        // Looks the view up by favorites row id, so it finds the item wherever its cell is.
        return launcher.getWorkspace().findItemView(id);
    }

    /** Chooses the "large" row of the IconEditActivity sheet that the button opens and confirms it. */
    private static void chooseLarge(IconEditActivity edit, int button) {
        edit.findViewById(button).performClick();
        // The sheet is a dialog fragment, so it exists under the tag "dialog" only after the
        // looper runs; looking it up earlier would give null.
        ShadowLooper.idleMainLooper();
        View sheet = ((DialogFragment) edit.getFragmentManager().findFragmentByTag("dialog")).getView();
        sheet.findViewById(R.id.large).performClick();
        sheet.findViewById(R.id.okButton).performClick();
        // Lets the work posted by OK run before the next sheet is opened or the home screen
        // resumes.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void iconAndLabelSizesShowOnTheRunningHomeScreen() {
        // The row is added before the Launcher is built so that the first load already shows it.
        long app = addShortcut("App", new Intent().setComponent(new ComponentName(context, MainTopActivity.class)), 0);
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        // Sends the home screen to the background, as opening a settings screen would;
        // restart().resume() below brings back the same instance.
        home.pause().stop();

        IconEditActivity edit = Robolectric.buildActivity(IconEditActivity.class,
                new Intent().putExtra("key_is_workspace", true)).setup().get();
        // Both sizes are chosen in the same edit screen, one after the other, through their own
        // buttons.
        chooseLarge(edit, R.id.icon_edit_size);
        chooseLarge(edit, R.id.icon_edit_text_size);
        home.restart().resume();
        ShadowLooper.idleMainLooper();

        TextView label = (TextView) itemView(home.get(), app);
        // The expected sizes are the dimensions of the large option; index 1 of
        // getCompoundDrawables is the top drawable, the icon above the label.
        int large = context.getResources().getDimensionPixelSize(R.dimen.icon_size_dialog);
        assertEquals(large, label.getCompoundDrawables()[1].getBounds().width());
        // getDimension gives a float, so a 0.01 px tolerance absorbs rounding against getTextSize.
        assertEquals(context.getResources().getDimension(R.dimen.text_size_dialog), label.getTextSize(), 0.01f);
    }

    @Test
    public void aFadeChosenInTheSettingsShowsOnTheRunningHomeScreen() {
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        home.pause().stop();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.menu_wallpaper_transition).performClick();
        // Building the transition screen from the started intent gives it the same extras the
        // settings row sent.
        Robolectric.buildActivity(WallPaperTransitionActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get().findViewById(R.id.fade).performClick();
        home.restart().resume();

        // Fade: the next page's wallpaper is stacked on the one shown at alpha 0, not laid beside it.
        View next = home.get().findViewById(R.id.right_custom_wallpaper);
        assertEquals(0f, next.getX(), 0f);
        assertEquals(0f, next.getAlpha(), 0f);
    }

    @Test
    public void pageIndicatorFollowsItsSwitchAndColour() {
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        IndicatorView indicator = (IndicatorView) home.get().findViewById(R.id.page_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The indicator has one child per workspace page.
        assertEquals(home.get().getWorkspace().getChildCount(), indicator.getChildCount());
        home.pause().stop();

        // Switched off on its screen, and given a colour as the colour picker's OK saves it.
        OnOffActivity onOff = Robolectric.buildActivity(OnOffActivity.class).setup().get();
        onOff.findViewById(R.id.indicator_switch).performClick();
        LauncherPrefs.putPreference(onOff, "jp.obtenor.app.cocoppa.home.indicator_color", Color.RED);
        // Set together with the preferences before the home screen resumes, so the flag is already
        // in place when the same instance comes back.
        ThemerPrefs.setRestart(true);
        home.restart().resume();
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, indicator.getVisibility());
        // The first indicator child carries a MULTIPLY filter of the saved colour.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY),
                ((ImageView) indicator.getChildAt(0)).getColorFilter());
    }

    @Test
    public void anEnabledAppsUnreadCountShowsAsABadgeOfTheSettingsStyle() {
        long own = addShortcut("Own", new Intent().setComponent(new ComponentName(context, MainTopActivity.class)), 0);
        // Enables badges only for this app's own package; commit writes synchronously, so the
        // value is stored before the styler reloads.
        ThemerPrefs.getPrefs().edit().putStringSet("apps_badge_enabled",
                Collections.singleton(context.getPackageName())).commit();
        LauncherPrefs.putPreference(context, "jp.obtenor.app.cocoppa.home.badge_shape", 1);
        LauncherPrefs.putPreference(context, "jp.obtenor.app.cocoppa.home.badge_position", 1);
        LauncherPrefs.putPreference(context, "jp.obtenor.app.cocoppa.home.badge_bg_color", Color.BLUE);
        // Reloaded after all three writes so the styler reads the values set here; with them the
        // assertions below expect top-right gravity, a blue fill and square corners.
        BadgeViewStyler.getInstance(context).loadPreferences();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // With no count yet the item is a plain TextView; once a badge is shown the item becomes a
        // FrameLayout whose second child is the badge.
        assertTrue(itemView(launcher, own) instanceof TextView);

        // A push with a badge announces the app's own count.
        NotificationUtil.sendBadgeCount(context, 3);
        // Runs the work that sendBadgeCount posted, so the item view is replaced before it is
        // fetched again.
        ShadowLooper.idleMainLooper();
        FrameLayout item = (FrameLayout) itemView(launcher, own);
        TextView badge = (TextView) item.getChildAt(1);
        assertEquals("3", badge.getText().toString());
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) badge.getLayoutParams()).gravity);
        GradientDrawable shape = (GradientDrawable) badge.getBackground();
        assertEquals(Color.BLUE, shape.getColor().getDefaultColor());
        assertEquals(0f, shape.getCornerRadius(), 0f);
    }

    @Test
    public void aFolderShowsTheDesignChosenForIt() {
        // A folder row at cell (1, 0); it has no intent, so null is stored.
        long folder = LauncherTest.addRow(context, Favorites.ITEM_TYPE_FOLDER, Favorites.CONTAINER_DESKTOP, 0, 1, 0,
                "Tools", null);
        FolderDesignActivity design = Robolectric.buildActivity(FolderDesignActivity.class,
                new Intent().putExtra("id", (int) folder)).setup().get();
        GridView grid = (GridView) design.findViewById(R.id.gridView);
        // Clicks a control inside the first design cell, built straight from the grid adapter;
        // that choice sets RESULT_OK on the design screen.
        grid.getAdapter().getView(0, null, grid).findViewById(2131624139).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(design).getResultCode());

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TextView view = (TextView) itemView(launcher, folder);
        BitmapDrawable icon = (BitmapDrawable) view.getCompoundDrawables()[1];
        // sameAs compares pixels, so the folder's top icon must match the decoded sample drawable
        // exactly.
        assertTrue(icon.getBitmap().sameAs(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.act_icon_sample01)));
    }

    /**
     * Unlike the helper in LauncherTest, this one takes an explicit time and does not idle the
     * looper, so the three calls below form one gesture 100 ms long.
     */
    private static void touch(View view, int action, float x, float y, long time) {
        MotionEvent ev = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void aSwipeDownOpensTheTargetItsGestureSettingGives() {
        // The gesture screen's first row gets a target from its link screen and saves it on leaving.
        ActivityController<GesturePrefActivity> gestures = Robolectric.buildActivity(GesturePrefActivity.class).setup();
        Intent target = new Intent(context, SettingsActivity.class).putExtra("HOTSPOT_APP_NAME", "Settings")
                .putExtra("HOTSPOT_APP_DISPLAY_NAME", "Settings");
        // Delivers the result the link screen would return, with the request code the gesture
        // screen is given back.
        gestures.get().onActivityResult(1990, Activity.RESULT_OK, target);
        // Destroyed before the Launcher is built, so the target saved on leaving is in place when
        // the home screen reads its gestures.
        gestures.pause().stop().destroy();

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Workspace workspace = launcher.getWorkspace();
        // A downward swipe along the middle column from 20 % to 80 % of the height; with a height
        // of 800 px the points are y = 160, 400 and 640.
        float x = workspace.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        touch(workspace, MotionEvent.ACTION_DOWN, x, workspace.getHeight() * 0.2f, now);
        touch(workspace, MotionEvent.ACTION_MOVE, x, workspace.getHeight() * 0.5f, now + 50);
        touch(workspace, MotionEvent.ACTION_UP, x, workspace.getHeight() * 0.8f, now + 100);

        // The swipe's handler starts the saved target, SettingsActivity.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theGestureScreenOpensWithAMessagingAppsShortcutInstalled() throws Exception {
        // chomp SMS is listed twice among the messaging apps, so its shortcut activity matches twice.
        ComponentName shortcut = new ComponentName("com.p1.chompsms", "com.p1.chompsms.Shortcut");
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(shortcut);
        // With this filter the shortcut activity answers CREATE_SHORTCUT queries, so the gesture
        // screen finds it while building its list.
        pm.addIntentFilterForActivity(shortcut, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));

        GesturePrefActivity gestures = Robolectric.buildActivity(GesturePrefActivity.class).setup().get();
        assertEquals(7, gestures.getListAdapter().getCount());
    }

    @Test
    public void aGestureTargetChosenAcrossARotationGoesToItsRow() {
        ActivityController<GesturePrefActivity> gestures = Robolectric.buildActivity(GesturePrefActivity.class).setup();
        // Clicking row 2 starts the pick; recreate() then builds a new instance, as a rotation
        // would, before the result arrives.
        gestures.get().getListAdapter().getView(2, null, gestures.get().getListView()).performClick();
        gestures.recreate();
        Intent target = new Intent(context, SettingsActivity.class).putExtra("HOTSPOT_APP_NAME", "Settings")
                .putExtra("HOTSPOT_APP_DISPLAY_NAME", "Settings");
        gestures.get().onActivityResult(1990, Activity.RESULT_OK, target);
        gestures.pause().stop().destroy();

        // Row 2 holds the target although the pick began in the instance destroyed by recreate().
        assertEquals(SettingsActivity.class.getName(), ThemerPrefs.getGestureAction(2).intent.getComponent().getClassName());
    }
}
