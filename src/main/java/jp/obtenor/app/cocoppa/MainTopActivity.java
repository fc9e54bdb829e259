/*
 * Hosts the top screen. onCreate first gates the launch: past a fixed cutoff it opens
 * BankFormActivity, and unfinished tutorial or introduction steps make it finish. It then builds
 * the drawer and either registers the device through loadTopData or, if registration already
 * succeeded, goes straight to showMainTop. showMainTop registers the push token, caches country
 * flags, asks for launch pop-ups and places the top fragment, while server replies arrive in
 * postSuccessExecute keyed by request name. The flags popupShown, paused and launchedFromUrl
 * coordinate which dialogs may appear and how back presses end the activity.
 */
package jp.obtenor.app.cocoppa;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.CoachTipPrefs;
import jp.obtenor.app.cocoppa.analytics.FeedStore;
import jp.obtenor.app.cocoppa.analytics.NotifyPrefs;
import jp.obtenor.app.cocoppa.analytics.TrialCounter;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.broadcast.UpdateBroadcastReceiver;
import jp.obtenor.app.cocoppa.dialog.GdprPopupConfirmDialogFragment;
import jp.obtenor.app.cocoppa.dialog.GdprPopupDialogFragment;
import jp.obtenor.app.cocoppa.dialog.RequestPopupDialogFragment;
import jp.obtenor.app.cocoppa.dialog.ReviewDialogFragment;
import jp.obtenor.app.cocoppa.dialog.UpdatePopupDialogFragment;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.extra.FriendsSearchTopFragment;
import jp.obtenor.app.cocoppa.extra.information.InformationFragment;
import jp.obtenor.app.cocoppa.extra.setting.SettingFragment;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.Badge;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentCountry;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentCountryList;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentRead;
import jp.obtenor.app.cocoppa.network.gsonmodel.PopMultiSearch;
import jp.obtenor.app.cocoppa.network.gsonmodel.PopSearch;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestCheck;
import jp.obtenor.app.cocoppa.network.request.ListTask;
import jp.obtenor.app.cocoppa.network.request.MyInfoTask;
import jp.obtenor.app.cocoppa.network.request.PairTask;
import jp.obtenor.app.cocoppa.network.request.StringListTask;
import jp.obtenor.app.cocoppa.network.request.StringTask;
import jp.obtenor.app.cocoppa.page.user.FlagImageCache;
import jp.obtenor.app.cocoppa.store.StoreTopFragment;
import jp.obtenor.app.cocoppa.tahiti.TahitiSettingFragment;
import jp.obtenor.app.cocoppa.tahiti.util.ISAIUtil;
import jp.obtenor.app.cocoppa.tutorial.IntroduceCCPHPActivity;
import jp.obtenor.app.cocoppa.tutorial.TutorialActivity;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NewsFormatUtil;
import jp.obtenor.app.cocoppa.util.PermissionUtil;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.util.UrlUtil;
import jp.obtenor.app.cocoppa.webview.WebViewActivity;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;
import jp.obtenor.app.cocoppa.widget.ImageDialogFragment;
import jp.obtenor.app.cocoppa.widget.PopUpDialogFragment;
import jp.obtenor.app.customviews.ScaleImageView;

