/*
 * Lets the user share an image through other apps, in one of two modes chosen by whether the
 * launching intent carries theme extras. The static start methods download a theme image into a
 * per-id cache file on a worker thread and then open the screen in theme mode; without extras it
 * lists screenshot files from the storage base directory. onResume rebuilds a paged list of the
 * installed send targets, and picking one reaches shareTo, either directly in theme mode or
 * through resolveShareUrl, which uploads the selected screenshot first and caches the returned
 * links. In unlock mode three dedicated share buttons are shown, and request code 1987 carries the
 * unlock result back to the caller. imagePath, shareUrl, imageUrl, fromTheme and shareTargets are
 * the shared state read by every share path.
 */
package jp.obtenor.app.cocoppa.home.themestore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.Utilities;
import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.themestore.api.ApiCallback;
import jp.obtenor.app.cocoppa.home.themestore.api.StoreApi;
import jp.obtenor.app.cocoppa.home.themestore.model.ThemeDetail;
import jp.obtenor.app.cocoppa.home.themestore.search.ResultPagerAdapter;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.tracking.AnalyticsTracker;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowOffActivity extends BaseStoreActivity {
    private TextView titleView;

    /**
     * Horizontal strip of selectable image items; its child count decides whether the strip is
     * centred and whether tapping toggles selection marks.
     */
    private LinearLayout imageContainer;
    /**
     * Local file attached to every share; set from the intent, from the first screenshot, by
     * tapping an item, or to the default path, and swapped briefly by resolveShareUrl.
     */
    private String imagePath;

    /**
     * Rows of {label, package, activity class}; the third column starts empty and is filled by
     * loadShareTargets. setupShareButtons relies on the row order: 0 Facebook, 1 Twitter, 2
     * Google+. An empty class name means no send activity was found for that package.
     */
    private String[][] shareTargets = new String[][]{
            new String[]{"Facebook", "com.facebook.katana", ""},
            new String[]{"Twitter", "com.twitter.android", ""},
            new String[]{"Google+", "com.google.android.apps.plus", ""}
    };
    private String shareUrl = "https://play.google.com/store/apps/details?id=jp.obtenor.app.ccpl";
    /**
     * Remote image URL given as the picture of the Facebook share dialog; comes from the intent,
     * from the upload response, or is emptied when the default image is used.
     */
    private String imageUrl;

    private ViewPager viewPager;

    private String themeTitle;
    /**
     * Stays -1 when the intent has no id; sent in the unlock result and as an analytics category.
     */
    private long themeId;

    /**
     * True only when the intent carries theme extras; decides whether a picked target shares at
     * once or goes through the upload in resolveShareUrl.
     */
    private boolean fromTheme;
    private int fileCount;

    private LinearLayout buttonsLayout, unlockLayout;
    /**
     * Read from key_unlock_flg; when true, onResume also sets up the three unlock share buttons.
     */
    private boolean unlockFlag;

    /**
     * Maps an uploaded local path to {shareUrl, imageUrl} so the same screenshot is uploaded once.
     * Created only in screenshot mode, which is also the only mode in which resolveShareUrl runs.
     */
    private HashMap<String, String[]> urlCache;
    /**
     * Facebook SDK lifecycle helper; each lifecycle callback of this activity is forwarded to it
     * so share dialog results are delivered.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Session state changes are received but ignored.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        }
    };

    /**
     * Priority packages, placed first in the target pager in exactly this order and left out of
     * the label-sorted remainder.
     */
    private static String[][] shareApps = new String[][]{
            new String[]{"Facebook", "com.facebook.katana"},
            new String[]{"Twitter", "com.twitter.android"},
            new String[]{"Google+", "com.google.android.apps.plus"},
            new String[]{"Gmail", "com.google.android.gm"},
            new String[]{"Yahoo Mail", "com.yahoo.mobile.client.android.mail"},
            new String[]{"Facebook Messenger", "com.facebook.orca"},
            new String[]{"Hangouts", "com.google.android.talk"},
            new String[]{"WhatsApp", "com.whatsapp"},
            new String[]{"Pnterest", "com.pinterest"}
    };

    public static void start(final Activity activity, ThemeDetail detail) {
        start(activity, detail, false);
    }

    /**
     * Has three outcomes: a null detail opens the screen with no extras (screenshot mode); an
     * already cached image opens theme mode at once; otherwise the image is downloaded first. If
     * nothing is cached and there is no image URL, it returns without any message.
     */
    public static void start(final Activity activity, final ThemeDetail detail, final boolean unlock) {
        if (detail == null) {
            activity.startActivity(new Intent(activity, ShowOffActivity.class));
            return;
        }

        final long id = detail.id;
        final String imageUrl = detail.image;
        // The cache name comes from the theme id, e.g. id 42 gives <base>/theme/42.jpg, so a
        // theme's image is downloaded once and reused on later calls.
        final File themeFile = new File(StoragePaths.getBaseDir() + "/theme/" + id + ".jpg");

        // A file of five bytes or less is not treated as a usable image, so it is downloaded
        // again.
        if (themeFile.exists() && themeFile.length() > 5) {
            final Intent intent = new Intent(activity, ShowOffActivity.class)
                    .putExtra("key_theme_image_path", themeFile.getAbsolutePath())
                    .putExtra("key_theme_title", detail.title)
                    .putExtra("key_theme_image_url", detail.image)
                    .putExtra("key_theme_id", id)
                    .putExtra("key_share_url", detail.shareUrl)
                    .putExtra("key_unlock_flg", unlock);
            // With unlock the caller waits for a result, which this screen sets with key_unlock
            // and the theme id before finishing.
            if (unlock) {
                activity.startActivityForResult(intent, 1987);
            } else {
                activity.startActivity(intent);
            }
            return;
        }

        if (imageUrl == null || imageUrl.isEmpty()) return;

        final LoadingDialog loadingDialog = new LoadingDialog(activity, activity.getString(R.string.label_progress_loading));
        loadingDialog.show();
        // mkdir does not create missing parents, so the base directory has to exist before the
        // theme folder can be made.
        File storageParent = new File(StoragePaths.getBaseDir());
        if (!storageParent.exists()) storageParent.mkdir();
        File storage = new File(StoragePaths.getBaseDir() + "/theme/");
        if (!storage.exists()) storage.mkdir();

        // The download runs off the main thread; the dialog, the toast and the launch are all
        // posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions are only logged; the file check after this call alone decides
                    // whether the download counts as successful.
                    StoreApi.getInstance().downloadFile(imageUrl, themeFile);
                } catch (Exception e) {
                    DebugLog.error("CCPL", "error", e);
                }

                // ファイルが無いか5バイト未満の場合は失敗として扱う
                if (!themeFile.exists() || themeFile.exists() && themeFile.length() < 5) {
                    // On failure the dialog is closed and a toast is shown; the screen is not
                    // opened.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The caller finishes as it starts this, so its windows may be gone already.
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                DebugLog.error("CCPL", "error", e);
                            }
                            Toast.makeText(activity, R.string.error_unavailable_now, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }

                // On success the intent is built exactly as in the cached path above, so both
                // routes give the same extras.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            DebugLog.error("CCPL", "error", e);
                        }
                        final Intent intent = new Intent(activity, ShowOffActivity.class)
                                .putExtra("key_theme_image_path", themeFile.getAbsolutePath())
                                .putExtra("key_theme_title", detail.title)
                                .putExtra("key_theme_image_url", detail.image)
                                .putExtra("key_theme_id", detail.id)
                                .putExtra("key_share_url", detail.shareUrl)
                                .putExtra("key_unlock_flg", unlock);
                        if (unlock) {
                            activity.startActivityForResult(intent, 1987);
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_showoff);
        setTitleText(getString(R.string.title_show_off));

        // Must be created before uiHelper.onCreate and before any lifecycle call is forwarded to
        // it.
        uiHelper = new UiLifecycleHelper(this, statusCallback);
        uiHelper.onCreate(savedInstanceState);

        titleView = (TextView) findViewById(R.id.title);
        imageContainer = (LinearLayout) findViewById(R.id.imageContainer);

        // The title extra is only put by start(), so its presence selects theme mode.
        if (getIntent().hasExtra("key_theme_title")) {
            final Intent intent = getIntent();
            imagePath = intent.getStringExtra("key_theme_image_path");
            themeTitle = intent.getStringExtra("key_theme_title");
            imageUrl = intent.getStringExtra("key_theme_image_url");
            themeId = intent.getLongExtra("key_theme_id", -1);
            shareUrl = intent.getStringExtra("key_share_url");
            fromTheme = true;
            unlockFlag = intent.getBooleanExtra("key_unlock_flg", false);

            // メッセージセット
            titleView.setText(getString(R.string.label_already_set_theme));
            // Mode 2 loads the remote URL through ImageLoader and takes the click listener off, so
            // imagePath stays the cached file from the intent.
            imageContainer.addView(createImageItem(imageUrl, 2));

            // A single item is centred with wrap_content instead of filling the strip.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            imageContainer.setLayoutParams(params);
        } else {
            // Screenshot mode: urlCache is needed here because picked targets go through
            // resolveShareUrl.
            urlCache = new HashMap<String, String[]>();
            final File parent = new File(StoragePaths.getBaseDir());
            // If the base directory is absent or reports zero length, the default image and the
            // store link are used and the strip stays empty.
            if (!parent.exists() || parent.length() == 0) {
                shareUrl = "https://play.google.com/store/apps/details?id=jp.obtenor.app.ccpl";
                final String defaultPath = StoragePaths.getBaseDir() + "/theme/default.jpg";
                if (!new File(defaultPath).exists()) {

                }
                imagePath = defaultPath;
            } else {
                // スクリーンショット読み込み
                String[] all = parent.list();
                Arrays.sort(all);
                this.fileCount = all.length;
                for (String file : all) {
                    // Accepts names where share_my_screen is followed by something other than a
                    // dot, e.g. "share_my_screen_01.png" is listed but "share_my_screen.png" is
                    // skipped.
                    if (file.contains("share_my_screen") && !file.contains("share_my_screen.")) {
                        final File screenShot = new File(StoragePaths.getBaseDir() + "/" + file);
                        if (!screenShot.exists()) continue;

                        DebugLog.debug("CCPL", "-----add share image:" + screenShot.getAbsolutePath());
                        imageContainer.addView(createImageItem(screenShot.getAbsolutePath(), 1));
                        // Only the first added screenshot sets imagePath, which matches the
                        // selection mark put on child 0 below.
                        if (TextUtils.isEmpty(imagePath)) {
                            imagePath = screenShot.getAbsolutePath();
                        }
                    }
                }
                // With zero or one screenshot the strip is centred, as in theme mode.
                if (imageContainer.getChildCount() <= 1) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    imageContainer.setLayoutParams(params);
                }
                // Clears every mark and then marks the first item, so the shown selection agrees
                // with imagePath.
                for (int i = 0; i < imageContainer.getChildCount(); i++) {
                    imageContainer.getChildAt(i).findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                }
                if (imageContainer.getChildCount() > 0) {
                    imageContainer.getChildAt(0).findViewById(R.id.selected).setVisibility(View.VISIBLE);
                }

                titleView.setText(getString(R.string.label_select_share_image));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Targets are rebuilt on each resume so apps installed or removed while away are
        // reflected. It must run before setupShareButtons, which reads the class names this fills
        // into shareTargets.
        loadShareTargets();
        if (unlockFlag) {
            setupShareButtons();
        }

        uiHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        uiHelper.onDestroy();
        // Deletes every share_my_screen file, including ones the strip skipped, so screenshots are
        // not offered again on the next launch.
        deleteShareImages();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this request code, whatever resultCode is, reports the unlock with the
        // theme id to the caller and closes this screen.
        if (requestCode == 1987) {
            // アンロック状態になったことを呼び出し元に返却
            final Intent intent = new Intent();
            intent.putExtra("key_unlock", true);
            intent.putExtra("key_unlocked_theme_id", themeId);
            setResult(RESULT_OK, intent);
            finish();
        }

        // Still runs after finish() above, so the SDK can complete a pending Facebook share dialog
        // call.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                DebugLog.error("CCPL", "Error:", error);
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                DebugLog.debug("CCPL", "Success!");
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Removes any items so no options menu entries are shown.
        menu.clear();
        return true;
    }

    /**
     * Builds the pager of send targets: priority apps first in shareApps order, then Instagram if
     * present, then every other text/plain send target sorted by app label minus three excluded
     * packages, cut into pages of ten. It also records the send activity names used by the unlock
     * buttons.
     */
    private void loadShareTargets() {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Each ResolveInfo is one activity that can receive a text/plain ACTION_SEND.
        final List<ResolveInfo> targets = getPackageManager().queryIntentActivities(shareIntent, 0);
        final List<ResolveInfo> sorted = new ArrayList<ResolveInfo>();
        final List<ResolveInfo> remain = new ArrayList<ResolveInfo>();

        // 優先アプリを先頭に並べる
        for (String[] packages : shareApps) {
            for (ResolveInfo r : targets) {
                if (packages[1].equals(
                        r.activityInfo.packageName)) {
                    sorted.add(r);
                }
            }
        }

        // 必要なものを取っておく facebook, twitter, google+
        for (int i = 0; i < shareTargets.length; i++) {
            for (ResolveInfo r : targets) {
                if (shareTargets[i][1].equals(r.activityInfo.packageName)) {
                    shareTargets[i][2] = r.activityInfo.name;
                }
            }
        }

        // Instagram を追加する
        try {
            // An explicit class lookup finds Instagram; when it is missing the list is empty,
            // get(0) throws, the catch swallows it and nothing is added.
            final Intent intent = new Intent(Intent.ACTION_SEND).setClassName("com.instagram.android",
                    "com.instagram.android.activity.MainTabActivity");
            final List<ResolveInfo> additional = getPackageManager().queryIntentActivities(intent, 0);
            sorted.add(additional.get(0));
        } catch (Exception e) {
        }

        // 優先アプリと除外アプリ以外を残す
        for (ResolveInfo t : targets) {
            boolean contain = false;
            for (String[] s : shareApps) {
                if (s[1].equals(t.activityInfo.packageName)) {

                    contain = true;
                    break;
                }
            }
            if (!contain
                    && !t.activityInfo.packageName.equals("flipboard.app")
                    && !t.activityInfo.packageName.equals("com.linkedin.android")
                    && !t.activityInfo.packageName.equals("com.google.android.apps.docs"))
            {
                remain.add(t);
            }
        }

        // Sort remaining items by their label
        Collections.sort(remain, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                return compareLabels(lhs, rhs);
            }

            public int compareLabels(ResolveInfo first, ResolveInfo second) {
                final CharSequence label1 = first.activityInfo.applicationInfo.loadLabel(getPackageManager());
                final CharSequence label2 = second.activityInfo.applicationInfo.loadLabel(getPackageManager());
                return label1.toString().compareTo(label2.toString());
            }
        });
        sorted.addAll(remain);

        final ArrayList<ArrayList<?>> chunks = new ArrayList<ArrayList<?>>();
        // Rounds up, e.g. 23 targets give 2 + 1 = 3 pages holding 10, 10 and 3 items, while 20
        // targets give exactly 2 pages.
        final int pageCount = sorted.size() / 10 + ((sorted.size() % 10 > 0) ? 1 : 0);
        for (int i = 0; i < pageCount; i++) {
            ArrayList<ResolveInfo> chunk = new ArrayList<ResolveInfo>();
            for (int j = 0; j < 10; j++) {
                if (i * 10 + j < sorted.size()) {
                    chunk.add(sorted.get(i * 10 + j));
                }
            }
            chunks.add(chunk);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        final int masterPadding = 5;
        viewPager.setAdapter(new ResultPagerAdapter(this, (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE), chunks, masterPadding, false, new ResultPagerAdapter.PageListener() {
            @Override
            public void onItemSelected(Object o) {
                try {
                    // Theme mode already has its links from the intent, so it shares at once;
                    // screenshot mode first needs the upload links. Exceptions from either path
                    // are swallowed, so a failed launch gives no message.
                    if (fromTheme) {
                        shareTo(((ResolveInfo) o).activityInfo);
                    } else {
                        resolveShareUrl(((ResolveInfo) o).activityInfo);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onSwipe(int position) {
            }
        }));
        viewPager.setClipToPadding(false);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
        indicator.setViewPager(viewPager);
    }

    /**
     * Logs analytics, sets the application's shared flag, then picks the intent by package-name
     * substring. The order of checks matters: a package containing "facebook" never reaches the
     * later branches, and the SMS check only applies to packages not matched earlier.
     */
    private void shareTo(ActivityInfo info) {
        if (fromTheme) {
            // Theme shares are logged by theme id; other shares use a fixed label, in both cases
            // with the target package.
            AnalyticsTracker.sendEventWithLabel(this, "テーマ詳細 -> シェア", String.valueOf(themeId), info.packageName);
        } else {
            AnalyticsTracker.sendEventWithLabel(this, "メニュー -> シェア", "アプリ別", info.packageName);
        }
        ((MyApplication) getApplication()).setSharedFlag(true);
        final List<String> smsPackages = IntentUtil.getSmsPackages(this);

        final String share_url = shareUrl;
        // Theme text plus a space and the share URL; used by most branches in theme mode.
        final String share_text = getString(R.string.share_text, themeTitle) + " " + share_url;

        if (info.packageName.contains("facebook")) {
            if (info.packageName.contains("katana")) {
                // FBアプリ
                String title;
                // In theme mode the dialog links the share URL with the theme image; otherwise it
                // links a fixed site address and sets a picture only when imageUrl is non-empty.
                final FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(this);
                if (fromTheme) {
                    title = getString(R.string.share_text, themeTitle);
                    builder.setLink(share_url);
                    builder.setPicture(imageUrl);
                } else {
                    title = getString(R.string.share_text_free);
                    builder.setLink("http://cocoppa.com/");
                    if (!TextUtils.isEmpty(imageUrl)) {
                        builder.setPicture(imageUrl);
                    }
                }
                FacebookDialog shareDialog = builder
                        .setCaption(title)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
                // Tracking the pending call lets uiHelper.onActivityResult route the dialog's
                // outcome to the callback there.
                uiHelper.trackPendingDialogCall(shareDialog.present());

            } else if (info.packageName.contains("orca")) {
                // Messenger
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClassName(info.packageName, info.name);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_set_message));
                String shareText;
                if (!fromTheme) {
                    shareText = getShareText("facebook");
                } else {
                    shareText = share_text;
                }

                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                // The selected local image goes as a file Uri alongside the text.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                startActivity(intent);
            }
        } else if (info.packageName.contains("twitter")) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName(info.packageName, info.name);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_set_message));
            String shareText;
            if (!fromTheme) {
                shareText = getShareText("twitter");
            } else {
                shareText = share_text;
            }

            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            startActivity(intent);
        } else if (info.packageName.contains("com.google.android.gm")) {
            final String _shareUrl = shareUrl;
            String shareText;
            // This local shadows the shareUrl field and wraps the theme title in a link; _shareUrl
            // keeps the field value for the app-name link used outside theme mode.
            final String shareUrl = "<a href='" + share_url + "'>" + themeTitle + "</a>";
            final String shareApp = "<a href='" + _shareUrl + "'>" + getString(jp.obtenor.app.ccplcommon.R.string.app_name_ccpl) + "</a>";

            if (fromTheme) {
                shareText = getString(R.string.share_text, shareUrl);
            } else {
                // Outside theme mode the app name inside the free share text is replaced by a
                // link, so the mail body carries a clickable app name.
                shareText = getString(R.string.share_text_free).replace(getString(jp.obtenor.app.ccplcommon.R.string.app_name_ccpl), shareApp);
            }

            // Gmail
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName(info.packageName, info.name);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_set_message));
            // The body is sent as Spanned text built from the HTML, matching the text/html type.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareText));

            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            startActivity(intent);

        } else if (info.packageName.contains("com.google.android.apps.plus")) {
            // Google+アプリ
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName(info.packageName, info.name);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_set_message));
            String shareText;
            if (!fromTheme) {
                shareText = getShareText("googleplus");
            } else {
                shareText = share_text;
            }

            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            startActivity(intent);
        } else if (info.packageName.contains("com.instagram.android")) {
            // instagram
            final Intent intent = new Intent();
            intent.setClassName(info.packageName, info.name);
            intent.setAction(Intent.ACTION_SEND);
            // Instagram receives only the image, with no text or subject.
            intent.setType("image/jpg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            startActivity(intent);
        } else if (smsPackages.contains(info.packageName)) {
            // SMSアプリ
            String action = Intent.ACTION_SEND;
            String shareText = share_text;
            if (fromTheme) {
                shareText = getString(R.string.share_text, themeTitle) + " " + share_url;
            } else {
                shareText = getShareText(info.packageName);
            }
            final Intent intent = new Intent(action);
            intent.setClassName(info.packageName, info.name);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("sms_body", shareText);
            startActivity(intent);
        } else {
            // その他
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName(info.packageName, info.name);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_set_message));
            String shareText;
            if (!fromTheme) {
                shareText = getShareText(info.packageName);
            } else {
                shareText = share_text;
            }

            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            startActivity(intent);
        }
    }

    /**
     * Every caller gets the same result: the free share text followed by the fixed site link,
     * whatever argument is passed.
     */
    private String getShareText(String packageName) {
        return getString(R.string.share_text_free) + " http://cocoppa.com/";
    }

    /**
     * Mode 1 decodes a local file into a bitmap on the calling thread; mode 2 loads a URL through
     * ImageLoader with a loading placeholder; any other mode leaves the image empty. Tapping
     * selects the item and makes its path the share image, but mode 2 items have the listener
     * removed.
     */
    private FrameLayout createImageItem(final String path, int mode) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final int margin = Utilities.dipToPixels(getResources(), 4);
        params.setMargins(margin, margin, margin, margin);
        params.gravity = Gravity.CENTER;

        final FrameLayout item = (FrameLayout) getLayoutInflater().inflate(R.layout.selectable_item, null);
        item.setLayoutParams(params);

        final ClickableImageView imageView = (ClickableImageView) item.findViewById(R.id.screen);
        if (mode == 1) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        } else if (mode == 2) {
            final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading).build();
            imageView.setImage(ImageLoader.getInstance(), path, options);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks are toggled only when there is a choice, but the tapped path becomes
                // imagePath in every case.
                if (imageContainer.getChildCount() > 1) {
                    // 一旦レイヤーを未選択の状態にしてから選択を付ける
                    for (int i = 0; i < imageContainer.getChildCount(); i++) {
                        imageContainer.getChildAt(i).findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                    }
                    item.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                }

                imagePath = path;
            }
        });

        // Removing the listeners after setting them leaves the theme image in theme mode
        // untappable.
        if (mode == 2) {
            imageView.setOnClickListener(null);
            imageView.setOnTouchListener(null);
        }
        return item;
    }

    /**
     * Resolves links for the selected image before sharing: a missing file falls back to the
     * default image, a cached path reuses its stored links, and anything else is uploaded and
     * shared from the callback.
     */
    private void resolveShareUrl(final ActivityInfo info) {
        // Falls back to the store link and an empty imageUrl, so the Facebook dialog is built
        // without a picture.
        if (imagePath == null || !new File(imagePath).exists()) {
            shareUrl = "https://play.google.com/store/apps/details?id=jp.obtenor.app.ccpl";
            imageUrl = "";
            final String defaultPath = StoragePaths.getBaseDir() + "/theme/default.jpg";
            if (!new File(defaultPath).exists()) {

            }
            imagePath = defaultPath;
            shareTo(info);
        } else {
            if (urlCache.containsKey(imagePath)) {
                shareUrl = urlCache.get(imagePath)[0];
                imageUrl = urlCache.get(imagePath)[1];
                shareTo(info);
            } else {
                final StoreApi storeApi = StoreApi.getInstance();
                // The uploaded path is captured because the user may tap another image while the
                // upload is running; the response is cached under the path that was actually
                // uploaded.
                final String uploadPath = imagePath;
                storeApi.shareImage(this, uploadPath, new ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        DebugLog.debug("CCPL", "[onComplete]response:" + response.toString());
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response.toString());
                            obj = obj.getJSONObject("result");
                            shareUrl = obj.getString("share_url");
                            imageUrl = obj.getString("image_url");
                            urlCache.put(uploadPath, new String[]{shareUrl, imageUrl});
                            // imagePath points at the uploaded file only for the shareTo call and
                            // is then restored, so a selection made during the upload is kept.
                            final String selectedPath = imagePath;
                            imagePath = uploadPath;
                            shareTo(info);
                            imagePath = selectedPath;
                        } catch (JSONException e) {
                            DebugLog.error("CCPL", "", e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        // The status code is handed to the base activity's connection error
                        // display.
                        showConnectionError(statusCode);
                    }
                });
            }
        }
    }

    /**
     * Deletes every entry in the base directory whose name contains share_my_screen; delete
     * results are ignored.
     */
    private void deleteShareImages() {
        final File parent = new File(StoragePaths.getBaseDir());
        if (!parent.exists() || parent.length() == 0) return;

        for (String file : parent.list()) {
            if (file.contains("share_my_screen")) {
                final File screenShot = new File(StoragePaths.getBaseDir() + "/" + file);
                if (!screenShot.exists()) continue;

                screenShot.delete();
            }
        }
    }

    /**
     * Shows the unlock message in place of the normal buttons and wires three share buttons. Each
     * button shares only when its app is installed and loadShareTargets found its send activity;
     * otherwise it opens the store page for that app.
     */
    private void setupShareButtons() {
        final String share_url = shareUrl;
        final String share_text = getString(R.string.share_text, themeTitle) + " " + share_url;

        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);
        buttonsLayout.setVisibility(unlockFlag ? View.GONE : View.VISIBLE);
        unlockLayout = (LinearLayout) findViewById(R.id.unlock_message);
        unlockLayout.setVisibility(unlockFlag ? View.VISIBLE : View.GONE);

        // The view with id fb_general drives the Google+ share, using row 2 of shareTargets.
        ClickableImageView plusView = (ClickableImageView) findViewById(R.id.fb_general);
        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Googleプラス投稿
                if (IntentUtil.isPackageInstalled(ShowOffActivity.this, "com.google.android.apps.plus")
                        && !TextUtils.isEmpty(shareTargets[2][2])) {
                    String shareText;
                    if (fromTheme) {
                        shareText = share_text;
                    } else {
                        shareText = getShareText("googleplus");
                    }

                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName(shareTargets[2][1], shareTargets[2][2]);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_set_message));
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    // Started for result with 1987, so when the target app returns,
                    // onActivityResult reports the unlock and finishes.
                    startActivityForResult(intent, 1987);
                    AnalyticsTracker.sendEventWithLabel(ShowOffActivity.this, "シェア施策", String.valueOf(themeId), "com.google.android.apps.plus");
                } else {
                    // アプリがインストールされたいない場合はマーケットに遷移
                    IntentUtil.openMarketPage(ShowOffActivity.this, "com.google.android.apps.plus");
                }
            }
        });

        // The view with id fb_cover drives the Facebook share, using row 0 of shareTargets.
        ClickableImageView facebookView = (ClickableImageView) findViewById(R.id.fb_cover);
        facebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Facebook投稿
                if (IntentUtil.isPackageInstalled(ShowOffActivity.this, "com.facebook.katana")
                        && !TextUtils.isEmpty(shareTargets[0][2])) {
                    String title;
                    final FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(ShowOffActivity.this);
                    if (fromTheme) {
                        title = getString(R.string.share_text, themeTitle);
                        builder.setLink(share_url);
                        builder.setPicture(imageUrl);
                    } else {
                        title = getString(R.string.share_text_free);
                        builder.setLink(shareUrl);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            builder.setPicture(imageUrl);
                        }
                    }
                    FacebookDialog shareDialog = builder
                            .setCaption(title)
                            .setApplicationName(getString(R.string.app_name))
                            .build();
                    uiHelper.trackPendingDialogCall(shareDialog.present());

                    // The unlock result is set and the screen finished right after the dialog is
                    // presented, without waiting for its outcome.
                    final Intent intent = new Intent();
                    intent.putExtra("key_unlock", true);
                    intent.putExtra("key_unlocked_theme_id", themeId);
                    setResult(RESULT_OK, intent);
                    finish();
                    AnalyticsTracker.sendEventWithLabel(ShowOffActivity.this, "シェア施策", String.valueOf(themeId), "com.facebook.katana");
                } else {
                    // アプリがインストールされたいない場合はマーケットに遷移
                    IntentUtil.openMarketPage(ShowOffActivity.this, "com.facebook.katana");
                }
            }
        });

        // The view with id fb_snap drives the Twitter share, using row 1 of shareTargets.
        ClickableImageView twitterView = (ClickableImageView) findViewById(R.id.fb_snap);
        twitterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // twitter投稿
                if (IntentUtil.isPackageInstalled(ShowOffActivity.this, "com.twitter.android")
                        && !TextUtils.isEmpty(shareTargets[1][2])) {
                    String shareText;
                    if (fromTheme) {
                        shareText = share_text;
                    } else {
                        shareText = getShareText("twitter");
                    }

                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName(shareTargets[1][1], shareTargets[1][2]);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_set_message));
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    startActivityForResult(intent, 1987);
                    AnalyticsTracker.sendEventWithLabel(ShowOffActivity.this, "シェア施策", String.valueOf(themeId), "com.twitter.android");
                } else {
                    // アプリがインストールされたいない場合はマーケットに遷移
                    IntentUtil.openMarketPage(ShowOffActivity.this, "com.twitter.android");
                }
            }
        });

        // A button is shown only when both checks used in its click handler pass.
        if (IntentUtil.isPackageInstalled(this, "com.google.android.apps.plus")
                && !TextUtils.isEmpty(shareTargets[2][2])) {
            plusView.setVisibility(View.VISIBLE);
        } else {
            plusView.setVisibility(View.GONE);
        }
        if (IntentUtil.isPackageInstalled(this, "com.facebook.katana")
                && !TextUtils.isEmpty(shareTargets[0][2])) {
            facebookView.setVisibility(View.VISIBLE);
        } else {
            facebookView.setVisibility(View.GONE);
        }
        if (IntentUtil.isPackageInstalled(this, "com.twitter.android")
                && !TextUtils.isEmpty(shareTargets[1][2])) {
            twitterView.setVisibility(View.VISIBLE);
        } else {
            twitterView.setVisibility(View.GONE);
        }

        // 3つとも非表示になる場合は3つとも表示する
        if (plusView.getVisibility() == View.GONE
                && facebookView.getVisibility() == View.GONE
                && twitterView.getVisibility() == View.GONE) {
            // When all three are shown this way, each tap fails its check and opens the store page
            // for that app.
            plusView.setVisibility(View.VISIBLE);
            facebookView.setVisibility(View.VISIBLE);
            twitterView.setVisibility(View.VISIBLE);
        }
    }
}
