/*
 * Base fragment for the app's navigation screens. It swaps fragments in the activity's root
 * container and manages the back stack, and turns API failures into dialogs, a maintenance screen
 * or an info page. It also offers shared actions: follow/unfollow, like/unlike, a wallpaper
 * download menu, URL opening and home-screen shortcut creation. Its MainView dialog calls are
 * passed to the host activity only when that activity implements MainView, and most are dropped
 * once the fragment is detached. onCreate registers this fragment as a back-stack listener and
 * onDestroy removes it, so the two must stay paired.
 */
package jp.obtenor.app.cocoppa;

import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.broadcast.PinnedShortcutReciever;
import jp.obtenor.app.cocoppa.dialog.PostSelectDialogFragment;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.entry.EntryActivity;
import jp.obtenor.app.cocoppa.entry.LoginActivity;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.network.request.UserUnfollowTask;
import jp.obtenor.app.cocoppa.network.request.UserFollowTask;
import jp.obtenor.app.cocoppa.network.request.LikeDeleteTask;
import jp.obtenor.app.cocoppa.network.request.LikeCreateTask;
import jp.obtenor.app.cocoppa.page.wallpaper.CropWallpaperActivity;
import jp.obtenor.app.cocoppa.search.SearchDetailFragment;
import jp.obtenor.app.cocoppa.shortcut.IconDefaultFragment;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;
import jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment;
import jp.obtenor.app.cocoppa.widget.ListSelectDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseNavigationFragment extends Fragment implements FragmentManager.OnBackStackChangedListener, MainView, ApiCallback {
	/**
	 * Request codes for started activities; onActivityResult here acts only on REQUEST_LOGIN and
	 * on REQUEST_NOTICE with RESULT_OK.
	 */
	public static final int REQUEST_LOGOUT = 888;
	public static final int REQUEST_LOGIN = 999;
	public static final int REQUEST_NOTICE = 998;
	public static final int REQUEST_CCPLAY_REGIST = 997;

    /**
     * API names whose connection failures get the plain connect-error dialog instead of the
     * retryable network-error dialog. showErrorDialog checks this list first, so a name in both
     * lists gets the connect dialog.
     */
    public ArrayList<String> singleDialogApis = new ArrayList<String>();
    /**
     * API names whose connection failures show no dialog at all; onCreate adds three names to it.
     */
    public ArrayList<String> noDialogApis = new ArrayList<String>();

    private MenuInflater mMenuInflater;
	private Menu mMenu;

    /**
     * A subclass that implements this receives the retry tap from the network-error dialog, with
     * the failed API name passed as hint.
     */
    public interface ReloadListener {
    	public void onReloadBtnClick(String hint);
    }

	/**
	 * doFollowUnfollow passes 1 here after a successful follow and 0 after a successful unfollow.
	 */
	public interface FollowListener {
		public void onFollowChanged(int type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Connection failures from these calls stay silent; see showErrorDialog.
		noDialogApis.add("Terminal/Edit");
		noDialogApis.add("Terminal/Init");
		noDialogApis.add("Pop/Search");
		// Without this, the fragment's onOptionsItemSelected below is never called for menu items.
		setHasOptionsMenu(true);
		// Paired with the removal in onDestroy, which runs before super so the activity is still
		// reachable.
		getActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppPrefs.trackScreenOfObject(this);
		// Restored on resume and saved again in onPause, so annotated fields survive the fragment
		// leaving the foreground.
		AppUtils.restoreAnnotatedFields(getActivity(), this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppUtils.saveAnnotatedFields(getActivity(), this);
	}

	@Override
	public void onDestroy() {
		getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
		super.onDestroy();
	}

	/**
	 * Default navigation: slide animation, default "container" tag and an unnamed back-stack
	 * entry.
	 */
	public void nextFragment(final Fragment fragment) {
		nextFragment(fragment, false, true, null);
	}

	/**
	 * Clears the existing history before adding the new fragment, and uses no animation.
	 */
	public void nextFragmentNoHistory(final Fragment fragment) {
		nextFragment(fragment, true, false, null);
	}

	/**
	 * No animation; the tag names both the fragment and its back-stack entry, so it can later be
	 * found by tag.
	 */
	public void nextFragmentWithTag(final Fragment fragment, String tag) {
		nextFragment(fragment, false, false, tag);
	}

	/**
	 * Replaces whatever fragment is in the root container and always adds the change to the back
	 * stack, so Back returns to the replaced fragment.
	 */
	public void nextFragment(final Fragment fragment, boolean noHistory, boolean anim, String tag) {
		try {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction fr = fm.beginTransaction();

			if (noHistory) {
				Logger.logError(fm.getBackStackEntryCount());
				// Queues one pop for each entry that is on the stack now, so the history is
				// emptied before the new fragment is added.
				for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
					fm.popBackStack();
				}
			}

			if(anim){
				// The first pair is used when moving forward and the second pair when the back
				// stack is popped.
				fr.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
			}

			// A null or empty tag falls back to "container".
			if (TextUtils.isEmpty(tag)){
				fr.replace(jp.obtenor.app.ccplcommon.R.id.root, fragment, "container");
			}else{
				fr.replace(jp.obtenor.app.ccplcommon.R.id.root, fragment, tag);
			}
			
			// The tag doubles as the back-stack name; it is null on the default path, which gives
			// an unnamed entry.
			fr.addToBackStack(tag);
			// Any exception while building or committing the transaction is caught just below, so
			// the caller gets no signal that navigation did not happen.
			fr.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Removes only the top entry; with an empty stack it does nothing.
	 */
	public void backFragment() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		}
	}
    public void showPageFromUrl(String apiUrl, String title) {
    	// When the host is not a BaseActivity, the call does nothing.
    	if (getActivity() instanceof BaseActivity) {
			((BaseActivity)getActivity()).showPageFromUrl(apiUrl, title);
    	}
    }
	
	
	/**
	 * Only the title is changed. A fragment tagged "container_left" never changes it, and an empty
	 * title leaves the current one in place.
	 */
	public void setUpActionBar(String title, boolean showBack) {
		ActionBar ab = getActivity().getActionBar();
        if (ab != null ) {
			boolean notUpdateActionBar = getTag() != null && getTag().equals("container_left");
			if (!notUpdateActionBar && !TextUtils.isEmpty(title)) {
				ab.setTitle(title);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the options menu whatever the result code, so login-dependent menu items are
		// rebuilt.
		if ( requestCode == REQUEST_LOGIN ) {
			getActivity().invalidateOptionsMenu();
		} else if (requestCode == REQUEST_NOTICE && resultCode == Activity.RESULT_OK) {
            if (getActivity() instanceof jp.obtenor.app.cocoppa.BaseActivity) {
                ((jp.obtenor.app.cocoppa.BaseActivity)getActivity()).handleNewsActivityOnActivityResult(data);
            }
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the three handled items and false otherwise, so other handlers can
		// still take the item.
		boolean ret = true;
		FragmentManager fm = getActivity().getSupportFragmentManager();
		switch (item.getItemId()) {
		case android.R.id.home:
			// Pops everything above the bottom entry: with 4 entries, the entries at 1 through 3
			// are removed and entry 0 stays. With one entry or none, nothing changes but true is
			// still returned.
			if (fm.getBackStackEntryCount() > 1) {
				fm.popBackStack(fm.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			break;

		case R.id.search_menu:
			nextFragment(SearchDetailFragment.newInstance());
			break;

		case R.id.post_menu:
			// isLogined shows the sign-in prompt as a side effect when logged out, so the post
			// dialog only opens for logged-in users.
			if (isLogined(UrgeSigninDialogFragment.Reason.POST)) {
				PostSelectDialogFragment dialogFragment = new PostSelectDialogFragment();
				dialogFragment.show(fm, "SubmitDialogFragment");
			}
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}
	
	/**
	 * Empty hook; subclasses override it to react to back-stack changes.
	 */
	@Override 
	public void onBackStackChanged() {
	}

	/**
	 * Empty; subclasses handle successful results themselves.
	 */
	@Override
	public void postSuccessExecute(String result, String apiName) {
	}

	@Override
	public void postFailedExcute(String result, String apiName, int status) {
		// Failure routing: response errors show the server text, connection errors go through the
		// API-name lists, maintenance opens a maintenance screen, and request-action errors
		// replace the current page with an info page.
		if (!isAdded()) {
			return;
		}
		// A mail-registration error is handled as a response error, so its server message is shown
		// in the same info dialog.
		if (status == ApiTask.ERROR_MAIL_REGISTRATION) {
			status = ApiTask.ERROR_RESPONSE;
		}
		if (status == ApiTask.ERROR_RESPONSE) {
			// An empty message shows nothing.
			if (result.length() > 0) {
				if (!isAdded()) {
					return;
				}
				showSingleButtonDialog(getString(R.string.info), result, "OK", new MessageDialogFragment(null));
			}
		} else  if(status == ApiTask.ERROR_CONNECT_API){
			if (!isAdded()) {
				return;
			}
			showErrorDialog(apiName);
		} else if(status == ApiTask.ERROR_MAINTENANCE){
			// Reads five strings from the nested "result" object. If any one is missing, a
			// JSONException is logged and no screen changes.
			if (isAdded() && result.length() > 0) {
				try {
					JSONObject jObject = new JSONObject(result);
					jObject = jObject.getJSONObject("result");
					Intent intent = MaintenanceActivity.createIntent(getActivity(), jObject.getString("title"), jObject.getString("message"), jObject.getString("click_title"),jObject.getString("click_url"), jObject.getString("end_time"));
					startActivity(intent);
					// Finishes the host activity so that Back cannot return to it from the
					// maintenance screen.
					getActivity().finish();
				} catch (JSONException e) {
					Logger.logWarning(e);
				}
			}
		} else if(status == ApiTask.ERROR_REQUEST_ACTION) {
            if (isAdded() && result.length() > 0) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    JSONArray array = jObject.getJSONArray("message");
                    // Only the first element of the "message" array is shown.
                    String message = array.getString(0);
                    // Popping first means the info page takes the current page's place instead of
                    // stacking on top of it; both operations are queued and run in order.
                    backFragment();
                    nextFragment(ClickableInfoFragment.newInstance(
                            jObject.getString("title"),
                            jObject.getString("click_type"),
                            jObject.getString("click_title"),
                            message,
                            jObject.getString("click_url")
                    ));
                } catch (JSONException e) {
                    Logger.logWarning(e);
                    // On parse failure, the same list-based dialog choice as for a connection
                    // error is used.
                    showErrorDialog(apiName);
                }
            }

		}
	}

	private void showErrorDialog(String apiName) {
		// Checks in priority order: a single dialog, then silence for listed names, then the
		// retryable dialog for every other name.
		if (singleDialogApis.contains(apiName)) {
			showConnectErrorDialog();
		} else if (!noDialogApis.contains(apiName)) {
			showNetworkErrorDialog(apiName);
		}
	}

	public void showConnectErrorDialog() {
		// OK-only dialog with no retry action.
		showSingleButtonDialog(getString(R.string.connect_error_title), getString(R.string.connect_error_text), "OK", new MessageDialogFragment(null));
	}

	public void showNetworkErrorDialog (final String apiName) {
		// The retry action casts this fragment to ReloadListener. In a fragment that doesn't
		// implement it, the ClassCastException is caught and logged, so the retry button does
		// nothing.
		showNetworkErrorDialog(() -> {
            try {
                ((ReloadListener) BaseNavigationFragment.this).onReloadBtnClick(apiName);
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        });
	}

	public void showDownloadedConfirmDialog(String title, String message, String button, DownloadedConfirmDialogFragment dialog) {
		// Uses a fresh Bundle, so only the three text keys end up in the dialog's arguments.
		showDownloadedConfirmDialog(title, message, button, dialog, new Bundle());
	}
	
	public void showDownloadedConfirmDialog(String title, String message, String positive, DownloadedConfirmDialogFragment dialog , Bundle extras) {
		try {
            if (isAdded()) {
                // Writes the three text keys into the caller's bundle and overwrites any values
                // already under those keys.
                extras.putString("key_title", title);
                extras.putString("key_message", message);
                extras.putString("key_button", positive);
                dialog.setArguments(extras);
                // Skipped while detached; exceptions from showing the dialog are logged, not
                // thrown.
                dialog.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
			Logger.logWarning(e);
		}
    }
	
	public void setInAnimation(View view) {
		// Fill-after keeps the fully faded-in state once the animation ends instead of snapping
		// back.
		Animation anime = AnimationUtils.loadAnimation(MyApplication.getContext(), R.anim.fade_in);
        anime.setFillAfter(true);
        anime.setFillEnabled(true);
        view.startAnimation(anime);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.logError("onConfigurationChanged");
	}
	
	public void showUrgeSigninDialog(UrgeSigninDialogFragment.Reason reason, final Runnable trial) {
		// Does nothing when already logged in, so the trial callback never runs in that case.
		if (!UserPrefs.isLoggedIn()) {
			UrgeSigninDialogFragment dialog = new UrgeSigninDialogFragment(new UrgeSigninDialogFragment.Listener() {
				@Override
				public void onEntry() {
					Intent intent = new Intent(getActivity(), EntryActivity.class);
					// Started through the activity, so this result goes to the activity's
					// onActivityResult. onLogin below uses the fragment's own call, so its
					// REQUEST_LOGIN result reaches this fragment.
					getActivity().startActivityForResult(intent, REQUEST_LOGIN);
				}

				@Override
				public void onLogin() {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN);
				}

				@Override
				public void onTrial() {
					if (trial != null) {
						trial.run();
					}
				}
			}, reason);
			dialog.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}
	
	public void showUrgeSigninDialog(UrgeSigninDialogFragment.Reason reason) {
		showUrgeSigninDialog(reason, null);
	}
	
	/**
	 * For example, an http or https url that canOpenUrl rejects opens in the in-app
	 * WebViewFragment when btnType is "app". A blank url with failType "default" opens failUrl in
	 * an external viewer. A blank url with any other failType except "app" does nothing.
	 */
	public void clickUrl(final String url, final String btnType, final String failType, final String failUrl, final String title) {
        if (!StringUtil.isBlank(url)) {
            if (AppUtils.canOpenUrl(getActivity(), url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (url.contains("http://") || url.contains("https://")) {
                if ("app".equals(btnType)) {
                    nextFragment(WebViewFragment.newInstance(url, title));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } else {
                // A url that is neither openable nor web falls back to failUrl.
                if ("app".equals(failType)) {
                    nextFragment(WebViewFragment.newInstance(failUrl, title));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(failUrl)));
                }
            }
        } else {
            if ("default".equals(failType)) {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(failUrl)));
            } else if ("app".equals(failType)) {
                // Unlike the fallback above, this one gets a named tag and no slide animation.
                nextFragmentWithTag(WebViewFragment.newInstance(failUrl, title), "tag_webview_fragment");
            }
        }
	}
	
	public boolean isLogined(UrgeSigninDialogFragment.Reason reason) {
		// Returns the login state and, when logged out, also shows the sign-in prompt.
		boolean ret = UserPrefs.isLoggedIn();
		if (!ret) {
			showUrgeSigninDialog(reason);
		} 
		return ret;
	}

    protected void downloadCampaignWp(final String imageUrl, final int height, boolean isAds) {
		// Ads get only the download item. Both items do nothing when the user is logged out; no
		// sign-in prompt is shown.
		ViewHelpers.MenuBuilder menuBuilder = new ViewHelpers.MenuBuilder();
		if (!isAds) {
			menuBuilder.addItem(getString(R.string.set_to_wallpaper), () -> {
			if (UserPrefs.isLoggedIn()) {
				int width = 2000;
				// Width follows height: 2000 gives 2000, 1392 gives 744, and any other height
				// gives 740. The width is only used by the crop fallback below.
				if (height == 2000) {
					width = 2000;
				} else if (height == 1392) {
					width = 744;
				} else {
					width = 740;
				}
				// Prefers an external wallpaper-setting activity in one package, then in another,
				// and only then falls back to the in-app crop screen.
				if (AppUtils.isCcplWallpaperSettingAvailable(getActivity())) {
					Intent settingIntent = new Intent();
					settingIntent.setClassName("jp.obtenor.app.ccpl", "jp.obtenor.app.ccpl.DirectWallpaperSettingActivity");
					settingIntent.putExtra("key_image_url", imageUrl);
					// Request code 0 is not handled by onActivityResult here.
					startActivityForResult(settingIntent, 0);
				} else if (AppUtils.isCocoppaWallpaperSettingAvailable(getActivity())) {
					Intent settingIntent = new Intent();
					settingIntent.setClassName("jp.obtenor.app.cocoppa", "jp.obtenor.app.cocoppa.home.DirectWallpaperSettingActivity");
					settingIntent.putExtra("key_image_url", imageUrl);
					startActivityForResult(settingIntent, 0);
				} else {
					Intent intent = new Intent(getActivity().getApplicationContext(), CropWallpaperActivity.class);
					intent.putExtra("_args_width_", width);
					intent.putExtra("_args_height_", height);
					intent.putExtra("url", imageUrl);
					startActivityForResult(intent, 0);
				}
			}
		});
		}
		menuBuilder.addItem(getString(R.string.download), () -> {
			if (UserPrefs.isLoggedIn()) {
				new ImageLoadTask(getActivity(), imageUrl, false, 0L, "Downloading...",
                        new ImageLoadTask.ImageLoadCallback() {
                            @Override
                            public void onStorageMissing() {
                            }

                            @Override
                            public void onSaved() {
                                // Only the saved and error outcomes give feedback; a missing
                                // storage callback is left empty.
                                showDownloadedConfirmDialog(getString(R.string.info), getString(R.string.download_image_success), getString(R.string.ok), new DownloadedConfirmDialogFragment(null));
                            }

                            @Override
                            public void onError() {
                                showSingleButtonDialog(getString(R.string.error), getString(R.string.download_image_failed), getString(R.string.ok), new MessageDialogFragment(null) );
                            }

                            @Override
                            public void onFollowSuccess() {

                            }

                            @Override
                            public void onFollowFailed() {

                            }
                        }).execute();
			}
		});

		// Positions follow the order the items were added, so with isAds the download item is at
		// position 0.
		final ListSelectDialog dialog = new ListSelectDialog(getActivity(), "", menuBuilder.getNames());
		dialog.setOnItemClickListener((parent, view, position, id) -> {
			menuBuilder.runItem(position);
			dialog.dismiss();
		});
		dialog.show();
	}

	/**
	 * ショートカットの作成
	 * 
	 * @param shortcutId
	 * @param target
	 * @param shortcutLabel
	 * @param image
	 */
	public void createShortCutIcon(int shortcutId, String packageName, String className, String target, String shortcutLabel, Bitmap image, int frameId) {
		// 102 builds a URL shortcut, 103 a telephone one, 104 a mail one and 105 a message one.
		// Any other id builds an app shortcut from packageName and className, which is the only
		// path that ignores target.
		switch (shortcutId) {
		case 102:
			createUrlShortCut(getActivity(), shortcutLabel, target, image, frameId);
			break;
		case 103:
			createTelephoneShortCut(getActivity(), shortcutLabel, target, image, frameId);
			break;
		case 104:
			createMailShortCut(getActivity(), shortcutLabel, target, image, frameId);
			break;
		case 105:
			createMessageShortCut(getActivity(), shortcutLabel, target, image, frameId);
			break;
		default:
			createAppShortCut(getActivity(), packageName, className, shortcutLabel, image, frameId);
			break;
		}
	}

	/**
	 * 電話ショートカットの作成
	 * 
	 * @param context
	 * @param shortcutLabel
	 * @param target
	 * @param icon
	 */
	public void createTelephoneShortCut(Context context, String shortcutLabel, String target, Bitmap icon, int frameId) {
		// The target is appended to the tel: scheme as given, and the shortcut places the call
		// directly.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + target));
		requestCreateShortCut(context, intent, shortcutLabel, icon, frameId);

	}

	/**
	 * メールショートカットの作成
	 * 
	 * @param context
	 * @param shortcutLabel
	 * @param mailAddress
	 * @param icon
	 */
	public void createMailShortCut(Context context, String shortcutLabel, String mailAddress, Bitmap icon, int frameId) {
		// Opens a compose screen addressed to the given address.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailAddress));
		requestCreateShortCut(context, intent, shortcutLabel, icon, frameId);
	}

	/**
	 * メッセージショートカットの作成
	 * 
	 * @param context
	 * @param shortcutLabel
	 * @param target
	 * @param icon
	 */
	public void createMessageShortCut(Context context, String shortcutLabel, String target, Bitmap icon, int frameId) {
		// Opens the messaging screen for the given number.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + target));
		requestCreateShortCut(context, intent, shortcutLabel, icon, frameId);
	}

	/**
	 * URLショートカットの作成
	 * 
	 * @param context
	 * @param shortcutLabel
	 * @param target
	 * @param icon
	 */
	public void createUrlShortCut(Context context, String shortcutLabel, String target, Bitmap icon, int frameId) {
		// The target is parsed as-is, so it must already carry its scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
		requestCreateShortCut(context, intent, shortcutLabel, icon, frameId);
	}

	/**
	 * アプリショートカットの作成
	 * 
	 * @param context
	 * @param packageName
	 * @param className
	 * @param shortcutLabel
	 * @param icon
	 */
	public void createAppShortCut(Context context, String packageName, String className, String shortcutLabel, Bitmap icon, int frameId) {
		// With either name empty, no shortcut is created and nothing tells the user.
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Both names must appear in the dialer lists, though not at the same index. A match gets a
		// plain ACTION_DIAL intent with no component; any other app gets an explicit ACTION_MAIN
		// intent.
		if (Arrays.asList(IconDefaultFragment.DIALER_PACKAGE_NAMES).contains(packageName) && Arrays.asList(IconDefaultFragment.DIALER_CLASS_NAMES).contains(className)) {
			intent = new Intent(Intent.ACTION_DIAL);
		} else {
			intent.setClassName(packageName, className);
		}
		requestCreateShortCut(context, intent, shortcutLabel, icon, frameId);
	}


	/**
	 * ショートカット作成実行
	 * 
	 * @param context
	 * @param intent
	 * @param name
	 * @param picture
	 */
	public void requestCreateShortCut(Context context, Intent intent, String name, Bitmap picture, int frameId) {
		// With a null picture, nothing is created at all.
		if (picture != null) {
			float magnification = MyApplication.getScaledDensity(getActivity());
			// The icon is sized to 48 units times the scaled density; a magnification of 3.0 gives
			// 144 by 144 pixels.
			int launcherWidth = (int)(48.0F * magnification);
			int launcherHeight = (int)(48.0F * magnification);

			picture = Bitmap.createScaledBitmap(picture, launcherWidth, launcherHeight, true);
			// Only frameId 1 adds the frame, and it is applied after scaling.
			if (frameId == 1) {
				picture = BitmapUtil.overlayFrame(getActivity(), picture);
			}
			// ShortcutInfoCompat.Builder.build rejects an empty short label, so an empty name
			// becomes a single space.
			if (TextUtils.isEmpty(name)) {
				name = " ";
			}

			if (AppUtils.isCocoppaWallpaperSettingAvailable(getActivity())) {
				// Sends the legacy install intent as an explicit activity start to that package's
				// receiver activity.
				Intent launcherIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				launcherIntent.setClassName("jp.obtenor.app.cocoppa", "jp.obtenor.app.cocoppa.home.ShortcutReceiverActivity");
				launcherIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
				launcherIntent.putExtra("android.intent.extra.shortcut.ICON", picture);
				launcherIntent.putExtra("android.intent.extra.shortcut.NAME", name);
				startActivity(launcherIntent);

				PinnedShortcutReciever pinnedShortcutReciever = new PinnedShortcutReciever();
				// No broadcast comes back on this path, so the receiver's onReceive is run
				// directly with the same intent.
				pinnedShortcutReciever.onReceive(getActivity(), launcherIntent);
			} else {
	            // On Android O and later without pin support, only a toast is shown. Below O, the
	            // request is always passed to ShortcutManagerCompat.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
	                Toast.makeText(context, R.string.shortcut_to_unsupported, Toast.LENGTH_LONG).show();
	            } else {
	                // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for
	                // every request. The system sends it to PinnedShortcutReciever when pinning
	                // succeeds.
	                PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent(getActivity(), PinnedShortcutReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
	                IntentSender successCallback = (shortcutCallbackIntent == null) ? null : shortcutCallbackIntent.getIntentSender();
	                // A random id makes each pin a new shortcut, so it never replaces one pinned
	                // earlier.
	                String uuid = UUID.randomUUID().toString();
	                ShortcutManagerCompat.requestPinShortcut(context, new ShortcutInfoCompat.Builder(context, uuid).setShortLabel(name).setIcon(IconCompat.createWithBitmap(picture)).setIntent(intent).build(), successCallback);
	            }
	        }
		}
	}
	
	/**
	 * bFollow true runs UserUnfollowTask and reports 0. False runs UserFollowTask and reports 1. The cached
	 * position is stored even if the fragment has since detached, but the listener is called only
	 * while it is attached.
	 */
	public void doFollowUnfollow(boolean bFollow, final long userId, final FollowListener followListener, final String from) {
		if (bFollow) {
			UserUnfollowTask unfollowTask = new UserUnfollowTask(getActivity(), true, "", userId, new ApiCallback() {
				@Override
				public void postSuccessExecute(String result, String apiName) {
					MyApplication.putFollowState(userId, 0);
					if (isAdded() && followListener != null) {
						followListener.onFollowChanged(0);
					}
				}

				@Override
				public void postFailedExcute(String result, String apiName, int status) {
					if (!isAdded()) {
						return;
					}
					// Only connection errors show a dialog; every other failure status is silent.
					if(status == ApiTask.ERROR_CONNECT_API){
						showConnectErrorDialog();
					}
				}
			});

			unfollowTask.excute();
		} else {
			// Analytics are recorded only for follows, and only when a source label is given.
			if (!TextUtils.isEmpty(from)) {
				AppPrefs.trackEventWithLabel("follow_push",	from,	Long.toString(userId));
			}
			
			UserFollowTask followTask = new UserFollowTask(getActivity(), true, "", userId, new ApiCallback() {

				@Override
				public void postSuccessExecute(String result, String apiName) {
					MyApplication.putFollowState(userId, 1);
					if (isAdded() && followListener != null) {
						followListener.onFollowChanged(1);
					}
				}

				@Override
				public void postFailedExcute(String result, String apiName, int status) {
					if (!isAdded()) {
						return;
					}
                    if(status == ApiTask.ERROR_CONNECT_API){
						showConnectErrorDialog();
					}
				}
			});
			followTask.excute();
		}
	}	

	public final void like(String key, final long userIdId, final ApiCallback apiCallback) {
		// The result goes to the caller's callback, not to this fragment's postFailedExcute.
		new LikeCreateTask(getActivity(), "Like/Create", key, userIdId, apiCallback).excute();
	}

	public final void dislike(final ArrayList<NameValue> valueList, final ApiCallback apiCallback) {
		// Like like(), the result is reported only to the given callback.
		new LikeDeleteTask(getActivity(), "Like/Delete", valueList, apiCallback).excute();
	}
	
	/* Implements for MainView start */
	@Override
	public void showSingleButtonDialog(String title, String message,
			String positive, MessageDialogFragment listener) {
		// All of these forwards are silently dropped when the host does not implement MainView;
		// the others also drop the call once the fragment is detached.
		if( isAdded() && getActivity() instanceof MainView ) {
			((MainView)getActivity()).showSingleButtonDialog(title, message, positive, listener);
		}

	}

	@Override
	public void showDoubleButtonDialog(String title, String message,
			String positive, String negative, ConfirmDialogFragment listener) {
		if( isAdded() && getActivity() instanceof MainView ) {
			((MainView)getActivity()).showDoubleButtonDialog(title, message, positive, negative, listener);
		}
	}

	@Override
	public void showNetworkErrorDialog(Runnable retryCallback) {
		if( isAdded() && getActivity() instanceof MainView ) {
			((MainView)getActivity()).showNetworkErrorDialog(retryCallback);
		}
	}

	@Override
	public void showLoadingDialog() {
		// Unlike the other forwards, these two skip the isAdded check and rely only on the
		// instanceof test, which is false once getActivity() returns null.
		if( getActivity() instanceof MainView ) {
			((MainView)getActivity()).showLoadingDialog();
		}
	}

	@Override
	public void hideLoadingDialog() {
		if( getActivity() instanceof MainView ) {
			((MainView)getActivity()).hideLoadingDialog();
		}		
	}

	@Override
	public void gotoMaintenance(String title, String message, String click_title, String click_url, String end_time) {
		if( isAdded() && getActivity() instanceof MainView ) {
			((MainView)getActivity()).gotoMaintenance(title, message, click_title, click_url, end_time);
		}
	}

	@Override
	public void processApiException(Throwable e, Runnable retryCallback) {
		if( isAdded() && getActivity() instanceof MainView ) {
			((MainView)getActivity()).processApiException(e, retryCallback);
		}
	}

	@Override
	public void showCoachDialogs(List<Integer> coachMarks) {
		if( isAdded() && getActivity() instanceof MainView ){
			((MainView)getActivity()).showCoachDialogs(coachMarks);
		}
	}
	
	/* Implements for MainView end */

}
