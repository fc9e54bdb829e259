/*
 * Hosts screens as fragments in one root container and turns API failures, maintenance notices,
 * app links and news results into dialogs or navigation. Most navigation goes through the
 * nextFragment overloads, which replace the container's content and push a back-stack entry.
 * showPageFromUrl and handleNewsActivityOnActivityResult map link prefixes or result extras onto
 * those calls, or onto activity starts with request codes such as 301, 302, 303 and REQUEST_LOGIN.
 * API errors arrive through postFailedExcute or processApiException, and the API name lists decide
 * whether a one-button dialog, a retry dialog or no dialog appears. Dialog fragments are shown
 * through helpers that fall back to a state-loss commit, and one lazily created loading dialog is
 * dropped on every hide.
 */
package jp.obtenor.app.cocoppa;

import android.accounts.NetworkErrorException;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.facebook.AppEventsLogger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.campaign.CampaignFragment;
import jp.obtenor.app.cocoppa.campaign.PlayCampaignFragment;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.entry.DeleteAccountActivity;
import jp.obtenor.app.cocoppa.entry.EntryActivity;
import jp.obtenor.app.cocoppa.entry.EntryInfoActivity;
import jp.obtenor.app.cocoppa.entry.LoginActivity;
import jp.obtenor.app.cocoppa.entry.LogoutActivity;
import jp.obtenor.app.cocoppa.extra.ContactFormActivity;
import jp.obtenor.app.cocoppa.extra.information.InformationFragment;
import jp.obtenor.app.cocoppa.extra.mylist.MyListActivity;
import jp.obtenor.app.cocoppa.extra.news.NewsActivity;
import jp.obtenor.app.cocoppa.extra.setting.ModifyMailActivity;
import jp.obtenor.app.cocoppa.extra.setting.ResolutionFragment;
import jp.obtenor.app.cocoppa.extra.setting.SettingFragment;
import jp.obtenor.app.cocoppa.extra.share.ShareOptionsFragment;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.Category;
import jp.obtenor.app.cocoppa.list.CcphMaterialListFragment;
import jp.obtenor.app.cocoppa.list.Color;
import jp.obtenor.app.cocoppa.list.PackageIconListFragment;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.page.folder.ItemSelectFolderFragment;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.list.MypageDownloadFragment;
import jp.obtenor.app.cocoppa.page.myboard.MyBoardFragmentFactory;
import jp.obtenor.app.cocoppa.page.myboard.MyboardDetailFragment;
import jp.obtenor.app.cocoppa.page.requestboard.RequestBoardListFragment;
import jp.obtenor.app.cocoppa.page.user.MyPageFragment;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.CropWallpaperActivity;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.post.PostIconActivity;
import jp.obtenor.app.cocoppa.post.PostWpActivity;
import jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity;
import jp.obtenor.app.cocoppa.search.HotUserFragment;
import jp.obtenor.app.cocoppa.search.SearchCcphWidgetActivity;
import jp.obtenor.app.cocoppa.search.SearchReqeustUserFragment;
import jp.obtenor.app.cocoppa.search.SearchResultFragment;
import jp.obtenor.app.cocoppa.store.ContentPartnerFragment;
import jp.obtenor.app.cocoppa.store.KisekaeDetailFragment;
import jp.obtenor.app.cocoppa.store.StoreDetailFragment;
import jp.obtenor.app.cocoppa.store.StoreSpecialFragment;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.UrlUtil;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;
import jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment;
import jp.obtenor.app.cocoppa.widget.ListSelectDialog;
import jp.obtenor.app.cocoppa.widget.LoadingDialog;

/**
 * Several callbacks from the implemented interfaces have empty bodies here, so they have no effect
 * unless an override supplies one.
 */
public class BaseActivity extends FragmentActivity implements BaseNavigationFragment.ReloadListener,MainView,ApiTask.ApiCallback{
	/**
	 * Request code shared by the entry and login screens, so a result handler cannot tell those
	 * two apart by code alone.
	 */
	public static final int REQUEST_LOGIN = 999;

	/**
	 * API names whose connection errors get a single OK dialog instead of the retry dialog. It
	 * starts empty in this class and is public, so other code must fill it.
	 */
	public ArrayList<String> singleDialogApis = new ArrayList<String>();
	/**
	 * API names whose connection errors get no dialog at all. It is filled in onCreate and matched
	 * by exact string equality through contains.
	 */
	public ArrayList<String> noDialogApis = new ArrayList<String>();
	public boolean isFullScreenActivity = false;

	/**
	 * Single reused loading dialog; null means none has been created since the last hide.
	 */
	Dialog mLoadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every activity built on this class is held in portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    super.onCreate(savedInstanceState);

		//エラーダイアログを出さないAPIの設定
		noDialogApis.add("Content/SettingTop");
		noDialogApis.add("Terminal/Edit");
		noDialogApis.add("Terminal/Init");
		noDialogApis.add("Pop/Search");
		noDialogApis.add("Content/Read");
		// The name "url" is matched like any API name, so a connection failure reported under that
		// name stays silent.
		noDialogApis.add("url");

