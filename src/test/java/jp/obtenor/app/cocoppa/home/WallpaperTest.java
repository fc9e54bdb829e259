package jp.obtenor.app.cocoppa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static jp.obtenor.app.cocoppa.CoreTestSupport.png;
import static jp.obtenor.app.cocoppa.CoreTestSupport.shows;
import static jp.obtenor.app.cocoppa.CoreTestSupport.waitFor;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.backup.BackupManager;
import jp.obtenor.app.cocoppa.home.customwallpaper.crop.CropImage;
import jp.obtenor.app.cocoppa.home.livewallpaper.LiveWallpaper;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

/**
 * Setting a wallpaper from a picture: the picture is cropped to the screen, saved as the home
 * screen's wallpaper, and the home screen is told to reload it; the live wallpaper draws. In the
 * default mode, a wallpaper per page, the picture goes to the page picked.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    @Test
    public void pictureIsCroppedAndSavedAsTheWallpaper() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Scrolling wallpaper mode: the picture goes straight to the crop screen.
        LauncherPrefs.putPreference(context, "jp.obtenor.app.cocoppa.home.wallpaper_multi_mode", false);
        LauncherPrefs.putPreference(context, "jp.obtenor.app.cocoppa.home.wallpaper_scrolling", true);
        File file = new File(context.getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(png(400, 200, Color.BLUE));
        out.close();

        Intent start = new Intent().putExtra("key_image_url", "file://" + file.getAbsolutePath());
        final Activity direct = Robolectric.buildActivity(DirectWallpaperSettingActivity.class, start).setup().get();
        final ShadowActivity shadow = shadowOf(direct);
        final ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        waitFor("the crop screen", () -> (crop[0] = shadow.getNextStartedActivityForResult()) != null);
        assertNotNull(crop[0]);
        assertEquals(CropImage.class.getName(), crop[0].intent.getComponent().getClassName());
        assertEquals(1, crop[0].intent.getIntExtra("wallpaper_mode", -1));

        // The crop screen cuts the picture to a square of the screen's height and hands it back.
        final CropImage cropper = Robolectric.buildActivity(CropImage.class, crop[0].intent).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        Button ok = (Button) ((ViewGroup) ((ViewGroup) buttons).getChildAt(1)).getChildAt(1);
        ok.performClick();
        waitFor("the crop to finish", () -> cropper.isFinishing());
        ShadowActivity cropShadow = shadowOf(cropper);
        assertEquals(Activity.RESULT_OK, cropShadow.getResultCode());
        Intent result = cropShadow.getResultIntent();
        Bitmap cropped = BitmapFactory.decodeFile(result.getStringExtra("image-path"));
        int side = LauncherPrefs.Settings.HomeScreenSettings.getAvailableY(context);
        assertEquals(side, cropped.getWidth());
        assertEquals(side, cropped.getHeight());

        shadow.receiveResult(crop[0].intent, Activity.RESULT_OK, result);
        File saved = new File(StoragePaths.getPrefsDir(), "wall0.png");
        assertTrue(saved.isFile());
        assertTrue(direct.isFinishing());
        assertTrue(LauncherPrefs.Settings.HomeScreenSettings.isWallpaperScrolling(context));

        // The live wallpaper service makes its engine.
        WallpaperService service = Robolectric.setupService(LiveWallpaper.class);
        assertNotNull(service.onCreateEngine());
    }
    @Test
    public void aPictureThatCannotBeLoadedClosesTheScreen() throws Exception {
        // The picture is gone by the time the screen loads it: the spinner goes and the screen ends.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        final Activity direct = Robolectric.buildActivity(DirectWallpaperSettingActivity.class,
                new Intent().putExtra("key_image_url", "file://" + file.getAbsolutePath())).setup().get();
        waitFor("the screen to end", () -> direct.isFinishing());
    }

    @Test
    public void aPagesWallpaperIsSavedOnAFreshInstall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Default mode, a wallpaper per page: the home screen has started once, then a picture is set.
        Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        // The pages' wallpapers lie side by side: the next page's right of the one shown, not over it.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, home.findViewById(R.id.right_custom_wallpaper).getX(), 0);
        assertEquals(-width, home.findViewById(R.id.left_custom_wallpaper).getX(), 0);
        assertEquals(255, ((ImageView) home.findViewById(R.id.center_custom_wallpaper)).getImageAlpha());
        File file = new File(context.getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(png(40, 80, Color.TRANSPARENT));
        out.close();
        final Activity direct = Robolectric.buildActivity(DirectWallpaperSettingActivity.class,
                new Intent().putExtra("key_image_url", "file://" + file.getAbsolutePath())).setup().get();
        final ShadowActivity shadow = shadowOf(direct);
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor("the page picker", () -> (next[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(SelectScreenActivity.class.getName(), next[0].intent.getComponent().getClassName());

        // The second page is picked; the crop hands back its picture.
        shadow.receiveResult(next[0].intent, Activity.RESULT_OK, new Intent().putExtra("select_screen", 1));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(2, crop.getIntExtra("wallpaper_mode", -1));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", file.getPath())
                .putExtra("wallpaper_mode", 2));
        String saved = StoragePaths.getPrefsDir() + "/wall1.png";
        assertTrue(new File(saved).isFile());
        Set<String> set = context.getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS)
                .getStringSet("wallpaper", null);
        assertTrue(set.contains(saved));
    }

    @Test
    public void aPageWithNoWallpaperStaysEmptyWhenTheHomeStartsOnItsNewLastPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Pages 1 and 3 have wallpapers of their own, page 2 none; a homescreen's OK asked for the last page.
        StoragePaths.initDirectories(context);
        Set<String> walls = new HashSet<String>();
        for (int page = 0; page < 3; page += 2) {
            File wall = new File(StoragePaths.getPrefsDir(), "wall" + page + ".png");
            FileOutputStream out = new FileOutputStream(wall);
            out.write(png(8, 8, Color.TRANSPARENT));
            out.close();
            walls.add(wall.getPath());
        }
        context.getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS).edit()
                .putStringSet("wallpaper", walls).commit();
        ThemerPrefs.setMoveLastScreen(true);

        // The home was not running: it starts on page 3; swiped back, page 2 shows no other page's wallpaper.
        final Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        home.getWorkspace().setCurrentPage(1);
        ShadowLooper.idleMainLooper();
        final ImageView[] slots = new ImageView[3];
        int[] ids = { R.id.left_custom_wallpaper, R.id.center_custom_wallpaper, R.id.right_custom_wallpaper };
        for (int id : ids) {
            ImageView slot = (ImageView) home.findViewById(id);
            slots[slot.getX() < 0 ? 0 : slot.getX() > 0 ? 2 : 1] = slot;
        }
        waitFor("pages 1 and 3", () -> hasPicture(slots[0]) && hasPicture(slots[2]));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(hasPicture(slots[1]));
    }

    @Test
    public void aHomescreensWallpaperShowsBesideItsNewLastPageInOneWallpaperMode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LauncherPrefs.putPreference(context, "jp.obtenor.app.cocoppa.home.wallpaper_multi_mode", false);
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        home.pause().stop();
        // A homescreen with a blue wallpaper is added; its OK asks the home for its new last page.
        File dir = new File(StoragePaths.getCocoppaWallpaperDir());
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "wall0.png"));
        out.write(png(8, 8, Color.BLUE));
        out.close();
        BackupManager.applyHomeScreen(context, "{}");
        ThemerPrefs.setMoveLastScreen(true);
        home.restart().resume();
        ShadowLooper.idleMainLooper();

        // The page left of the one shown shows the new wallpaper too.
        ImageView left = null;
        for (int id : new int[] { R.id.left_custom_wallpaper, R.id.center_custom_wallpaper, R.id.right_custom_wallpaper }) {
            ImageView slot = (ImageView) home.get().findViewById(id);
            left = slot.getX() < 0 ? slot : left;
        }
        final ImageView leftPage = left;
        waitFor("the left page's wallpaper", () -> shows(leftPage, Color.BLUE));
    }

    private static boolean hasPicture(ImageView slot) {
        return slot.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) slot.getDrawable()).getBitmap() != null;
    }
}