import org.jdeferred.android.AndroidDeferredManager;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTopActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, ApiTask.ApiCallback {

    /**
     * Set once a history-clearing URL is opened. Back on the last stack entry then finishes
     * directly instead of checking for the continue pop-up image dialog.
     */
    private boolean launchedFromUrl = false;
    /**
     * Set when any launch or update pop-up is shown, so handlePopupResponse skips the creator
     * check and the review prompt.
     */
    private boolean popupShown = false;
    /**
     * Read by showPopupDialog so no pop-up is shown while the activity is paused.
     */
    private boolean paused = false;
    /**
     * True when onCreate redirected to the bank form and returned early. In that case onPostCreate
     * must skip syncState, because drawerToggle was never built.
     */
    private boolean bankFormRequired = false;

    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;

    /**
     * Kept from onCreateOptionsMenu so onResume can clear it for a signed-out user; null until the
     * menu is first created.
     */
    private Menu optionsMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFullScreenActivity = true;

        // nowDate is taken before bankFormDate. If parsing fails, bankFormDate stays at a later or
        // equal current time, nowDate is not after it, and normal setup continues.
        Date nowDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        Date bankFormDate = new Date();
        try {
            bankFormDate = sdf.parse("2020/10/01 15:00:00");
        } catch (ParseException e) {
            // parse error
            Log.e("date_parse_error", e.getMessage());
        }
        if (nowDate.after(bankFormDate)) {
            startActivity(new Intent(this, BankFormActivity.class));
            bankFormRequired = true;
            return;
        }

        // A stored token without a positive user id is treated as stale and cleared before
        // anything reads the sign-in state.
        if (! TextUtils.isEmpty(UserPrefs.getToken()) && UserPrefs.getUserId() <= 0) {
            // tokenあるのにuser_idない場合
            UserPrefs.setToken("");
        }

        // Counts launches; maybeShowReview reads this count and resets it.
        AppPrefs.setStartUpCount(AppPrefs.getStartUpCount() + 1);
        // The update counter only advances once it is non-zero and wraps at 14. For example, 13
        // becomes 14 and is stored as 0, after which it stays at 0 until set elsewhere.
        int updateCount = AppPrefs.getUpdateCount();
        if (updateCount > 0) {
            updateCount ++;
            AppPrefs.setUpdateCount(updateCount == 14 ? 0 : updateCount);
        }

        setTheme(R.style.Theme_Part_Top);

        // First launch: the consent flag is preset to true so onResume will not show the GDPR
        // dialog later, and this activity finishes behind the tutorial.
        if (AppPrefs.getTutorialFlag() == 0) {
            AppPrefs.setGdprPopup(true);
            startTutorial();
            finish();
            return;
        }

        if (AppPrefs.getIntroduceCcphpFlag() == 0) {
            startIntroduce();
            finish();
            return;
        }
        // A launch carrying the fromPot extra ends here without building any UI.
        if (getIntent().getBooleanExtra("fromPot", false)) {
            finish();
            return;
        }
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_main_top);
        // Must follow setContentView so the drawer item views exist for the generated click
        // bindings.
        ButterKnife.inject(this);

        AppPrefs.setDisplayHeight(MyApplication.getScreenHeight(this));
        AppPrefs.setDisplayWidth(MyApplication.getScreenWidth(this));
        UserPrefs.setLocale(getResources().getConfiguration().locale.getLanguage());
        Logger.logError("Runtime", "maxMemory[KB] = " + (int)(Runtime.getRuntime().maxMemory() / 1024));

        NotifyPrefs.scheduleNotifications(this);

        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        setupDrawerToggle();
        setupAppBanner();

        // Registered before the first fragment is placed, so every back-stack change rebuilds the
        // drawer toggle.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        if(UserPrefs.isLoggedIn()) {
            // Signed-in users report read news ids. The last argument is empty once everything has
            // been marked read, otherwise it is "all". The reply is handled under the
            // "Content/Read" key in postSuccessExecute.
            StringListTask task = new StringListTask(this, false, "Content/Read", FeedStore.getCocomagaNewsIds(),(AppPrefs.isAllRead() ? "" : "all"), this);
            task.excute();
        }
        checkUpdateBroadcast();

        // Until terminal registration has succeeded once, loadTopData registers first and only
        // then shows the top screen. After that, a Terminal/Edit update is sent, its failures are
        // ignored in postFailedExcute, and the top screen is shown at once.
        if (!AppPrefs.isTerminalSuccess()) {
            loadTopData();
        } else {
            ListTask task = new ListTask(this, this, "Terminal/Edit");
            task.excute();

            showMainTop();
        }
        // The result comes back to onRequestPermissionsResult, which takes no action on it.
        PermissionUtil.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * AndroidDeferredManager runs buildRequestKey as a background callable. On failure,
     * processApiException receives retryLoad as its retry action; on success, applyTrialCounts
     * continues on to showMainTop.
     */
    private void loadTopData() {
        AndroidDeferredManager dm = new AndroidDeferredManager();

        dm.when(() -> buildRequestKey())
                .fail(e -> handleDeferredError(e))
                .done(result -> applyTrialCounts(result));
    }

    /**
     * Sends the screen size as "WIDTHxHEIGHT" (for example "1080x1920") to terminal registration
     * and returns the response body after checkResponse.
     */
    final String buildRequestKey() throws Exception {
        int width = MyApplication.getScreenWidth(this);
        int height = MyApplication.getScreenHeight(this);
        return ApiClient2.checkResponse(ApiClient2.initTerminal(width + "x" + height));
    }

    final void handleDeferredError(Throwable e) {
        processApiException(e, () -> retryLoad());
    }

    final void retryLoad() {
        loadTopData();
    }

    /**
     * Marking success makes later launches take the Terminal/Edit branch in onCreate instead of
     * registering again.
     */
    final void applyTrialCounts(String result) {
        AppPrefs.markTerminalSuccess();
        AppPrefs.saveAppVersionCode();

        // Trial counts are read from the reply only when none are stored (a negative count). A
        // reply without the two fields falls back to 3 for "icon" and 1 for "wp".
        int count = TrialCounter.getTrialCount("icon");
        if (count < 0) {
            try {
                JSONObject jsonObj = new JSONObject(JsonUtil.getResult(result));
                TrialCounter.setTrialCount("icon", jsonObj.getInt("trial_icon_count"));
                TrialCounter.setTrialCount("wp", jsonObj.getInt("trial_wp_count"));
            } catch (JSONException e) {
                TrialCounter.setTrialCount("icon", 3);
                TrialCounter.setTrialCount("wp", 1);
            }
        }
        showMainTop();
    }

    private void showMainTop() {
        // Called on every showMainTop, but registerPushToken only sends when the token has
        // changed.
        registerPushToken();
        AppPrefs.trackScreenOfObject(this);

        // The country list is fetched in the background. Failures go to processApiException with
        // no retry action, so a failed fetch is not repeated in this session.
        AndroidDeferredManager dm = new AndroidDeferredManager();
        dm.when(() -> buildTerminalKey())
                .fail(e -> handleApiError(e))
                .done(result -> saveCountryList(result));

        // Does nothing while consent is still pending; the consent dialog's onConfirm calls it
        // again.
        fetchLaunchInfo();

        nextFragment(MainTopFragment.newInstance(MainTopFragment.Tab.TOP));
    }

    /**
     * Static and run off the main thread, so it must not touch the activity.
     */
    static String buildTerminalKey() throws Exception {
        return ApiClient2.checkResponse(ApiClient2.getCountry());
    }

    void handleApiError(Throwable e) {
        processApiException(e, null);
    }

    /**
     * Only flags missing from FlagImageCache are downloaded, and each missing country's name is
     * logged first.
     */
    static void saveCountryList(String result) {
        ContentCountryList countries = JsonUtil.parseJson(JsonUtil.getResult(result), ContentCountryList.class);
        for (ContentCountry country : countries.list) {
            if (! FlagImageCache.hasFlagImage(country.country_code)) {
                Logger.logError(country.name);
                FlagImageCache.downloadFlagImage(country.country_code, country.image);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // The URI and notification format are read, then cleared on the stored intent, so a later
        // onResume with the same intent neither reopens the page nor sends tracking again.
        Intent intent = getIntent();
        Uri uri = intent.getData();
        String format = intent.getStringExtra("notification_format");

        NewsFormatUtil.runNewsFormatAction(format);

        Logger.logError("[MainTopActivity]onResume() uri:" + uri);

        intent.setData(null);
        intent.putExtra("notification_format","");
        if (uri != null) {
            Logger.logError(uri.toString());
            // Pages opened from a notification get the "push" referer; other URIs get an empty
            // one.
            String referer = TextUtils.isEmpty(format) ? "" : "push";
            showPageFromUrl(uri.toString(), referer);

            if (!TextUtils.isEmpty(format)) {
                // News and special-feature notifications each send one Terminal/Tracking request
                // with their stored push code; the special one is tagged "web_view".
                if ("COCOPPA_NEWS_FORMAT".equals(format)) {
                    // コココッパからのお知らせ
                    PairTask task = new PairTask(this, null, "Terminal/Tracking", "", NotifyPrefs.getPushCodeNews());
                    task.excute();

                    // 一回送ったらもう送らない
                    NotifyPrefs.setPushCodeNews("");
                } else if ("COCOPPA_SPECIAL_FORMAT".equals(format)) {
                    // 特集からのお知らせ
                    PairTask task = new PairTask(this, null, "Terminal/Tracking", "web_view", NotifyPrefs.getPushCodeSpecial());
                    task.excute();

                    // 一回送ったらもう送らない
                    NotifyPrefs.setPushCodeSpecial("");
                }
            }
        }

        // Badge data is refreshed on every resume once terminal registration has succeeded.
        fetchSettingTop();
        // A signed-out user loses any menu items already created.
        if (optionsMenu != null && ! UserPrefs.isLoggedIn()) {
            optionsMenu.clear();
        }

        // The consent dialog reappears on every resume until it is accepted. Cancelling only opens
        // a confirmation dialog and leaves the flag false.
        if (!AppPrefs.isGdprPopup()) {
            GdprPopupDialogFragment fragment = new GdprPopupDialogFragment(new GdprPopupDialogFragment.Listener() {
                @Override
                public void onConfirm() {
                    // 同意したらGDPRのPopを表示しないようにする
                    AppPrefs.setGdprPopup(true);
                    // Accepting requests the launch pop-ups that fetchLaunchInfo skipped before
                    // consent.
                    fetchLaunchInfo();
                }
                @Override
                public void onCancel() {
                    GdprPopupConfirmDialogFragment confirmFragment = new GdprPopupConfirmDialogFragment();
                    confirmFragment.show(MainTopActivity.this.getSupportFragmentManager(), "dialog");
                }
            });
            fragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles a URI delivered to the running activity. Only the data is cleared, and no
        // tracking request is sent, unlike in onResume.
        Uri uri = intent.getData();
        String format = intent.getStringExtra("notification_format");

        NewsFormatUtil.runNewsFormatAction(format);

        intent.setData(null);

        if (uri != null) {
            Logger.logError(uri.toString());
            showPageFromUrl(uri.toString(), TextUtils.isEmpty(format) ? "" : "push");
        }

    }

    @Override
    public void postSuccessExecute(String result, String responseKey) {
        // Replies are told apart by the key each task was created with.
        if (responseKey.equals("Content/SettingTop")) {
            MyApplication.setBadge(new Gson().fromJson(JsonUtil.getResult(result), Badge.class));
            postBadgeEvent();
        } else if(responseKey.equals("Content/Read")) {
            AppPrefs.markAllRead();
            Logger.logError(result);
            ContentRead contentRead = new Gson().fromJson(JsonUtil.getResult(result), ContentRead.class);
            if(contentRead.url != null) {
                StringTask task = new StringTask(this, false, "url", contentRead.url, this);
                task.excute();
            }
        } else if(responseKey.equals("url")) {
            Logger.logError(result);
            FeedStore.replaceCocomagaNewsIds(result);
        }
        // Every successful reply rebuilds the drawer toggle, so the menu icon reflects the latest
        // news counts.
        setupDrawerToggle();
    }

    @Override
    public void postFailedExcute(String message, String responseKey, int statusCode) {
        // Failures of the Terminal/Edit update sent from onCreate are dropped silently; all other
        // failures use the base handling.
        if(!responseKey.equals("Terminal/Edit")) super.postFailedExcute(message, responseKey, statusCode);
    }

    private void fetchLaunchInfo() {
        // Pop-ups are requested only when all of these hold: consent is given, the activity was
        // not opened with a data URI, and the top coach tip has been shown.
        if(AppPrefs.isGdprPopup() && getIntent() != null && getIntent().getData() == null && CoachTipPrefs.isShown(CoachTipPrefs.CoachTip.TOP)) {

            String type = "0";
            // Type "2" (a single update pop-up) replaces "0" (the launch pop-up list) when an
            // update pop-up is pending. The pending flag is cleared either way, so the update
            // pop-up is asked for once.
            if (AppPrefs.isNeedUpdatePopup()) {
                type = "2";
            }
            AppPrefs.setNeedUpdatePopup(false);

            final String finalType = type;

            AndroidDeferredManager dm = new AndroidDeferredManager();
            // No fail handler is attached, so a failed request shows nothing and the creator check
            // and review prompt are not reached.
            dm.when(() -> buildSignedRequest(finalType))
                    .done(result -> handlePopupResponse(finalType, result));
        }
    }

    static String buildSignedRequest(String type) throws Exception {
        return ApiClient2.checkResponse(ApiClient2.searchPop(type));
    }

    /**
     * Type "0" hands the raw content to showPopupQueue, which parses it again. Type "2" shows the
     * update dialog only when both title and description are non-empty. A null parse returns
     * early, which also skips the follow-up checks.
     */
    void handlePopupResponse(String type, String content) {
        switch (type) {
            case "0":
                PopMultiSearch launched = JsonUtil.parseJsonOrNull(JsonUtil.getResult(content), PopMultiSearch.class);
                if (launched == null) {
                    return;
                }

                showPopupQueue(content);
                break;

            case "2":
                PopSearch update = JsonUtil.parseJsonOrNull(JsonUtil.getResult(content), PopSearch.class);
                if (update == null) {
                    return;
                }
                if (!TextUtils.isEmpty(update.title) && ! TextUtils.isEmpty(update.description)) {
                    popupShown = true;
                    UpdatePopupDialogFragment updateFragment = new UpdatePopupDialogFragment();
                    Bundle args = new Bundle();
                    args.putString(UpdatePopupDialogFragment.ArgumentKey.TITLE.toString(), update.title);
                    args.putString(UpdatePopupDialogFragment.ArgumentKey.DESCRIPTION.toString(), update.description);
                    args.putString(UpdatePopupDialogFragment.ArgumentKey.BUTTON_TEXT.toString(), update.buttonText);
                    updateFragment.setArguments(args);
                    updateFragment.show(getSupportFragmentManager(), "dialog");
                }
                break;
        }

        // If nothing was shown, a started creator check takes precedence; only when none is
        // started is the review prompt considered.
        if (!popupShown && !showCreatorCheck()) {
            maybeShowReview();
        }
    }

    private void showPopupQueue(String content) {
        PopMultiSearch multiSearch = JsonUtil.parseJsonOrNull(JsonUtil.getResult(content), PopMultiSearch.class);
        if (multiSearch == null || multiSearch.list == null) {
            // データなし
            return;
        }

        // The chooser walks the list in the comparator's order, comparing each id with the last
        // shown id.
        Collections.sort(multiSearch.list, NewsFormatUtil.popUpIdComparator);

        final List<PopMultiSearch.PopUp> popups = multiSearch.list;

        // The saved continue URL, which decides whether onBackPressed shows the image dialog, is
        // cleared when the reply holds no continue pop-up.
        if (popups == null || popups.size() == 0) {
            AppPrefs.setContinueLaunchPopupUrl("");
        } else {
            boolean isPopsContinue = false;
            for (PopMultiSearch.PopUp popup : popups) {
                if (popup.popMode.equals("continue")) {
                    isPopsContinue = true;
                }
            }
            if (!isPopsContinue) {
                // continue のポップアップがなければ保存済みURLをクリア
                AppPrefs.setContinueLaunchPopupUrl("");
            }
        }

        // A local class so that the dismissal listener can share index with nextPopup and call it
        // again. Each call returns the next dialog to show, or null when the list is used up.
        class PopupChooser {
            int index = 0;

            PopUpDialogFragment nextPopup() {
                PopUpDialogFragment fragment = null;
                if (index >= popups.size()) {
                    // リストのおしりまで行ったらもうnull
                    return null;
                }

                final PopMultiSearch.PopUp popup = popups.get(index);

                // Ordinary pop-ups are shown once. With a stored last id of 5, pop-ups 3 and 5 are
                // skipped, and 7 is shown and stored. Continue pop-ups skip this check and use
                // login days instead.
                if (! popup.popMode.equals("continue")) {
                    if (popup.id <= AppPrefs.getLaunchPopupId()) {
                        // 表示済み。次を試す
                        index ++;
                        return nextPopup();
                    }
                    // 表示するので表示済みフラグを
                    AppPrefs.setLaunchPopupId(popup.id);
                    AppPrefs.trackEventWithLabel("common_launch_popup_show", "top", Long.toString(popup.id));
                }

                fragment = new PopUpDialogFragment();
                fragment.setListener(new PopUpDialogFragment.PopUpListener() {
                    @Override
                    public void onActionClicked(long popupId, String linkUrl,
                            boolean isExternalLinkUrl, String linkUrl2, boolean isExternalLinkUrl2) {
                        // Moving the index past the end makes the following onDismissed find
                        // nothing, so acting on a pop-up ends the queue.
                        index = popups.size();

                        AppPrefs.trackEventWithLabel("common_launch_popup_click", "top", Long.toString(popup.id));

                        // A second link opens directly when some app can handle it. If no app can:
                        // a second link without an http or https prefix falls back to the first
                        // link, and one with a prefix opens in a WebViewFragment or, when flagged
                        // external, through ACTION_VIEW.
                        if (!StringUtil.isBlank(linkUrl2)) {
                            if (AppUtils.canOpenUrl(MainTopActivity.this, linkUrl2)) {
                                Uri uri = Uri.parse(linkUrl2);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } else {
                                if (!linkUrl2.contains("http://") && !linkUrl2.contains("https://")) {
                                    if (!isExternalLinkUrl) {
                                        nextFragment(WebViewFragment.newInstance(linkUrl, "popup"));
                                    } else {
                                        Uri uri = Uri.parse(linkUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                } else {
                                    if (!isExternalLinkUrl2) {
                                        nextFragment(WebViewFragment.newInstance(linkUrl2, "popup"));
                                    } else {
                                        Uri uri = Uri.parse(linkUrl2);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                }
                            }
                        } else {
                            // 外部リンクの場合はブラウザで開く
                            if (!isExternalLinkUrl) {
                                // Internal first links go through showPageFromUrl, which can set
                                // launchedFromUrl.
                                showPageFromUrl(linkUrl, "popup");
                            } else {
                                Uri uri = Uri.parse(linkUrl);

                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onDismissed() {
                        // ダイアログが閉じられたら次を試す
                        PopUpDialogFragment next = nextPopup();
                        // showPopupDialog ignores null, so the chain stops quietly at the end of
                        // the list.
                        showPopupDialog(next);
                    }
                });

                // A continue pop-up picks one image and link per login day, counted since
                // continueStartDate in yyyyMMdd form.
                if (popup.popMode.equals("continue")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("yyyyMMdd").parse(popup.continueStartDate);
                        Calendar startDate = Calendar.getInstance();
                        startDate.setTime(date);

                        final int loginDays = UserPrefs.countLoginDaysSince(startDate);
                        // 新しい連続ポップアップの場合はカウントを0にする
                        if (popup.id > AppPrefs.getContinueLaunchPopupId()) {
                            AppPrefs.setContinueLaunchPopupCount(0);
                        }

                        // Reaching the limit clears the saved URL, yet the pop-up for a day equal
                        // to the limit can still show and store its link again below.
                        if (loginDays >= popup.continueLimit) {
                            AppPrefs.setContinueLaunchPopupUrl("");
                        }

                        // Skipped when past the limit or when this login day was already shown.
                        // For example, with limit 5 and stored count 2, loginDays 3 shows content
                        // index 2 and stores 3, and another launch on day 3 is then skipped.
                        if (loginDays > popup.continueLimit
                                || AppPrefs.getContinueLaunchPopupCount() >= loginDays) {
                            index ++;
                            return nextPopup();
                        }

                        // ここまで来たら表示

                        // iconとurlを取り出す
                        PopMultiSearch.PopUp.ContinueContent content = popup.continueContents.get(loginDays - 1);
                        popup.link = content.clickUrl;
                        popup.imgUrl = content.imgUrl;

                        // ログイン日数を取得し、codeとパスを保存
                        AppPrefs.setContinueLaunchPopupId(popup.id);
                        AppPrefs.setContinueLaunchPopupCount(loginDays);
                        AppPrefs.setContinueLaunchPopupUrl(popup.link);

                        AppPrefs.trackEventWithLabel("common_launch_popup_show", "top", Long.toString(popup.id));

                        // アラーム通知を仕掛ける
                        if (loginDays == 1) {
                            NotifyPrefs.scheduleCampaignNotify(MainTopActivity.this, popup.continueContents);
                        }
                    } catch (ParseException e) {

                    }
                }

                // PopUpDialogFragment reads these values back under the same keys.
                Bundle args = new Bundle();
                args.putLong("key_popup_id", popup.id);
                args.putString("key_url_click", popup.link);
                args.putString("key_url_image", popup.imgUrl);
                args.putString("key_button", popup.buttonText);
                args.putString("key_click_type", popup.clickType);
                args.putString("key_sub_url_click", popup.subClick);
                args.putString("key_sub_click_type", popup.subClickType);
                fragment.setArguments(args);

                // Advanced before returning, so the next nextPopup call starts after this entry.
                index ++;
                return fragment;
            }
        }

        PopupChooser chooser = new PopupChooser();
        PopUpDialogFragment fragment = chooser.nextPopup();
        showPopupDialog(fragment);
    }

    /**
     * popupShown is set even when showing is skipped because the activity is paused or finishing.
     * Any exception from show is swallowed.
     */
    private void showPopupDialog(PopUpDialogFragment fragment) {
        if(fragment != null) {
            popupShown = true;
            try {
                if(! paused && !isFinishing() && !fragment.isAdded()) fragment.show(getFragmentManager(), "dialog");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void showPageFromUrl(String url, String referer) {
        super.showPageFromUrl(url, referer);

        // Only history-clearing URLs change the back behaviour; other URLs leave launchedFromUrl
        // as it was.
        if (UrlUtil.isClearHistory(url)) {
            launchedFromUrl = true;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager mgr = getSupportFragmentManager();

        // An open drawer takes the back press, and nothing else happens.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            // drawerを開いているときは閉じるだけ
            drawerLayout.closeDrawers();
        } else {
            // With one entry left, the activity finishes. The exception is when it was not opened
            // by a clearing URL and a continue pop-up URL is saved: then ImageDialogFragment is
            // shown instead of exiting.
            boolean isLastEntry = mgr.getBackStackEntryCount() == 1;
            if (launchedFromUrl) {
                if (isLastEntry) {
                    finish();
                    return;
                }
            } else {
                if (isLastEntry) {
                    if (TextUtils.isEmpty(AppPrefs.getContinueLaunchPopupUrl())) {
                        // コココッパアプリを終了
                        finish();
                    } else {
                        ImageDialogFragment dialog = new ImageDialogFragment();
                        dialog.show(getSupportFragmentManager(), "dialog");
                    }
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home toggles the drawer only at the root (at most one back-stack entry). Deeper screens
        // return false and leave the press unconsumed here.
        if (item != null && item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            // メニューが押されたら
            if (drawerLayout.isDrawerVisible(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.logError(requestCode);
        try {
            // An active session receives the result before the request-code checks run.
            if(Session.getActiveSession() != null) {
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            }
            // The order matters. REQUEST_LOGIN and REQUEST_LOGOUT match before the store-jump check,
            // which applies to any request code that has not matched earlier.
            if(resultCode == RESULT_OK && requestCode == 301) {
                if(data != null) {
                    nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.ROUNGE));
                }
            } else if(resultCode == RESULT_OK && (requestCode == 302 || requestCode == 303)) {
                // 何もしない
            } else if(requestCode == REQUEST_LOGIN) {
                nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.TOP));
            } else if (requestCode == BaseNavigationFragment.REQUEST_LOGOUT) {
                nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.TOP));
            } else if (resultCode == RESULT_CANCELED && data != null && data.getBooleanExtra("key_goto_store_flg", false)) { // ストアのTOPへ飛ぶ
                nextFragment(new StoreTopFragment());
            } else if(requestCode == BaseNavigationFragment.REQUEST_NOTICE && resultCode == RESULT_OK) {
                handleNewsActivityOnActivityResult(data);
            } else if (resultCode == RESULT_OK && requestCode == 304) {
                if(data != null && data.getBooleanExtra("key_need_reload", false)) {
                    nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.TOP));
                }
            } else if(resultCode == RESULT_OK && requestCode == 401) {
                nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.MYPAGE));
            } else if(resultCode == RESULT_OK && requestCode == 402) {
                nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.MYPAGE));
            } else {
                // Any other result looks for a key_from_store URL to open. Every exception in this
                // method is only logged.
                if (data.getExtras() != null) {
                    String url = data.getExtras().getString("key_from_store");
                    Logger.logError(url);
                    if (!TextUtils.isEmpty(url)) {
                        showPageFromUrl(url, "");
                    }
                }
            }
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }


    /**
     * Sends the token only when it differs from the stored registration id. The id is stored
     * before sending and reset to empty on failure, so a later showMainTop sends again.
     */
    private static final void registerPushToken() {
        try {
            FirebaseInstanceId fid = FirebaseInstanceId.getInstance();
            String token = fid.getToken();
            if (! UserPrefs.getRegistrationId().equals(token)) {
                UserPrefs.setRegistrationId(token);
                new ListTask(MyApplication.getContext(), "", new ApiTask.ApiCallback() {
                    @Override
                    public void postFailedExcute(String result, String key, int statusCode) {
                        Logger.logWarning("postFailedExcute", result);
                        UserPrefs.setRegistrationId("");
                    }

                    @Override
                    public void postSuccessExecute(String result, String key) {}

                }).execute();
            }
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    /**
     * セッティングトップを取得する
     */
    public void fetchSettingTop() {
        // Skipped until terminal registration has succeeded; the reply updates the badge through
        // postSuccessExecute.
        if(AppPrefs.isTerminalSuccess()) {
            MyInfoTask task = new MyInfoTask(this, this, false, "Content/SettingTop");
            task.excute();
        }
    }

    private void postBadgeEvent() {
        // An anonymous subclass whose initializer block sets both flags from the MyApplication
        // badge counts at posting time.
        EventBus.getDefault().post(new TabViewController.BadgeUpdateEvent() {
            {
                hasOtherBadge = MyApplication.getBadgeCount() > 0;
                hasMyPageBadge = MyApplication.getSubBadgeCount() > 0;
            }
        });
    }

    private void startTutorial() {
        // The flag is set before starting, so the tutorial runs only once.
        AppPrefs.setTutorialFlag(1);
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
    }

    private void startIntroduce() {
        Intent intent = new Intent(this, IntroduceCCPHPActivity.class);
        startActivity(intent);
    }

    private boolean showCreatorCheck() {
        boolean shouldCheck = false;
        // Runs only for signed-in creators when RequestPopupDialogFragment.shouldShow allows it.
        // It returns true as soon as the request starts, before any reply. The reply shows the
        // request pop-up with each flag true when its value is 1.
        if(UserPrefs.isLoggedIn() && "creator".equals(UserPrefs.getUserStatus())  && RequestPopupDialogFragment.shouldShow()) {
            // ログインしてて、creatorの場合リクエストの処理をしに行く
            ApiTask task = new ApiTask(MainTopActivity.this, new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return fetchRequestCheck();
                }

                private String fetchRequestCheck() throws Exception {
                    return ApiClient2.getRequestCheck();
                }
            }, new ApiTask.ApiCallback() {
                @Override
                public void postSuccessExecute(String result, String requestKey) {
                    RequestCheck check = new Gson().fromJson(JsonUtil.getResult(result), RequestCheck.class);
                    RequestPopupDialogFragment.showPopup(MainTopActivity.this.getSupportFragmentManager(), check.iconRequest == 1, check.wpRequest == 1);
                }

                @Override
                public void postFailedExcute(String result, String requestKey, int statusCode) {
                }
            }, "");
            task.excute();
            shouldCheck = true;
        }
        return shouldCheck;
    }

    private boolean maybeShowReview() {
        boolean showed = false;
        int startCount = AppPrefs.getStartUpCount();
        // Ten or more launches reset the counter to 0 whether or not the dialog appears. The
        // review dialog is shown only while the review flag is unset.
        if (startCount >= 10) {
            AppPrefs.setStartUpCount(0);
            if (! AppPrefs.isReviewFlag()) {
                new ReviewDialogFragment().show(getSupportFragmentManager(), "dialog");
                showed = true;
            }
        }
        return showed;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Reposts the badge state each time a fragment attaches.
        postBadgeEvent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Skipped when onCreate returned early for the bank form, since drawerToggle was never
        // created.
        if (!bankFormRequired) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onBackStackChanged() {
        Logger.logError("on back stack changed");
        // Rebuilding the toggle switches the drawer indicator with the new back-stack depth, and
        // the drawer is closed after any navigation.
        setupDrawerToggle();
        drawerLayout.closeDrawers();
    }

    @OnClick({R.id.flKokokapp, R.id.llBadgeTopKisekaePointer, R.id.llBadgeTopFriends, R.id.flBadgeTopHelp, R.id.flBadgeTopAboutApp, R.id.llBadgeTopNew, R.id.llBadgeTopCocomagazine, R.id.llBadgeTopExtra})
    void onClickDrawer(View v) {
        // An item whose screen title already matches the action bar only closes the drawer, so the
        // same screen is not pushed again. Settings and friend search require sign-in and
        // otherwise show the sign-in prompt.
        switch (v.getId()) {
            case (R.id.flKokokapp):
                // TOP画面へ
                nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.TOP));
                break;
            case (R.id.llBadgeTopKisekaePointer):
                if (UserPrefs.isLoggedIn() ) {
                    if(!getActionBar().getTitle().equals(getString(R.string.badge_setting))) nextFragment(new SettingFragment());
                    else drawerLayout.closeDrawers();
                } else {
                    drawerLayout.closeDrawers();
                    showUrgeSigninDialog(UrgeSigninDialogFragment.Reason.OTHER);
                }
                break;
            case (R.id.llBadgeTopFriends):
                if (UserPrefs.isLoggedIn() ) {
                    if(!getActionBar().getTitle().equals(getString(R.string.badge_friendsearch))) nextFragment(new FriendsSearchTopFragment());
                    else drawerLayout.closeDrawers();
                } else {
                    drawerLayout.closeDrawers();
                    showUrgeSigninDialog(UrgeSigninDialogFragment.Reason.OTHER);
                }
                break;
            case (R.id.llBadgeTopNew):
                if(!getActionBar().getTitle().equals(getString(R.string.badge_info))) nextFragment(InformationFragment.initInfoList());
                else drawerLayout.closeDrawers();
                break;
            case (R.id.llBadgeTopCocomagazine):
                if(!getActionBar().getTitle().equals(getString(R.string.badge_cocomagazine))) nextFragment(InformationFragment.initCocoMagaList());
                else drawerLayout.closeDrawers();
                break;
            case (R.id.flBadgeTopHelp):
                // Help opens as an activity with request code 304, which onActivityResult handles.
                // The drawer closes in both cases.
                if(!getActionBar().getTitle().equals(getString(R.string.badge_help)))
                    startActivityForResult(WebViewActivity.newIntent(this, "https://app.example//v2/pages/Help/index", getString(R.string.badge_help), "", true, true), 304);
                drawerLayout.closeDrawers();
                break;
            case (R.id.flBadgeTopAboutApp):
                if(!getActionBar().getTitle().equals(getString(R.string.badge_about))) nextFragment(WebViewFragment.newInstance("https://app.example/v2/pages/AboutUs/about", getString(R.string.badge_about), ""), false, false, "tag_webview_fragment");
                else drawerLayout.closeDrawers();
                break;
            case (R.id.llBadgeTopExtra):
                // Always pushes a new fragment, with no title check.
                nextFragment(new TahitiSettingFragment());
                break;
        }
    }

    private void setupAppBanner() {
        LinearLayout llBadgeTopExtra = (LinearLayout) findViewById(R.id.llBadgeTopExtra);
        LinearLayout llBadgeTopExtraLine = (LinearLayout) findViewById(R.id.llBadgeTopExtraLine);

        // The extra entry and its divider line start hidden in the layout handling here and become
        // visible only when ISAIUtil.isISAI() is true.
        if (ISAIUtil.isISAI()) {
            llBadgeTopExtra.setVisibility(View.VISIBLE);
            llBadgeTopExtraLine.setVisibility(View.VISIBLE);
        }

        // Installation is checked once here, so the click handler keeps using this value even if
        // the package is installed later.
        final boolean installed = AppUtils.isPackageInstalled("com.unitedfun.prod.apollo");
        ScaleImageView ivBadgeTopApollo = (ScaleImageView)findViewById(R.id.ivBadgeTopApollo);
        ivBadgeTopApollo.setImageResource(R.drawable.apollo06);
        ivBadgeTopApollo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApollo(installed, v);
            }
        });
    }

    /**
     * Launches the installed package; otherwise opens its store page with referrer parameters.
     */
    void openApollo(boolean installed, View v) {
        if (installed) {
            Intent app = MainTopActivity.this.getPackageManager().getLaunchIntentForPackage("com.unitedfun.prod.apollo");
            startActivity(app);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.unitedfun.prod.apollo&referrer=utm_source%3Dcocoppa%26utm_campaign%3Dnavi_drawer")));
        }
    }

    private void setupDrawerToggle() {
        try {
            // A new toggle is built on every call. The icon is ic_navi_new when either count
            // exceeds its matching stored ids; for example, a news count of 5 against 3 matching
            // ids shows the new icon.
            drawerToggle = new ActionBarDrawerToggle(
                    MainTopActivity.this, /* host Activity */
                    drawerLayout,                    /* DrawerLayout object */
                    ((FeedStore.getCocomaaCount() <= FeedStore.countCocomagaNewsMatching("cocomaga"))
                            && (FeedStore.getNewsCount() <= FeedStore.countCocomagaNewsMatching("news")))
                            ? R.drawable.ic_navi : R.drawable.ic_navi_new, /* menu icon */
                    jp.obtenor.app.ccpldataprovider.R.string.app_name,  /* "open drawer" description for accessibility */
                    jp.obtenor.app.ccpldataprovider.R.string.app_name  /* "close drawer" description for accessibility */
            ) {
                @Override
                public void onDrawerClosed(View view) {
                    supportInvalidateOptionsMenu();
                    // Rebuilding on close refreshes the icon from the current counts.
                    setupDrawerToggle();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    AppPrefs.trackEvent("common_drawer_open", "open");
                    Logger.logError(FeedStore.getNewsCount());
                    Logger.logError(FeedStore.countCocomagaNewsMatching("news"));
                    supportInvalidateOptionsMenu();
                    final ImageView ivOetTopNoticeAttentionMark = (ImageView) findViewById(R.id.ivOetTopNoticeAttentionMark);
                    // The attention marks use the same count comparisons as the toggle icon.
                    if (FeedStore.getCocomaaCount() > FeedStore.countCocomagaNewsMatching("cocomaga")) {
                        ivOetTopNoticeAttentionMark.setVisibility(View.VISIBLE);
                    } else {
                        ivOetTopNoticeAttentionMark.setVisibility(View.INVISIBLE);
                    }
                    final ImageView ivOetTopNewAttentionMark = (ImageView) findViewById(R.id.ivOetTopNewAttentionMark);
                    if (FeedStore.getNewsCount() > FeedStore.countCocomagaNewsMatching("news")) {
                        ivOetTopNewAttentionMark.setVisibility(View.VISIBLE);
                    } else {
                        ivOetTopNewAttentionMark.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }

            };

            // Set the drawer toggle as the DrawerListener
            drawerLayout.setDrawerListener(drawerToggle);

            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            drawerToggle.syncState();

            // The drawer indicator shows only at the root, and deeper screens get the up arrow.
            // This is why onOptionsItemSelected only toggles the drawer at depth one or less.
            drawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() <= 1);

        } catch (Exception e) {
            // Any exception is logged and otherwise ignored.
            Logger.logWarning(e);
        }
    }

    /**
     * Runs from onCreate; an already saved version name is left untouched.
     */
    private void checkUpdateBroadcast() {
        String version = UpdateBroadcastReceiver.getSavedVersionName();
        if(StringUtil.isBlank(version)) {
            // UpdateBroadcastReceiverから取得済みのバージョンがない場合は現在のバージョンを保存
            UpdateBroadcastReceiver.saveVersionName(MyApplication.getVersionName());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is checked, but a grant takes no action.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // do nothing
                }
        }
    }
}