		// This runs on every creation of any activity built on this class, not once per app
		// launch.
		UserPrefs.recordLoginDay();
		Logger.logError("UserData.getUuId():"+UserPrefs.getUuid());
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Screen tracking and the Facebook app-events activation run on every resume, and the app
	    // id comes from string resources.
	    AppPrefs.trackScreenOfObject(this);
	    AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
	}

	@Override
	public void onPause() {
	    super.onPause();

	}

	/**
	 * Simplest navigation. It swaps the root container's content for the fragment under the tag
	 * "container" and pushes an unnamed back-stack entry, so Back restores the previous fragment.
	 * Unlike the four-argument overload, it never clears history or sets animations.
	 */
	public void nextFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		fragmentTransaction.replace(jp.obtenor.app.ccplcommon.R.id.root, fragment,"container");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	/**
	 * History is cleared first, but the new fragment still gets its own back-stack entry, so Back
	 * from it returns to whatever the container held before any entry was pushed.
	 */
	public void nextFragmentNoHistory(Fragment fragment) {
		nextFragment(fragment, true, false, null);

	}
	/**
	 * Used for web pages: the tag is both the fragment tag and the back-stack entry name that
	 * onBackPressed looks for.
	 */
	public void nextFragmentWithTag(Fragment fragment, String tag) {
		nextFragment(fragment, false, false, tag);
	}
	/**
	 * isAlreadyHome clears the whole history first, isAddAccount adds custom animations, and tag
	 * names both the fragment and its back-stack entry.
	 */
	public void nextFragment(Fragment fragment, boolean isAlreadyHome, boolean isAddAccount,
			String tag) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (isAlreadyHome) {
			// The loading dialog is dropped whenever history is cleared, so a jump to a root
			// screen never leaves it showing.
			hideLoadingDialog();
			// popBackStack only queues a pop, so the entry count does not change while this loop
			// runs and each existing entry gets one request. For example, 3 entries give 3 queued
			// pops, which run in order before the replace committed below, since that is queued
			// after them.
			for (int i = 0 ; i<getSupportFragmentManager().getBackStackEntryCount();i++){
				getSupportFragmentManager().popBackStack();
			}
		}
		if (isAddAccount) {
			// The four animations are in setCustomAnimations order: enter, exit, pop-enter,
			// pop-exit.
			fragmentTransaction.setCustomAnimations(R.anim.base_activity_3,
					R.anim.base_activity_2, R.anim.base_activity,
					R.anim.base_activity_4);
		}
		
		// A null or empty tag falls back to "container" for the fragment, but the back-stack entry
		// below keeps the raw tag, so its name stays null or empty.
		if (TextUtils.isEmpty(tag)) {
			fragmentTransaction.replace(jp.obtenor.app.ccplcommon.R.id.root, fragment, "container");
		} else {
			fragmentTransaction.replace(jp.obtenor.app.ccplcommon.R.id.root, fragment, tag);
		}
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commit();
	}

	/**
	 * The retry button of the connection-error dialog calls this with the failed API name; with
	 * this empty body, retry does nothing unless it is overridden.
	 */
	@Override
	public void onReloadBtnClick(String apiName){
	}


	@Override
	public void postSuccessExecute(String message, String url) {
	}

	/**
	 * Chooses the error dialog from the error type and the API name. For example,
	 * ERROR_CONNECT_API for "Terminal/Init" shows nothing because that name is in noDialogApis.
	 * For a name in neither list, a two-button dialog appears, and its right button calls
	 * onReloadBtnClick with that name. A server error with an empty message, and any other error
	 * type, shows nothing.
	 */
	@Override
	public void postFailedExcute(String errorMessage, final String apiName, int errorType) {
		// type 5 is handled like a server error
		if (errorType == ApiTask.ERROR_MAIL_REGISTRATION)
			errorType = ApiTask.ERROR_RESPONSE;
		//サーバー起因のエラーの場合はメッセージをそのまま出す
		if (errorType == ApiTask.ERROR_RESPONSE && errorMessage.length() > 0) {
			showSingleButtonDialog(getString(R.string.info_title)
					, errorMessage, "OK",new MessageDialogFragment(null));
		} else if (errorType == ApiTask.ERROR_CONNECT_API) {
			// singleDialogApis is checked first, so a name in both lists still gets the single OK
			// dialog.
			if (singleDialogApis.contains(apiName)) {
				showConnectErrorDialog();
			} else if (!noDialogApis.contains(apiName)){
				showDoubleButtonDialog(getString(R.string.time_out_title)
					, getString(R.string.time_out_message)
					, getString(R.string.dialog_no)
					, getString(R.string.redownload)
					, new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
					
					@Override
					public void onClickRightButton() {
						// Exceptions from the reload handler are only logged, so a failing retry
						// cannot crash the button click.
						try{
							onReloadBtnClick(apiName);
						}catch(Exception e){
							Logger.logWarning(e);
						}
					}

					@Override
					public void onClickLeftButton() {}
				}));
			} 
		}

	}

	/**
	 * One-button timeout dialog with no retry, used for names in singleDialogApis.
	 */
	public void showConnectErrorDialog(){

		showSingleButtonDialog(getString(R.string.time_out_title)
			, getString(R.string.time_out_message)
			, "OK",new MessageDialogFragment(null));
	}


	/**
	 * Uses the same argument-bundle pattern as showSingleButtonDialog plus a sub-message key.
	 * Unlike that method, a failed show is only logged and not retried with a state-loss commit,
	 * so the dialog may simply not appear.
	 */
	public void showDownloadedConfirmDialog(String title, String message,String submessage,String buttonText,DownloadedConfirmDialogFragment dialog){
		try {
			Bundle args = new Bundle();
			args.putString("key_title", title);
			args.putString("key_message", message);
			args.putString("key_submessage", submessage);
			args.putString("key_button", buttonText);
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "dialog");
		} catch (Exception e) {
			Logger.logWarning(e);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks back through the WebView history. Only when the top back-stack entry is
		// the tagged web view and it can go back is the press consumed here; otherwise normal Back
		// pops a fragment or finishes.
		if(getSupportFragmentManager().getBackStackEntryCount() > 0){
			FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);

			if (backStackEntry.getName() != null && backStackEntry.getName().equals("tag_webview_fragment")) {
				// The fragment is found with the same string used as the entry name; this matches
				// because nextFragmentWithTag uses the tag for both.
				WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(backStackEntry.getName());
				if(fragment.getView() != null){
					WebView webView = (WebView) fragment.getView().findViewById(R.id.webView);
					if(webView != null){
						if (webView.canGoBack()) {
							webView.goBack();
							return;
						}
					}
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
     super.onConfigurationChanged(newConfig);
	 }
	 private void setActivityPadding(){
		 View v = this.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
		 v.setPadding(0, 0, 0, 0);
		 v.invalidate();
	 }

	/**
	 * Does nothing at all when signed in, so trialCallback never runs for a signed-in user.
	 * Callers that need the action in that case must run it themselves.
	 */
	public void showUrgeSigninDialog(final UrgeSigninDialogFragment.Reason reason, final Runnable trialCallback) {
		if (!UserPrefs.isLoggedIn()) {
			UrgeSigninDialogFragment d = new UrgeSigninDialogFragment(
					new UrgeSigninDialogFragment.Listener() {
						@Override
						public void onEntry() {
							Intent i = new Intent(BaseActivity.this,
									EntryActivity.class);
							startActivityForResult(i, REQUEST_LOGIN);
						}
						
						@Override
						public void onLogin() {
							Intent i = new Intent(BaseActivity.this,
									LoginActivity.class);
							startActivityForResult(i, REQUEST_LOGIN);
						}
						
						@Override
						public void onTrial() {
							// The one-argument overload passes null here, so trial then only
							// closes the dialog.
							if (trialCallback != null) {
								trialCallback.run();
							}
						}
					}, reason);
			d.show(getSupportFragmentManager(), "dialog");
		}
	}

	public void showUrgeSigninDialog(final UrgeSigninDialogFragment.Reason reason) {
		showUrgeSigninDialog(reason, null);
	}

	/**
	 * Routes a news-screen result to a page using the key_type and key_id extras. When key_approve
	 * is true, a dated share-options page opens whatever the type. Types that match no branch
	 * produce no navigation.
	 */
	public void handleNewsActivityOnActivityResult(Intent data) {
		Logger.logError("handleNewsActivityOnActivityResult");
		Bundle extras = data.getExtras();
		// Null extras end handling with no navigation.
		if (extras != null) {
			final String type = extras.getString("key_type");
			// getLong gives 0 when key_id is absent.
			final long id = extras.getLong("key_id");
			// A missing or empty type stops here, before any type comparison.
			if (TextUtils.isEmpty(type)) {
				return;
			}
			final boolean approve = extras.getBoolean("key_approve", false);
			if (approve) {
				nextFragment(ShareOptionsFragment.newDatedOptions(type, id,
						extras.getString("key_name"), extras.getString("key_url"),
						extras.getString("key_date"), UserPrefs.getUserId()));
			} else if (type.equals("icon")) {
				nextFragment(IconDetailFragment.openItemPage(id));
			} else if (type.equals("wp")) {
				nextFragment(WallpaperDetailFragment.openItemPage(id));
			} else if (type.equals("hs")) {
				nextFragment(HsDetailFragment.openItemPage(id));
			} else if (type.equals("user")) {
				nextFragment(UserDetailFragment.newInstance(id));
			} else if (type.equals("help")) {
				nextFragment(WebViewFragment.newInstance("http://api.service.example/pages/help", "news"));
			} else if (type.equals("board")) {
				nextFragment(MyboardDetailFragment.newInstanceById(id));
			} else if (type.equals("request")) {
				nextFragment(RequestBoardListFragment.newCommentInstance(extras.getLong("key_id"),
						extras.getString("key_idowner_name"), extras.getLong("key_idowner"),
						extras.getLong("key_idother")));
			} else if (type.equals("empty")) {
				// The "empty" type carries a sub-type. "like" starts the home-screen post flow
				// under request code 301, "comment" opens the user's first board page, and
				// "actions" opens the hot creator list. Any other value shows a two-item chooser.
				final String emptyType = extras.getString("key_empty_type");
				if (emptyType.equals("like")) {
					//ドレスアプデを投稿
					Intent i = new Intent(this, PostHsActivity.class);
					startActivityForResult(i, 301);
				} else if (emptyType.equals("comment")) {
					//コメントをスレッドに投稿してもらう
					nextFragment(MyBoardFragmentFactory.newFirstInstance(UserPrefs.getUserId(),
							UserPrefs.getUserImage()));
				} else if (emptyType.equals("actions")) {
					//フォローユーザーをおすすめ
					nextFragment(HotUserFragment.newInstance("creator", "hot"));
				} else {
					// Item order is position order in the chooser: position 0 runs
					// NewsResultRunnable, which starts PostIconActivity with code 302, and
					// position 1 runs SecondNewsResultRunnable, which starts PostWpActivity with
					// code 303.
					ViewHelpers.MenuBuilder emptyMenuBuilder = new ViewHelpers.MenuBuilder()
					.addItem(getString(R.string.question),
							NewsResultRunnable.create(this))
					.addItem(getString(R.string.proposal),
							SecondNewsResultRunnable.create(this));
					ListSelectDialog emptyMenuDialog = new ListSelectDialog(this,
							getString(R.string.what_do_you_want_to_do), emptyMenuBuilder.getNames());
					// The listener runs the tapped item and then dismisses the chooser.
					emptyMenuDialog.setOnItemClickListener(NewsItemClickListener.create(emptyMenuBuilder, emptyMenuDialog));
					emptyMenuDialog.show();
				}
			}
		}
	}

	/**
	 * Package-private so the static runnable classes below can call it. 302 is the same request
	 * code that the to_post_icon link uses.
	 */
	final void launchPostIcon() {
		Intent intent = new Intent(this, PostIconActivity.class);
		startActivityForResult(intent, 302);
	}

	/**
	 * 303 matches the request code that the to_post_wp link uses.
	 */
	final void launchPostWp() {
		Intent intent = new Intent(this, PostWpActivity.class);
		startActivityForResult(intent, 303);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		// Up/home finishes this activity. With no break, the single case simply leaves the switch,
		// and the superclass still receives the item.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Puts title, message and button label into the dialog's arguments and shows it under the tag
	 * "dialog". If show throws, for example after onSaveInstanceState where a plain commit is
	 * refused, the dialog is added again with commitAllowingStateLoss. A second failure is only
	 * logged.
	 */
	@Override
	public void showSingleButtonDialog(String title,String message,String buttonText,MessageDialogFragment dialog){
		try {
			Bundle args = new Bundle();
			args.putString("key_title", title);
			args.putString("key_message", message);
			args.putString("key_button", buttonText);
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "dialog");
		} catch (Exception e) {
			Logger.logWarning(e);
			try{
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// The fallback adds the dialog without a tag.
				transaction.add(dialog, null);
				transaction.commitAllowingStateLoss();
			}catch(Exception ex){
				Logger.logWarning(ex);
			}
		}
	}

	/**
	 * The right and left labels go to separate keys. In the retry dialogs built here, right is the
	 * redownload label and left is the no label. The failure path mirrors showSingleButtonDialog.
	 */
	@Override
	public void showDoubleButtonDialog(String title,String message,String leftText,String rightText,ConfirmDialogFragment dialog){
		try {
			Bundle args = new Bundle();
			args.putString("key_title", title);
			args.putString("key_message", message);
			args.putString("key_button_right", rightText);
			args.putString("key_button_left", leftText);
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "dialog");
		} catch (Exception e) {
			Logger.logWarning(e);
			try{
				Bundle args = new Bundle();
				args.putString("key_title", title);
				args.putString("key_message", message);
				args.putString("key_button_right", rightText);
				args.putString("key_button_left", leftText);
				dialog.setArguments(args);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(dialog, null);
				transaction.commitAllowingStateLoss();
			}catch(Exception ex){
				Logger.logWarning(ex);
			}

		}
	}

	@Override
	public void showNetworkErrorDialog(final Runnable retryCallback) {
		showDoubleButtonDialog(getString(R.string.time_out_title)
				, getString(R.string.time_out_message)
				, getString(R.string.dialog_no)
				, getString(R.string.redownload), new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
					@Override
					public void onClickRightButton() {
						if (retryCallback != null) {
							retryCallback.run();
						}
					}
					
					@Override
					public void onClickLeftButton() {}
				}));
	}

	@Override
	public void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		mLoadingDialog.show();
	}

	@Override
	public void hideLoadingDialog() {
		try {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			Logger.logWarning(e);
		} finally {
			// Cleared in finally even when dismiss throws, so the next show builds a new dialog.
			mLoadingDialog = null;
		}
	}

	@Override
	public void gotoMaintenance(String title, String message, String buttonTitle, String buttonUrl,
			String endTimestamp) {
		// Skipped on the maintenance screen itself, which would otherwise start a copy of itself
		// and finish.
		if (!(this instanceof MaintenanceActivity)) {
			startActivity(MaintenanceActivity
					.createIntent(this, title, message, buttonTitle, buttonUrl, endTimestamp));
			// The current activity finishes, so Back does not return to it.
			finish();
		}
	}

	@Override
	public void processApiException(Throwable e, final Runnable retryCallback) {
		// Only two exception kinds are handled; any other throwable is dropped with no dialog.
		if (e instanceof NetworkErrorException) {
			showNetworkErrorDialog(retryCallback);
		} else if (e instanceof ApiClient2.NoticeException) {
			ApiClient2.NoticeException ne = (ApiClient2.NoticeException) e;
			gotoMaintenance(ne.title, ne.message, ne.clickTitle, ne.clickUrl, ne.endTime);
		}
	}

	@Override
	public void showCoachDialogs(List<Integer> stringIds) {
		// The sequence starts at position 0 and shows the first coach dialog at once.
		new CoachDialogSequence(this, stringIds).nextDialog().show();
	}

	public void showPageFromUrl(String url,String referUrl) {
		Logger.logError("[showPageFromUrl]url:" + url);
		// Parsed once for all branches; branches that need no id ignore it, and list branches
		// narrow it to int.
		long id = UrlUtil.getIdParam(url);
		boolean isClearHistory = UrlUtil.isClearHistory(url);
		if (url.startsWith("cocoppa://cocoppa/icon_detail")) {
			nextFragment(IconDetailFragment.openItemPage(id));
		} else if (url.startsWith("cocoppa://cocoppa/wp_detail")) {
			nextFragment(WallpaperDetailFragment.openItemPage(id));
		} else if (url.startsWith("cocoppa://cocoppa/to_mypage")) {
			// Tab links clear history, so the main top screen becomes the new root.
			nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.MYPAGE));
		} else if (url.startsWith("cocoppa://cocoppa/user_detail")) {
			nextFragment(UserDetailFragment.newInstance(id));
		} else if (url.startsWith("cocoppa://cocoppa/category")) {
			// The id filter gets an empty name. The tag and color branches call the same factory
			// with the same arguments and differ only in which SearchContent field is filled.
			final SearchContent s = new SearchContent();
			s.category = new Category();
			s.category.category = "";
			s.category.id = (int) id;
			nextFragment(BaseListFragment.initIcon(s, -1, -1, -1, -1, -1, "all", -1, "", 0, getString(R.string.search_header), false, false, false));
		} else if (url.startsWith("cocoppa://cocoppa/tag")) {
			final ArrayList<String> tags = new ArrayList<String>();
			tags.add(UrlUtil.getNameParam(url));
			final SearchContent s = new SearchContent();
			s.tags = tags;
			nextFragment(BaseListFragment.initIcon(s, -1, -1, -1, -1, -1, "all", -1, "", 0, getString(R.string.search_header), false, false, false));
		} else if (url.startsWith("cocoppa://cocoppa/color")) {
			final SearchContent s = new SearchContent();
			s.color = new Color();
			s.color.color = "";
			s.color.id = (int) id;
			nextFragment(BaseListFragment.initIcon(s, -1, -1, -1, -1, -1, "all", -1, "", 0, getString(R.string.search_header), false, false, false));
			} else if (url.startsWith("cocoppa://cocoppa/package")) {
			nextFragment(PackageIconListFragment.newInstance(UrlUtil.getNameParam(url)));
		} else if (url.startsWith("cocoppa://cocoppa/wp_category")) {
			final SearchContent s = new SearchContent();
			s.category = new Category();
			s.category.category = "";
			s.category.id = (int) id;
			nextFragment(BaseListFragment.initWp(s, -1, -1, -1, -1, -1, "all", -1, "", 0, getString(R.string.search_header_wp), false, false, false));
		} else if (url.startsWith("cocoppa://cocoppa/wp_tag")) {
			final ArrayList<String> tags = new ArrayList<String>();
			tags.add(UrlUtil.getNameParam(url));
			final SearchContent s = new SearchContent();
			s.tags = tags;
			nextFragment(BaseListFragment.initWp(s, -1, -1, -1, -1, -1, "all", -1, "", 0, getString(R.string.search_header_wp), false, false, false));
		} else if (url.startsWith("cocoppa://cocoppa/wp_color")) {
			final SearchContent s = new SearchContent();
			s.color = new Color();
			s.color.color = "";
			s.color.id = (int) id;
			nextFragment(BaseListFragment.initWp(s, -1, -1, -1, -1, -1, "all", -1, "", 0, getString(R.string.search_header_wp), false, false, false));
		} else if (url.startsWith("cocoppa://cocoppa/cocomaga_list")) {
			nextFragment(InformationFragment.initCocoMagaList());
		} else if (url.startsWith("cocoppa://cocoppa/cocomaga")) {
			nextFragment(WebViewFragment.newInstance(UrlUtil.getUrlParam(url), getString(R.string.cocomaga)));
		} else if (url.startsWith("cocoppa://cocoppa/to_top")) {
			nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.TOP));
		} else if (url.startsWith("cocoppa://cocoppa/to_rounge")) {
			nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.ROUNGE));
		} else if (url.startsWith("cocoppa://cocoppa/to_find")) {
			// to_find opens the same tab as to_top.
			nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.TOP));
		} else if (url.startsWith("cocoppa://cocoppa/to_myboard")) {
			if (UserPrefs.isLoggedIn()) {
				nextFragment(MyBoardFragmentFactory.newInstance(UserPrefs.getUserId()));
			}
		} else if (url.startsWith("cocoppa://cocoppa/to_user_myboard")) {
			nextFragment(MyBoardFragmentFactory.newInstance(id));
		} else if (url.startsWith("cocoppa://cocoppa/to_other")) {
			// no page is opened for this link
		} else if (url.equals("cocoppa://cocoppa/to_setting")) {
			// The settings page is pushed on top of a freshly cleared my-page tab, so Back from
			// settings lands on my page.
			if (UserPrefs.isLoggedIn()) {
				nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.MYPAGE));
				nextFragment(new SettingFragment());
			}
		} else if (url.equals("cocoppa://cocoppa/to_setting_mail")) {
			if (UserPrefs.isLoggedIn()) {
				Intent i = new Intent(BaseActivity.this, ModifyMailActivity.class);
				// The mail screen gets the confirm flag off and the stored address prefilled.
				i.putExtra("key_confirm_flg", false);
				i.putExtra("key_mailaddress", UserPrefs.getMailAddress());
				startActivity(i);
			}
		} else if (url.startsWith("cocoppa://cocoppa/to_post_hs")) {
			if (UserPrefs.isLoggedIn()) {
				Intent i = new Intent(this, PostHsActivity.class);
				startActivityForResult(i, 301);
			}
		} else if (url.startsWith("cocoppa://cocoppa/to_post_icon")) {
			if (UserPrefs.isLoggedIn()) {
				Intent intent1 = new Intent(this, PostIconActivity.class);
				startActivityForResult(intent1, 302);
			}
		} else if (url.startsWith("cocoppa://cocoppa/to_post_wp")) {
			if (UserPrefs.isLoggedIn()) {
				Intent i2 = new Intent(this, PostWpActivity.class);
				startActivityForResult(i2, 303);
			}
		} else if (url.startsWith("cocoppa://cocoppa/to_mylist")) {
			if (UserPrefs.isLoggedIn()) {
				startActivity(new Intent(BaseActivity.this, MyListActivity.class));
			}
		} else if (url.startsWith("cocoppa://cocoppa/info_list")) {
			if (UserPrefs.isLoggedIn()) {
				nextFragment(InformationFragment.initInfoList());
			}
		} else if (url.startsWith("cocoppa://cocoppa/event_list")) {
			// no page is opened for this link
		} else if (url.startsWith("cocoppa://cocoppa/event")) {
			// Unlike the cocomaga branch, which passes a string resource, this passes referUrl as
			// the web view's second argument.
			nextFragment(WebViewFragment.newInstance(UrlUtil.getUrlParam(url), referUrl));
		} else if (url.startsWith("cocoppa://cocoppa/to_event")) {
			nextFragment(CampaignFragment.init((int) id));
		} else if (url.startsWith("cocoppa://cocoppa/play_campaign")) {
			nextFragment(PlayCampaignFragment.init((int) id));
		} else if (url.startsWith("cocoppa://cocoppa/logout")) {
			if (UserPrefs.isLoggedIn()) {
				// Logout and delete-account share one request code, so the result handler sees
				// them alike.
				startActivityForResult(new Intent(this, LogoutActivity.class), BaseNavigationFragment.REQUEST_LOGOUT);
			}
		} else if (url.startsWith("cocoppa://cocoppa/delete_account")) {
			if (UserPrefs.isLoggedIn()) {
				startActivityForResult(new Intent(this, DeleteAccountActivity.class), BaseNavigationFragment.REQUEST_LOGOUT);
			}
		} else if (url.startsWith("cocoppa://cocoppa/contact_form")) {
			startActivity(new Intent(BaseActivity.this, ContactFormActivity.class));
		} else if (url.startsWith("cocoppa://cocoppa/hs_detail")) {
			// hs_detail is the only branch that reads the clear-history flag parsed at the top.
			if (isClearHistory) {
				nextFragmentNoHistory(HsDetailFragment.openItemPage(id));
			} else {
				nextFragment(HsDetailFragment.openItemPage(id));
			}
		} else if (url.startsWith("cocoppa://cocoppa/hs_category")) {
			final SearchContent s = new SearchContent();
			s.category = new Category();
			s.category.category = "";
			s.category.id = (int) id;
			// Home-screen lists use a different factory signature, with "custom" as the second
			// argument.
			nextFragment(BaseListFragment.initHs(s, "custom", -1, -1, -1, "", "", 0, getString(R.string.search_header_hs), false, false, false, ""));
		} else if (url.startsWith("cocoppa://cocoppa/hs_color")) {
			final SearchContent s = new SearchContent();
			s.color = new Color();
			s.color.color = "";
			s.color.id = (int) id;
			nextFragment(BaseListFragment.initHs(s, "custom", -1, -1, -1, "", "", 0, getString(R.string.search_header_hs), false, false, false, ""));
		} else if (url.startsWith("cocoppa://cocoppa/hs_tag")) {
			final ArrayList<String> tags = new ArrayList<String>();
			tags.add(UrlUtil.getNameParam(url));
			final SearchContent s = new SearchContent();
			s.tags = tags;
			nextFragment(BaseListFragment.initHs(s, "custom", -1, -1, -1, "", "", 0, getString(R.string.search_header_hs), false, false, false, ""));
		} else if (url.startsWith("cocoppa://cocoppa/notify_dress")) {
			// Every notify link opens the news screen with a key_type and a slide animation. dress
			// and like both send "like", user and follow both send "nonreply", comment sends
			// "comment", and exam sends "info".
			if (UserPrefs.isLoggedIn()) {
				Intent i = new Intent(BaseActivity.this, NewsActivity.class);
				i.putExtra("key_type", "like");
				startActivityForResult(i, BaseNavigationFragment.REQUEST_NOTICE);
				// overridePendingTransition must follow the start call to apply to that
				// transition.
				overridePendingTransition(R.anim.slide_down_in, R.anim.slide_up_out);
			}
		} else if (url.startsWith("cocoppa://cocoppa/notify_user")) {
			if (UserPrefs.isLoggedIn()) {
				Intent i = new Intent(BaseActivity.this, NewsActivity.class);
				i.putExtra("key_type", "nonreply");
				startActivityForResult(i, BaseNavigationFragment.REQUEST_NOTICE);
				overridePendingTransition(R.anim.slide_down_in, R.anim.slide_up_out);
			}
		} else if (url.startsWith("cocoppa://cocoppa/notify_like")) {
			if (UserPrefs.isLoggedIn()) {
				Intent i = new Intent(BaseActivity.this, NewsActivity.class);
				i.putExtra("key_type", "like");
				startActivityForResult(i, BaseNavigationFragment.REQUEST_NOTICE);
				overridePendingTransition(R.anim.slide_down_in, R.anim.slide_up_out);
			}
		} else if (url.startsWith("cocoppa://cocoppa/notify_comment")) {
			if (UserPrefs.isLoggedIn()) {
				Intent i = new Intent(BaseActivity.this, NewsActivity.class);
				i.putExtra("key_type", "comment");
				startActivityForResult(i, BaseNavigationFragment.REQUEST_NOTICE);
				overridePendingTransition(R.anim.slide_down_in, R.anim.slide_up_out);
			}
		} else if (url.startsWith("cocoppa://cocoppa/notify_follow")) {
			if (UserPrefs.isLoggedIn()) {
				Intent i = new Intent(BaseActivity.this, NewsActivity.class);
				i.putExtra("key_type", "nonreply");
				startActivityForResult(i, BaseNavigationFragment.REQUEST_NOTICE);
				overridePendingTransition(R.anim.slide_down_in, R.anim.slide_up_out);
			}
		} else if (url.startsWith("cocoppa://cocoppa/notify_exam")) {
			if (UserPrefs.isLoggedIn()) {
				Intent i = new Intent(BaseActivity.this, NewsActivity.class);
				i.putExtra("key_type", "info");
				startActivityForResult(i, BaseNavigationFragment.REQUEST_NOTICE);
				overridePendingTransition(R.anim.slide_down_in, R.anim.slide_up_out);
			}
		} else if (url.startsWith("cocoppa://cocoppa/kisekae_detail")) {
			nextFragment(KisekaeDetailFragment.newInstance("kisekae", id, UserPrefs.getUserId(), true));
		} else if (url.startsWith("cocoppa://cocoppa/kisekae_icon_detail")) {
			nextFragment(StoreDetailFragment.newInstance("icon", id, true));
		} else if (url.startsWith("cocoppa://cocoppa/kisekae_wp_detail")) {
			nextFragment(StoreDetailFragment.newInstance("wp", id, true));
		} else if (url.startsWith("cocoppa://cocoppa/store_cp")) {
			nextFragment(ContentPartnerFragment.newInstance(id, true));
		} else if (url.startsWith("cocoppa://cocoppa/store_top")) {
			// All three store links open the same tab and clear history.
			nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.OTHER));
		} else if (url.startsWith("cocoppa://cocoppa/store_character")) {
			nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.OTHER));
		} else if (url.startsWith("cocoppa://cocoppa/store_artist")) {
			nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.OTHER));
		} else if (url.startsWith("cocoppa://cocoppa/to_regist")) {
			// The register and login links act only for a signed-out user.
			if (!UserPrefs.isLoggedIn()) {
				Intent intent1 = new Intent(this, EntryActivity.class);
				startActivityForResult(intent1, REQUEST_LOGIN);
			}
		}else if (url.startsWith("cocoppa://cocoppa/to_login")) {
			if (!UserPrefs.isLoggedIn()) {
				Intent intent1 = new Intent(this, LoginActivity.class);
				startActivityForResult(intent1, REQUEST_LOGIN);				
			}
		}else if (url.startsWith("cocoppa://cocoppa/to_feed")) {
			nextFragmentNoHistory(MainTopFragment.newInstance(MainTopFragment.Tab.SEARCH));
		} else if (url.startsWith("cocoppa://cocoppa/store_special")) {
			nextFragment(StoreSpecialFragment.newInstance(id));
		} else if (url.startsWith("cocoppa://cocoppa/legend_icon")) {
			nextFragment(SearchResultFragment.newInstance("Content/LegendIconSearch", getString(R.string.legend_header_icon), 0));
		} else if (url.startsWith("cocoppa://cocoppa/legend_wp")) {
			nextFragment(SearchResultFragment.newInstance("Content/LegendWpSearch", getString(R.string.legend_header_wp), 0));
		}else if (url.startsWith("cocoppa://cocoppa/change_wp_size")) {
			nextFragment(new ResolutionFragment());
		}  else if (url.startsWith("cocoppa://cocoppa/hot_creator")) {
			nextFragment(HotUserFragment.newInstance("creator", "hot"));
		}
		else if (url.startsWith("cocoppa://cocoppa/hot_editor")) {
			nextFragment(HotUserFragment.newInstance("editor", "hot"));
		}else if (url.startsWith("cocoppa://cocoppa/oauth")) {
			Logger.logError("----------CocoPPaPlay連携スキーム呼び出し　referTYpe:"+UrlUtil.getReferType(url));
			// The refer type parsed from the link is passed to the connect screen.
			startActivity(ConnectCcplayActivity.createIntent(this, UrlUtil.getReferType(url)));
		} else if(url.startsWith("cocoppa://cocoppa/to_myrequestboard")){
			if (UserPrefs.isLoggedIn()) {
				nextFragment(RequestBoardListFragment.newRequestInstance(UserPrefs.getUserId(), UserPrefs.getUserImage(), UserPrefs.getUserName()));
			}
		}else if (url.equals("cocoppa://cocoppa/play_regist_campaign")) {
			startActivity(EntryInfoActivity.createIntent(this));
		}else if (url.equals("cocoppa://cocoppa/request_user_list")) {
			nextFragment(new SearchReqeustUserFragment());
		}else if (url.startsWith("cocoppa://cocoppa/wp_dl")) {
			// Builds a two-item chooser with an empty title for the image URL: position 0 hands it
			// to openDirectWallpaperSetting, and position 1 to downloadAndSaveDetail.
			final String imageUrl = UrlUtil.getUrlParam(url);
			ViewHelpers.MenuBuilder menuBuilder = new ViewHelpers.MenuBuilder()
			.addItem(getString(R.string.direct_wp_setting),
					PageUrlRunnable.create(this, imageUrl))
			.addItem(getString(R.string.menu_image_save),
					PageUrlAltRunnable.create(this, imageUrl));
			ListSelectDialog pickMenuDialog = new ListSelectDialog(this,
					"", menuBuilder.getNames());
			pickMenuDialog.setOnItemClickListener(PageItemClickListener.create(menuBuilder, pickMenuDialog));
			pickMenuDialog.show();
		}else if (url.equals("cocoppa://cocoppa/ccph_widget_pack")) {
			nextFragment(new CcphMaterialListFragment());
		}else if (url.equals("cocoppa://cocoppa/ccph_widget_clock")) {
			Intent intent = new Intent(this, SearchCcphWidgetActivity.class);
			// Tabs 0 to 3 are used for the clock, weather, battery and search widget links, and
			// the key is the enum constant's string name.
			intent.putExtra(SearchCcphWidgetActivity.ExtraKey.DEFAULT_TAB.toString(), 0);
			startActivity(intent);
		}else if (url.equals("cocoppa://cocoppa/ccph_widget_weather")) {
			Intent intent = new Intent(this, SearchCcphWidgetActivity.class);
			intent.putExtra(SearchCcphWidgetActivity.ExtraKey.DEFAULT_TAB.toString(), 1);
			startActivity(intent);
		}else if (url.equals("cocoppa://cocoppa/ccph_widget_battery")) {
			Intent intent = new Intent(this, SearchCcphWidgetActivity.class);
			intent.putExtra(SearchCcphWidgetActivity.ExtraKey.DEFAULT_TAB.toString(), 2);
			startActivity(intent);
		}else if (url.equals("cocoppa://cocoppa/ccph_widget_search")) {
			Intent intent = new Intent(this, SearchCcphWidgetActivity.class);
			intent.putExtra(SearchCcphWidgetActivity.ExtraKey.DEFAULT_TAB.toString(), 3);
			startActivity(intent);
		}else if (url.equals("cocoppa://cocoppa/like_hs")) {
			// The like_* and dl_* links fall back to the plain my-page fragment when signed out,
			// instead of doing nothing.
			if (UserPrefs.isLoggedIn()) {
				nextFragment(ItemSelectFolderFragment.init( "hs", UserPrefs.getUserId()));
			}else{
				nextFragment(new MyPageFragment());
			}
		}else if (url.equals("cocoppa://cocoppa/like_wp")) {
			if (UserPrefs.isLoggedIn()) {
				nextFragment(ItemSelectFolderFragment.init("wp", UserPrefs.getUserId()));
			}else{
				nextFragment(new MyPageFragment());
			}
		}else if (url.equals("cocoppa://cocoppa/like_icon")) {
			if (UserPrefs.isLoggedIn()) {
				nextFragment(ItemSelectFolderFragment.init("icon", UserPrefs.getUserId()));
			}else{
				nextFragment(new MyPageFragment());
			}
		}else if (url.equals("cocoppa://cocoppa/dl_hs")) {
			if (UserPrefs.isLoggedIn()) {
				nextFragment(MypageDownloadFragment.newInstance(UserPrefs.getUserId(), "hs"));
			}else{
				nextFragment(new MyPageFragment());
			}
		}else if (url.equals("cocoppa://cocoppa/dl_icon")) {
			if (UserPrefs.isLoggedIn()) {
				nextFragment(MypageDownloadFragment.newInstance(UserPrefs.getUserId(), "icon"));
			}else{
				nextFragment(new MyPageFragment());
			}
		}else if (url.equals("cocoppa://cocoppa/dl_wp")) {
			if (UserPrefs.isLoggedIn()) {
				nextFragment(MypageDownloadFragment.newInstance(UserPrefs.getUserId(), "wp"));
			}else{
				nextFragment(new MyPageFragment());
			}
		}else {
			// Only non-app URLs reach the web view, and the tag lets onBackPressed route Back into
			// its history.
			if (!url.startsWith("cocoppa://")){
				nextFragmentWithTag(WebViewFragment.newInstance(url, referUrl), "tag_webview_fragment");
			}
		}
	}

    /**
     * Tries three targets in order. The first two are explicit activities named by package and
     * class, each gated by an AppUtils availability check. They get the URL decoded as UTF-8 under
     * key_image_url, or the raw URL if decoding throws. Otherwise the in-app crop screen gets the
     * raw URL under "url" with request code 0.
     */
    final void openDirectWallpaperSetting(String imageUrl) {
        if (AppUtils.isCcplWallpaperSettingAvailable(BaseActivity.this)) {
                    Intent intent = new Intent();
                    intent.setClassName("jp.obtenor.app.ccpl", "jp.obtenor.app.ccpl.DirectWallpaperSettingActivity");
                    try{
                        intent.putExtra("key_image_url", URLDecoder.decode(imageUrl, "utf-8"));
                    }catch (Exception e) {
                        intent.putExtra("key_image_url", imageUrl);
                    }
                    startActivity(intent);
        } else if(AppUtils.isCocoppaWallpaperSettingAvailable(BaseActivity.this)){
                    Intent intent = new Intent();
                    intent.setClassName("jp.obtenor.app.cocoppa", "jp.obtenor.app.cocoppa.home.DirectWallpaperSettingActivity");
                    try {
                        intent.putExtra("key_image_url", URLDecoder.decode(imageUrl, "utf-8"));
                    } catch (Exception e) {
                        intent.putExtra("key_image_url", imageUrl);
                    }
                    startActivity(intent);
        }else{
            Intent intent = new Intent(getApplicationContext(),CropWallpaperActivity.class);
            intent.putExtra("url", imageUrl);
            startActivityForResult(intent, 0);
        }
    }
	
	/**
	 * Downloads and saves the image through ImageLoadTask with a fixed progress label. Only the
	 * saved and error callbacks reach the user, and each checks isFinishing so no dialog opens on
	 * a closing activity.
	 */
	final void downloadAndSaveDetail(String imageUrl) {
        ImageLoadTask imageLoadTask = new ImageLoadTask(
                BaseActivity.this,
                URLDecoder.decode(imageUrl),
                "Downloading...",
                new ImageLoadTask.ImageLoadCallback() {
                    @Override
                    public void onSaved() {
                        if (!isFinishing()) {
                            new AlertDialog.Builder(BaseActivity.this)
                                    .setTitle(R.string.info_title)
                                    .setMessage(
                                            R.string.dialog_image_save_succeed)
                                    .setPositiveButton(
                                            R.string.dialog_ok, null)
                                    .create().show();

                        }
                    }

                    @Override
                    public void onFollowSuccess() {
                        Logger.logError("[かべがみ詳細]かべがみをギャラリーに保存時のDL API  Completed:");
                    }

                    @Override
                    public void onFollowFailed() {
                        Logger.logError("[かべがみ詳細]かべがみをギャラリーに保存時のDL API  Error:");
                    }

                    // A missing-storage report shows nothing to the user.
                    @Override
                    public void onStorageMissing() {
                    }

                    @Override
                    public void onError() {
                        if (!isFinishing()) {
                            showSingleButtonDialog(getString(R.string.dialog_download_title)
                                    , getString(R.string.download_failed), getString(R.string.dialog_ok),new MessageDialogFragment(null));
                        }
                    }

                });
        // execute starts the task, and its results come back only through the callback above.
        imageLoadTask.execute();

	}

	/**
	 * Static nested runnable that holds the activity in a field and calls one package-private
	 * launcher; create only wraps the constructor. This class and the next back the two chooser
	 * items of the empty news case.
	 */
	static class NewsResultRunnable implements Runnable {
		BaseActivity context;
		
		NewsResultRunnable(BaseActivity context) {
			this.context = context;
		}
		
		@Override
		public void run() {
			context.launchPostIcon();
		}
		
		static NewsResultRunnable create(BaseActivity context) {
			return new NewsResultRunnable(context);
		}
	}

	/**
	 * Second chooser item: starts the wallpaper post screen.
	 */
	static class SecondNewsResultRunnable implements Runnable {
		BaseActivity context;
		
		SecondNewsResultRunnable(BaseActivity context) {
			this.context = context;
		}
		
		@Override
		public void run() {
			context.launchPostWp();
		}
		
		static SecondNewsResultRunnable create(BaseActivity context) {
			return new SecondNewsResultRunnable(context);
		}
	}

	/**
	 * First wp_dl chooser item. It keeps the still-encoded URL, because decoding happens inside
	 * openDirectWallpaperSetting.
	 */
	static class PageUrlRunnable implements Runnable {
		BaseActivity context;
		String url;
		
		PageUrlRunnable(BaseActivity context, String url) {
			this.context = context;
			this.url = url;
		}
		
		@Override
		public void run() {
			context.openDirectWallpaperSetting(url);
		}
		
		static PageUrlRunnable create(BaseActivity context, String url) {
			return new PageUrlRunnable(context, url);
		}
	}
	
	/**
	 * Second wp_dl chooser item, which saves the image instead of setting it.
	 */
	static class PageUrlAltRunnable implements Runnable {
		BaseActivity context;
		String url;
		
		PageUrlAltRunnable(BaseActivity context, String url) {
			this.context = context;
			this.url = url;
		}
		
		@Override
		public void run() {
			context.downloadAndSaveDetail(url);
		}
		
		static PageUrlAltRunnable create(BaseActivity context, String url) {
			return new PageUrlAltRunnable(context, url);
		}
	}
	
	/**
	 * Runs the menu entry at the tapped position and then closes the chooser. Position follows the
	 * order of the addItem calls, so 0 is the first item added.
	 */
	static class NewsItemClickListener implements AdapterView.OnItemClickListener {
		ViewHelpers.MenuBuilder emptyMenuBuilder;
		ListSelectDialog emptyMenuDialog;
		
		NewsItemClickListener(ViewHelpers.MenuBuilder emptyMenuBuilder, ListSelectDialog emptyMenuDialog) {
			this.emptyMenuBuilder = emptyMenuBuilder;
			this.emptyMenuDialog = emptyMenuDialog;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			emptyMenuBuilder.runItem(position);
			emptyMenuDialog.dismiss();
		}
		
		static NewsItemClickListener create(ViewHelpers.MenuBuilder emptyMenuBuilder, ListSelectDialog emptyMenuDialog) {
			return new NewsItemClickListener(emptyMenuBuilder, emptyMenuDialog);
		}
	}
	/**
	 * Same behaviour as NewsItemClickListener, used for the wallpaper download chooser.
	 */
	static class PageItemClickListener implements AdapterView.OnItemClickListener {
		ViewHelpers.MenuBuilder dlMenuBuilder;
		ListSelectDialog dlMenuDialog;
		
		PageItemClickListener(ViewHelpers.MenuBuilder dlMenuBuilder, ListSelectDialog dlMenuDialog) {
			this.dlMenuBuilder = dlMenuBuilder;
			this.dlMenuDialog = dlMenuDialog;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			dlMenuBuilder.runItem(position);
			dlMenuDialog.dismiss();
		}
		
		static PageItemClickListener create(ViewHelpers.MenuBuilder dlMenuBuilder, ListSelectDialog dlMenuDialog) {
			return new PageItemClickListener(dlMenuBuilder, dlMenuDialog);
		}
	}
}
