/*
 * Developer screen whose buttons and switches change preferences, open other screens, or return a
 * result to the caller. Results go back through setResult with an extra, either addAction set to
 * true or doBackup holding the typed name, followed by finish, so the caller gets them only when
 * it started this activity for a result. The advanced button opens a list dialog whose item index
 * selects a debug action. These range from dumping icons and showing settings to applying parts of
 * a theme through BackupManager. Most apply actions finish the activity right after starting their
 * work.
 */
package jp.obtenor.app.cocoppa.home.themestore;

import jp.obtenor.app.cocoppa.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.FileUtils;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.backup.BackupManager;
import jp.obtenor.app.cocoppa.home.backup.BackupRestoreService;
import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta;
import jp.obtenor.app.cocoppa.home.backup.ZipUtils;
import jp.obtenor.app.cocoppa.home.LauncherDbOps;
import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.notification.NotificationPopupActivity;
import jp.obtenor.app.cocoppa.home.notification.NotificationUtil;
import jp.obtenor.app.cocoppa.home.themestore.search.StoreListActivity;
import jp.obtenor.app.cocoppa.home.BitmapSaver;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.webapi.ThemerApi;
import jp.obtenor.app.cocoppa.home.widget.WidgetManager;

/**
 * Developer test and debug screen.
 */
public class TestSelectActivity extends BaseStoreActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_select);

        findViewById(R.id.btn_test_backClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestSelectActivity.this.finish();
            }
        });


        ((Button) findViewById(R.id.backupBtn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TestSelectActivity.this.showBackupDialog();
            }
        });

        ((Button) findViewById(R.id.forceAddAction)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns RESULT_OK carrying only the boolean addAction extra, then closes.
                TestSelectActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("addAction", true));
                TestSelectActivity.this.finish();
            }
        });

        ((Button) findViewById(R.id.browseBtn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The store list opens filtered to one item type through the params map given to
                // StoreListActivity.newIntent.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("item_type", "theme");
                TestSelectActivity.this.startActivity(StoreListActivity.newIntent(TestSelectActivity.this, params));
            }
        });

        Switch productModeSwitch = (Switch) findViewById(R.id.productModeSwitch);
        // The switch starts from the stored flag, so it reflects the current setting each time the
        // screen opens.
        productModeSwitch.setChecked(ThemerPrefs.isProductMode());
        productModeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Saves the mode, then fires launcher observer event 3 with no payload. Turning
                // the mode off also resets the default apps through IntentUtil.
                ThemerPrefs.setProductMode(isChecked);
                ((MyApplication)getApplication()).getLauncherObserver().notifyEvent(3, null);

                if (isChecked == false) {
                    IntentUtil.resetDefaultApps(TestSelectActivity.this);
                }
            }
        });

        // Despite the id, the switch state mirrors ThemerPrefs.isDemoApi, so checked means the
        // demo API is selected.
        Switch demoModeSwitch = (Switch) findViewById(R.id.serverModeSwitch);
        demoModeSwitch.setChecked(ThemerPrefs.isDemoApi());
        demoModeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The terminal-API-done flag is cleared on every toggle, in either direction,
                // before the new server setting is stored.
                ThemerPrefs.setTerminalApiDone(false);
                ThemerPrefs.setDemoApi(isChecked);
            }
        });

        Button reset = (Button) findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Despite the button's id, this only logs each action key stored for one fixed
            	// component. An empty list logs nothing.
            	ArrayList<String> aks = ThemerPrefs.getActionKeysFor(new ComponentName("com.google.android.gm",".ConversationListActivityGmail"));
            	if(!aks.isEmpty()){
            		for(String ak : aks){
            			DebugLog.debug("TestSelectActivity","action = "+ak);
            		}
            	}
            }
        });

        Button advanced = (Button) findViewById(R.id.advanced);
        advanced.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                // The dialog's which value is the position in this array, so the branches below
                // depend on its order. Inserting or moving an entry shifts every later action.
                CharSequence items[] = new CharSequence[]
                        {
                                "Clear All Widget Hosts (Will delete all widgets!)",
                                "Dump Icons to sdcard/themerdumpedicons/",
                                "Current Screen Dimensions?",
                                "Current Weather From OpenWeatherMap?",
                                "Current Theme?",
                                "Reset Auto Share theme",
                                "Themer WidgetManager Info",
                                "Show Wallpaper settings",
                                "Apply Theme from Exported",
                                "Apply WallPaper",
                                "Apply Icon",
                                "Apply Widget",
                                "Apply One Icon",
                                "Apply One Widget",
                                "Add one new Widget"
                        };
                AlertDialog.Builder mainBuilder = new AlertDialog.Builder(TestSelectActivity.this);
                mainBuilder.setTitle("Developer Debug").setItems(items, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == 0)
                        {
                            // Deletes every widget host, so all placed widgets are lost, then ends
                            // the whole process.
                            AppWidgetHost.deleteAllHosts();
                            System.exit(0);
                        }
                        else if (which == 1)
                        {
                            Toast.makeText(TestSelectActivity.this, "Dumping...may take a while.", Toast.LENGTH_LONG).show();
                            // Icons are written as 1.png, 2.png and so on, in load order; three
                            // loaded icons give 1.png to 3.png. mkdirs creates the folder when it
                            // is missing. All of this runs on the main thread.
                            ArrayList<Bitmap> toDump = LauncherDbOps.loadIcons(TestSelectActivity.this.getApplicationContext());
                            int i = 1;
                            File cardPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/themerdumpedicons/");
                            cardPath.mkdirs();
                            for (Bitmap b : toDump)
                            {
                                BitmapSaver.save(b, new File(cardPath, i + ".png").getAbsolutePath());
                                i++;
                            }
                        }
                        else if (which == 2)
                        {
                            //screen dimensions
                            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                            AlertDialog.Builder builder = new AlertDialog.Builder(TestSelectActivity.this);
                            // The message puts height first (height x width, from ThemerApi), then
                            // the density from DisplayMetrics.
                            builder.setMessage("Current screen dimensions are:" + ThemerApi.getInstance().getHeight() + "x" + ThemerApi.getInstance().getWidth() + ", DPI=" + displayMetrics.densityDpi);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else if (which == 3)
                        {
                            // Only shows a toast; no weather is fetched.
                            Toast.makeText(TestSelectActivity.this, "DISABLED Retrieving weather, please wait...", Toast.LENGTH_LONG).show();
                        }
                        else if(which ==4)
                        {
                            // MODE_MULTI_PROCESS makes the read pick up values written by another
                            // process of the app. A missing key shows an empty name.
                            SharedPreferences sp = TestSelectActivity.this.getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
                            String currentTheme = sp.getString("current_theme", "");
                            Toast.makeText(TestSelectActivity.this, "Current Theme is:"+currentTheme, Toast.LENGTH_LONG).show();
                        }
                        else if(which==5)
                        {
                            // Clearing the never-show flag lets the auto-share prompt appear
                            // again.
                            ThemerPrefs.setNeverShowAutoShare(false);
                        }
                        else if(which==6)
                        {
                            // Shows WidgetManager's own text dump of its widgets in a plain
                            // message dialog.
                            String mes = WidgetManager.getInstance().dumpWidgets();
                            AlertDialog.Builder builder = new AlertDialog.Builder(TestSelectActivity.this);
                            builder.setMessage("Current widgets are:\n\n"+mes);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else if (which == 7)
                        {
                            SharedPreferences sp = TestSelectActivity.this.getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
                            // A missing or empty set prints "null" in place of entries.
                            Set<String> set = sp.getStringSet("wallpaper", null);
                            String str = "wallpapers:\n";
                            if (set != null && !set.isEmpty())
                            {
                                for (String s: set){
                                    str += s + "\n";
                                }
                            } else {
                                str += "null\n";
                            }

                            // These three values come from a second preferences file. When a key
                            // is missing, its default is shown as the value: true for both
                            // booleans.
                            SharedPreferences spJP = TestSelectActivity.this.getSharedPreferences("jp.obtenor.app.cocoppa.home_launcher_settings_preferences", Context.MODE_MULTI_PROCESS);
                            str += "mMultiMode=" + spJP.getBoolean("jp.obtenor.app.cocoppa.home.wallpaper_multi_mode", true);
                            str += "; mWallpaperScroll=" + spJP.getBoolean("jp.obtenor.app.cocoppa.home.wallpaper_scrolling", true);
                            // The stored default screen is one-based and is shown zero-based, so a
                            // stored or default value of 1 is shown as 0.
                            str += "; mDefaultWallpaperIndex=" + (spJP.getInt("jp.obtenor.app.cocoppa.home.home_screen_default", 1) - 1);


                            AlertDialog.Builder builder = new AlertDialog.Builder(TestSelectActivity.this);
                            builder.setMessage(str);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else if (which == 8){
                            // Picking a file rebuilds its cache folder. The name with ".zip"
                            // removed becomes a folder under the theme cache dir; any old copy is
                            // deleted recursively and then recreated empty. The zip is unpacked
                            // into it, and the theme is applied by that name. For example,
                            // "abc.zip" unpacks to the cache dir's abc folder and applies "abc".
                            // replace removes every occurrence, so "a.zip.zip" becomes "a".
                            final String[] themeFiles = StoragePaths.listExportedZips();

                            AlertDialog.Builder builder = new AlertDialog.Builder(TestSelectActivity.this);


                            builder.setTitle("Choose exported zip file")
                                    .setItems(themeFiles, new DialogInterface.OnClickListener(){
                                        // This inner which shadows the outer one and indexes
                                        // themeFiles, not the main menu.
                                        public void onClick(DialogInterface dialog, int which){
                                            String zip = themeFiles[which];
                                            String name = zip.replace(".zip", "");
                                            File themezip = new File(StoragePaths.getExportedZipDir() + "/" + zip);

                                            File unziped = new File(StoragePaths.getThemeCacheDir() + "/" + name);
                                            if(unziped.exists()){
                                                FileUtils.deleteRecursively(unziped);
                                            }
                                            unziped.mkdirs();

                                            // The unzip takes the target folder, the zip's bare
                                            // file name and the folder holding it, so themeFiles
                                            // entries must be names inside the exported zip
                                            // directory.
                                            ZipUtils.unzipFileSafely(unziped.getAbsolutePath(), zip, StoragePaths.getExportedZipDir());

                                            BackupManager.applyFromExported(TestSelectActivity.this, name);
                                            TestSelectActivity.this.finish();

                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                        } else if(which == 9){
                            // Applies only the wallpaper from the theme named green, then closes.
                            BackupManager.applyWallpaper(TestSelectActivity.this, "green");
                            TestSelectActivity.this.finish();
                        } else if(which == 10){
                            // Builds a list of two fixed entries, each pairing a component name
                            // with an asset file name. They are applied as icons from the theme
                            // named green.
                            ArrayList<ThemeConfigMeta.AppIcon> appIcons = new ArrayList<ThemeConfigMeta.AppIcon>();
                            ThemeConfigMeta.AppIcon icon = new ThemeConfigMeta.AppIcon();
                            icon.componentName = "ccpl_action_phone";
                            icon.asset = "greenphone.png";
                            appIcons.add(icon);
                            icon = new ThemeConfigMeta.AppIcon();
                            icon.componentName = "com.facebook.katana/.LoginActivity";
                            icon.asset = "greenfacebook.png";
                            appIcons.add(icon);
                            BackupManager.applyIconPack(TestSelectActivity.this, "green", appIcons);
                            TestSelectActivity.this.finish();
                        } else if(which == 12){
                            ThemeConfigMeta.AppIcon icon = new ThemeConfigMeta.AppIcon();
                            icon.componentName = "ccpl_action_phone";
                            icon.asset = "greenphone.png";

                            // Like the two-icon case, but sets a single icon through applyOneIcon.
                            BackupManager.applyOneIcon(TestSelectActivity.this, "green", icon);
                            TestSelectActivity.this.finish();
                        } else if(which == 13){
                            // Reads the config from the green folder in the theme cache and
                            // applies only its first widget. A missing config, a missing widget
                            // list or an empty list shows a toast instead. The activity finishes
                            // in either case.
                            ThemeConfigMeta config = BackupRestoreService.readThemeConfig(StoragePaths.getThemeCacheDir() + "/green");

                            if(config == null || config.widgets == null || config.widgets.isEmpty())
                            {
                                Toast.makeText(TestSelectActivity.this, "put 'green theme' in themecache first!", Toast.LENGTH_SHORT).show();
                            } else {

                                BackupManager.applyOneWidget(TestSelectActivity.this, "green", config.widgets.get(0));

                            }
                            TestSelectActivity.this.finish();
                        }
                    }
                });
                mainBuilder.create().show();

            }
        });

        ((Button) findViewById(R.id.notifyBtn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TestSelectActivity.this.showNotificationPopup();
            }
        });

        ((Button) findViewById(R.id.pushBtn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // One tap launches both the in-app push popup and a system notification with fixed
                // sample text.
                startActivity(NotificationPopupActivity.createPushIntent(TestSelectActivity.this,
                        "push text push text push text push text", "https://push.example/12",
                        "https://play.google.com/store/search?q=cocoppa launcher&c=apps"));

                NotificationUtil.showNotification(TestSelectActivity.this, "test",
                        "https://play.google.com/store/search?q=cocoppa launcher&c=apps", 1111);
            }
        });

        ((Button) findViewById(R.id.clear_notification_settings)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Re-enables three popup flags, so the review, set-default and icon-update popups
                // may show again.
                ThemerPrefs.setAllowPopupReview(true);
                ThemerPrefs.setAllowPopupSetDefault(true);
                ThemerPrefs.setIconUpdatePopup(true);
                Toast.makeText(TestSelectActivity.this, "RESET notification setting.\nnotification popup is allowed to show\n.icon -> edit complete dialog is allowed to show", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Prefills the field with the last exported name from ThemerPrefs. OK returns the edited text,
     * possibly empty, in the doBackup extra with RESULT_OK and then closes. Cancel only dismisses
     * the dialog.
     */
    private void showBackupDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(TestSelectActivity.this);
        editText.setText(ThemerPrefs.getExportedNameHistory(), TextView.BufferType.EDITABLE);
        builder.setView(editText);
        builder.setMessage(getString(R.string.backup_message))
                .setPositiveButton(getString(jp.obtenor.app.ccpldataprovider.R.string.ok), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String input = editText.getText().toString();
                        TestSelectActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("doBackup", input));
                        TestSelectActivity.this.finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        builder.create().show();
    }

    private void showNotificationPopup()
    {
        // Opens the notification popup with the fixed argument 1.
        startActivity(NotificationPopupActivity.createIntent(this, 1));
    }
}
