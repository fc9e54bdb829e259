/*
 * Collects a new user's profile on a first page, registers it with the server and then shows a
 * second page offering a wallpaper reward. onCreate reads the account data from the Intent extras,
 * picks a random avatar and a random layout variant, and starts loading the country list in the
 * background. That result sets countryCode, which the submit button later sends to RegisterTask. A
 * successful "User/Create" response stores the login token and credentials in prefs and moves step
 * from 0 to 1. From then on, the submit button requests the wallpaper instead of registering. The
 * campaign-only Intent skips straight to the second page.
 */
package jp.obtenor.app.cocoppa.entry;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.SnsLoginPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.campaign.WallpaperPresentActivity;
import jp.obtenor.app.cocoppa.entry.request.RegisterTask;
import jp.obtenor.app.cocoppa.ReloadListener;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentCountry;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentCountryList;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;
import jp.obtenor.app.customviews.ScaleImageView;

import org.jdeferred.DeferredManager;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration results come back through postSuccessExecute and postFailedExcute, tagged with the
 * API name. Only the "User/Create" tag is acted on here.
 */
public class EntryInfoActivity extends BaseActivity implements View.OnClickListener, ReloadListener, ApiCallback {
	protected final String userDirectory = "CocoPPa/.user";
	protected final String userImageFileName = "user.png";

	protected final int maxNameLength = 32;

	/**
	 * This is a zero-based index into avatarResIds (0 to 3), set randomly in onCreate and later by
	 * AvatarSelectDialogFragment. It is sent to the server as avatarIndex + 1, so the server sees
	 * 1 to 4.
	 */
	int avatarIndex;
	private String nickname = "";
	private String snsName = "";
	private String snsId;
	private String mailAddress;
	private String accountType;

	private String password;
	private String accessToken;
	private String tokenKey;
	private String tokenSecret;
	/**
	 * -1 means no gender chosen, and isGenderSelected rejects it. Mail accounts set 2. SNS
	 * accounts take the extra and fall back to 2 when it is absent.
	 */
	private int genderStatus = -1;
	private String introduction = "";
	private String facebookLocale;
	/**
	 * Position of the chosen country in the loaded list, or 41 when the "Others" fallback is used.
	 */
	private int countryIndex;
	private String countryCode = "";
	private String countryName = "";

	ScaleImageView avatarImage;
	private TextView avatarChangeText;
	private ClearableEditText nameInput;
	private Button submitButton;

	/**
	 * True from the moment a registration request is sent until either result callback runs. While
	 * it is true, the back key is swallowed.
	 */
	private boolean submitting = false;

	/**
	 * 0 shows the profile page and 1 shows the wallpaper page. Only advanceStep changes it.
	 */
	private int step = 0;
	/**
	 * Either 0 or 1, chosen at random in onCreate. updateStepView uses it to pick one of two
	 * layouts for the second page.
	 */
	private int variant = 0;
	private View pageOne;

	private View pageTwo;
	static final int[] avatarResIds = new int[] { R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4 };

	/**
	 * Filled only in onCreate's background load (onCountriesLoaded). Both matchers read it, and
	 * they run only after it has been set in that same method.
	 */
	private AtomicReference<ContentCountryList> countryList = new AtomicReference<ContentCountryList>();
	/**
	 * Set once an external link has been opened, so that the next onResume goes on to
	 * WallpaperPresentActivity.
	 */
	private boolean pendingPresent = false;

	/**
	 * Builds the Intent for a mail-and-password account. The mail address and password are read
	 * back in onCreate when the account type is "cocoppa".
	 */
	public static Intent createIntent(Context context, String accountType, String mailAddress, String password) {
		Intent intent = new Intent(context, EntryInfoActivity.class);
		intent.putExtra("key_account_type", accountType);
		intent.putExtra("key_mailaddress", mailAddress);
		intent.putExtra("key_pass", password);
		return intent;
	}

	/**
	 * Builds the Intent for an SNS account without profile extras. Gender then defaults to 2 and
	 * facebookLocale stays null, so the country is taken from the device locale.
	 */
	public static Intent newIntent(Context context, String accountType, String snsId, String accessToken, String tokenKey,
			String tokenSecret, String snsName) {
		Intent intent = new Intent(context, EntryInfoActivity.class);
		intent.putExtra("key_account_type", accountType);
		intent.putExtra("key_sns_id", snsId);
		intent.putExtra("key_access_token", accessToken);
		intent.putExtra("key_token_key", tokenKey);
		intent.putExtra("key_token_secret", tokenSecret);
		intent.putExtra("key_sns_name", snsName);
		return intent;
	}

	/**
	 * Builds the Intent for an SNS sign-up that also carries a gender and a locale string. The
	 * locale is matched against country codes in preference to the device locale.
	 */
	public static Intent newIntent(Context context, String accountType, String snsId, String accessToken,
			String tokenKey, String tokenSecret, String snsName, int genderStatus, String imageUrl, String locale) {
		Intent intent = new Intent(context, EntryInfoActivity.class);
		intent.putExtra("key_account_type", accountType);
		intent.putExtra("key_sns_id", snsId);
		intent.putExtra("key_access_token", accessToken);
		intent.putExtra("key_token_key", tokenKey);
		intent.putExtra("key_token_secret", tokenSecret);
		intent.putExtra("key_sns_name", snsName);
		intent.putExtra("key_gender_status", genderStatus);
		intent.putExtra("key_facebook_image_url", imageUrl);
		intent.putExtra("key_facebook_locale", locale);
		return intent;
	}

	/**
	 * Builds the Intent for the campaign-only launch. onCreate goes straight to the second page
	 * and returns before any account extras are read or countries loaded.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, EntryInfoActivity.class);
		intent.putExtra("key_only_ccplay_campaign", true);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		singleDialogApis.add("User/Create");
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_entry_info);
		AppPrefs.trackEvent("entry", "show_page2");
		Random r = new Random();
		// nextInt(2) yields 0 or 1, which decides the second page's layout.
		variant = r.nextInt(2);

		// The activity reports canceled unless a later path calls setResult(RESULT_OK) before
		// finishing.
		setResult(RESULT_CANCELED);
		final ActionBar actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.title_profile));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		pageOne = findViewById(R.id.page_first);
		pageTwo = findViewById(R.id.page_second);

		// These six buttons are given no click action.
		findViewById(R.id.bt_first_first).setOnClickListener(null);
		findViewById(R.id.bt_first_second).setOnClickListener(null);
		findViewById(R.id.bt_first_third).setOnClickListener(null);
		findViewById(R.id.bt_first_fourth).setOnClickListener(null);
		findViewById(R.id.bt_second_first).setOnClickListener(null);
		findViewById(R.id.bt_second_second).setOnClickListener(null);

		((TextView) findViewById(R.id.tv_second_description)).setText("♥" + getString(R.string.welcum) + "♥");
		((TextView) findViewById(R.id.tv_second_first)).setText("① " + String.format(getString(R.string.second_message_1), getString(R.string.second_message_2)));
		((TextView) findViewById(R.id.tv_second_second)).setText("② " + getString(R.string.second_message_2));
		((TextView) findViewById(R.id.tv_apollo_check)).setOnClickListener(v -> onApolloCheckClicked(v));
		// Both page-two get buttons run the same wallpaper request. They differ only in the
		// analytics label, "1" or "2".
		findViewById(R.id.bt_get_first).setOnClickListener(v -> onFirstGetClicked(v));
		findViewById(R.id.bt_get_second).setOnClickListener(v -> onSecondGetClicked(v));
		submitButton = (Button) findViewById(R.id.bt_next);
		submitButton.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// The campaign-only path advances step to 1 and returns. The name field, avatar and
			// country list are then never set up, and the submit button only requests the
			// wallpaper.
			if (intent.getBooleanExtra("key_only_ccplay_campaign", false)) {
				actionBar.setTitle(getString(R.string.campaign_title));
				advanceStep();
				return;
			}
			accountType = intent.getStringExtra("key_account_type");
			// Only "cocoppa" is treated as a mail account. Every other type is handled as SNS,
			// with the mail address and password cleared to "".
			if ("cocoppa".equals(accountType)) {
				mailAddress = intent.getStringExtra("key_mailaddress");
				password = intent.getStringExtra("key_pass");
				genderStatus = 2;
			} else {
				snsName = intent.getStringExtra("key_sns_name");
				snsId = intent.getStringExtra("key_sns_id");
				accessToken = intent.getStringExtra("key_access_token");
				tokenKey = intent.getStringExtra("key_token_key");
				tokenSecret = intent.getStringExtra("key_token_secret");
				mailAddress = "";
				password = "";
				genderStatus = intent.getIntExtra("key_gender_status", 2);
				facebookLocale = intent.getStringExtra("key_facebook_locale");
			}
		}

		nameInput = (ClearableEditText) findViewById(R.id.name_edit);
		nameInput.setText(snsName);
		// Keeps the submit button enabled only while the name is non-empty. For example, clearing
		// the field disables it.
		nameInput.addTextWatcher(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length = s.length();
				submitButton.setEnabled(length > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// ignored
			}

			@Override
			public void afterTextChanged(Editable s) {
				// ignored
			}
		});
		// step is always 0 here, because the only path that advances it in onCreate has already
		// returned. The initial state therefore depends on the prefilled SNS name: for a mail
		// account it is "", so the button starts disabled.
		submitButton.setEnabled(step == 1 || nameInput.getText().length() > 0);

		avatarImage = (ScaleImageView) findViewById(R.id.avatar);
		avatarImage.setOnClickListener(this);
		avatarChangeText = (TextView) findViewById(R.id.txt_avatar);
		avatarChangeText.setOnClickListener(this);
		Random randomGenerator = new Random();
		// nextInt(4) yields 0 to 3, one of the four avatarResIds.
		avatarIndex = randomGenerator.nextInt(4);
		avatarImage.setImageResource(avatarResIds[avatarIndex]);

		// Starts the asynchronous country load. A loading dialog covers the screen until it
		// finishes.
		loadCountries();
	}

	/**
	 * If the package checked here is absent, shows the "not got" dialog. Otherwise the activity
	 * closes with RESULT_OK.
	 */
	private void onApolloCheckClicked(View v) {
		if (!AppUtils.isPackageInstalled("com.unitedfun.prod.apollo")) {
			showGetDialog(DialogMode.DONT_GET);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void onFirstGetClicked(View v) {
		AppPrefs.trackEvent("regist_ccplay_get", "1");
		AppPrefs.trackEventWithLabel("entry", "download_wallpaper", "1");
		onGetWallpaperRequested();
	}

	private void onSecondGetClicked(View v) {
		AppPrefs.trackEvent("regist_ccplay_get", "2");
		AppPrefs.trackEventWithLabel("entry", "download_wallpaper", "2");
		onGetWallpaperRequested();
	}

	/**
	 * The flag is cleared before the new screen starts, so the present screen opens only once per
	 * link.
	 */
	@Override
	public void onResume() {
		if (pendingPresent) {
			pendingPresent = false;
			startActivity(new Intent(this, WallpaperPresentActivity.class));
			setResult(RESULT_OK);
			finish();
		}
		super.onResume();
	}

	@SuppressLint("ValidFragment")
	@Override
	public void onClick(View v) {

		// The avatar image and its label both open the same picker. The picker writes avatarIndex
		// back into this activity.
		if (v == avatarImage || v == avatarChangeText) {
			new AvatarSelectDialogFragment(this).show(getFragmentManager(), "dialog");
		}

		if (v == submitButton) {
			// On the second page the submit button requests the wallpaper with analytics label
			// "3".
			if (step == 1) {
				AppPrefs.trackEvent("regist_ccplay_get", "3");
				AppPrefs.trackEventWithLabel("entry", "download_wallpaper", "3");
				onGetWallpaperRequested();
			} else {
				// The checks run in order: nickname, then gender, then introduction. The first
				// failure shows a one-button dialog, and nothing is sent.
				nickname = nameInput.getText();
				if (!isNicknameValid(nickname)) {
					showSingleButtonDialog(getString(R.string.label_confirm),
							getString(R.string.text_invalid_nickname_notice), "OK",
							new MessageDialogFragment(null));
				} else if (!isGenderSelected()) {
					showSingleButtonDialog(getString(R.string.label_confirm),
							getString(R.string.text_please_choose_your_gender), "OK",
							new MessageDialogFragment(null));
				} else if (!isIntroductionValid(introduction)) {
					showSingleButtonDialog(getString(R.string.label_confirm),
							getString(R.string.text_invalid_introduction), "OK",
							new MessageDialogFragment(null));
				} else {
					// An empty countryCode means the list failed to load or no code matched. The
					// same "Others"/41 fallback that selectCountryByLocale uses is applied.
					if (TextUtils.isEmpty(countryCode)) {
						countryCode = "Others";
						countryName = "Others";
						countryIndex = 41;
					}
					// Set before the request is sent and cleared in both result callbacks, so the
					// back key stays blocked for the whole round trip.
					submitting = true;
					new RegisterTask(this, this, true, "User/Create", nickname, countryCode, genderStatus, introduction,
							accountType, mailAddress, password, snsId, accessToken, tokenKey, tokenSecret, null, "", avatarIndex + 1, 1).excute();
				}
			}
		}
	}

	@Override
	public void postSuccessExecute(String result, String tag) {

		if (tag.contains("User/Create")) {

			JSONObject josn;
			String login_token = "";
			// The user_data object must hold login_token, user_id and user_name. If any is
			// missing, a JSONException is thrown before any UserPrefs setter runs, the token is
			// reset to "" and the error dialog is shown.
			try {
				josn = new JSONObject(result);
				// GET LOGIN TOKEN
				JSONObject userData = josn.getJSONObject("user_data");

				login_token = userData.getString("login_token");
				long userId = userData.getLong("user_id");
				String userName = userData.getString("user_name");

				UserPrefs.setToken(login_token);
				UserPrefs.setUserId(userId);
				UserPrefs.setUserName(userName);

			} catch (JSONException e) {
				Logger.logWarning(e);
				login_token = "";
			}

			// The account data is stored only when a token was received.
			if (!TextUtils.isEmpty(login_token)) {
				UserPrefs.setAccountType(accountType);
				UserPrefs.setGenderId(String.valueOf(genderStatus));

				UserPrefs.setCountryCode(countryCode);
				// Credentials are saved according to account type. An unrecognized type, including
				// "cocoppa", stores the mail address and password instead.
				if ("facebook".equals(accountType)) {
					SnsLoginPrefs.saveFacebookLogin(snsId, snsName, accessToken);
				} else if ("twitter".equals(accountType)) {
					SnsLoginPrefs.saveTwitterLogin(snsId, snsName, tokenKey, tokenSecret);
				} else if ("google".equals(accountType)) {
					SnsLoginPrefs.saveGoogleLogin(snsId, snsName, accessToken);
				} else if ("tencent".equals(accountType)) {
					SnsLoginPrefs.saveTencentLogin(snsId, snsName, accessToken);
				} else if ("amazon".equals(accountType)) {
					SnsLoginPrefs.saveAmazonLogin(snsId, accessToken);
				} else {
					UserPrefs.setMailAddress(mailAddress);
					UserPrefs.setPassword(password);

				}

				// Logs the values just written, read back from the prefs.
				Logger.logError("[保存データ確認]ID：" + UserPrefs.getUserId());
				Logger.logError("[保存データ確認]名前：" + UserPrefs.getUserName());
				Logger.logError("[保存データ確認]性別コード：" + UserPrefs.getGenderId());
				Logger.logError("[保存データ確認]国コード：" + UserPrefs.getCountryCode());
				Logger.logError("[保存データ確認]誕生日：" + UserPrefs.getBirthday());
				Logger.logError("[保存データ確認]メールアドレス：" + UserPrefs.getMailAddress());
				Logger.logError("[保存データ確認]アカウントタイプ：" + UserPrefs.getAccountType());

				if ("facebook".equals(accountType)) {
					Logger.logError("[保存データ確認]SNS_ID：" + SnsLoginPrefs.getFacebookId());
					Logger.logError("[保存データ確認]SNSアカウント名：" + SnsLoginPrefs.getFacebookName());
				} else if ("twitter".equals(accountType)) {
					Logger.logError("[保存データ確認]SNS_ID：" + SnsLoginPrefs.getTwitterId());
					Logger.logError("[保存データ確認]SNSアカウント名：" + SnsLoginPrefs.getTwitterId());
				} else if ("google".equals(accountType)) {
					Logger.logError("[保存データ確認]SNS_ID：" + SnsLoginPrefs.getGoogleId());
					Logger.logError("[保存デー˚タ確認]SNSアカウント名：" + SnsLoginPrefs.getGoogleName());
				} else if ("tencent".equals(accountType)) {
					Logger.logError("[保存データ確認]SNS_ID：" + SnsLoginPrefs.getTencentId());
					Logger.logError("[保存データ確認]SNSアカウント名：" + SnsLoginPrefs.getTencentName());
				} else if ("amazon".equals(accountType)) {
					Logger.logError("[保存データ確認]SNS_ID：" + SnsLoginPrefs.getAmazonId());
				} else {
					UserPrefs.setMailAddress(mailAddress);
					UserPrefs.setPassword(password);
				}

				// Moves to the wallpaper page. Registration is now done, and the submit button's
				// role changes.
				advanceStep();
			} else {
				// With no token, the user stays on the profile page and can submit again.
				showSingleButtonDialog(getString(R.string.label_confirm), getString(R.string.text_alert_registration) + getString(R.string.text_do_you_retry),
						"OK", new MessageDialogFragment(null));
			}
		}

		// Reset for every tag, not only "User/Create".
		submitting = false;
	}

	@Override
	public void postFailedExcute(String result, String tag, int flag) {
		super.postFailedExcute(result, tag, flag);
		submitting = false;
	}

	/**
	 * Accepts 1 to 32 characters. For example, a 33-character name or an empty one is rejected.
	 */
	private boolean isNicknameValid(String nick) {
		return !TextUtils.isEmpty(nick) && nick.length() <= maxNameLength;
	}

	private boolean isGenderSelected() {
		return genderStatus >= 0;
	}

	/**
	 * Accepts up to 100 characters. The initial "" passes.
	 */
	private boolean isIntroductionValid(String intro) {
		return intro.length() <= 100;
	}

	/**
	 * The first country whose code appears in the text wins, and the comparison is case-sensitive.
	 * For example, "en_US" matches a country coded "US". If nothing matches, countryCode stays ""
	 * and submit falls back to "Others".
	 */
	private void matchCountryFromText(String text) {
		List<ContentCountry> list = countryList.get().list;
		for (int i = 0; i < list.size(); i++) {
			if (text.contains(list.get(i).country_code)) {
				countryCode = list.get(i).country_code;
				countryName = list.get(i).name;
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a registration is in flight, the back key is consumed as unhandled (false) and not
		// passed on, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return submitting ? false : super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up navigation closes the activity with RESULT_OK. The event is still passed to the
			// superclass.
			case android.R.id.home:
				setResult(RESULT_OK);
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void selectCountryByLocale() {
		// The device locale is lowercased, for example "en_us", and country codes are lowercased
		// before the substring check.
		String locale = Locale.getDefault().toString().toLowerCase();
		int selected = -1;
		ContentCountryList list = countryList.get();
		int size = list.list.size();
		// The loop does not break, so if several codes occur in the locale string, the last
		// matching country in the list is kept.
		for (int i = 0; i < size; i++) {
			if (locale.contains(list.list.get(i).country_code.toLowerCase())) {
				selected = i;
			}
		}
		if (selected >= 0) {
			countryCode = list.list.get(selected).country_code;
			countryName = list.list.get(selected).name;
			countryIndex = selected;
		} else {
			countryCode = "Others";
			countryName = "Others";
			countryIndex = 41;
		}
	}

	/**
	 * fetchCountryJson runs in the background through jdeferred. On failure a network error dialog
	 * offers a retry. On success the list is parsed and a country chosen. In every case the
	 * loading dialog is hidden, and AndroidDeferredManager delivers these callbacks on the UI
	 * thread.
	 */
	private void loadCountries() {
		showLoadingDialog();
		DeferredManager dm = new AndroidDeferredManager();
		Promise<String, Throwable, Void> promise = dm.when(() -> fetchCountryJson());
		promise.fail(reject -> onCountryLoadFailed(reject))
				.done(response -> onCountriesLoaded(response))
				.always((state, info, throwable) -> onLoadFinished(state, info, throwable));
	}

	/**
	 * Static and free of activity state, because it runs off the UI thread. Any exception from the
	 * API client rejects the promise.
	 */
	static final String fetchCountryJson() throws Exception {
		String response = ApiClient2.getCountry();
		response = ApiClient2.checkResponse(response);
		return response;
	}

	private void onCountryLoadFailed(Throwable reject) {
		// A retry runs loadCountries again, which shows a new loading dialog and builds a new
		// promise.
		showNetworkErrorDialog(() -> retryLoadCountries());
	}

	final void retryLoadCountries() {
		loadCountries();
	}

	final void onCountriesLoaded(String response) {

		Logger.logError(response);
		// The response body is unwrapped and parsed first, and countryList is set before either
		// matcher runs, because both read it.
		String body = JsonUtil.getResult(response);
		ContentCountryList list = JsonUtil.parseJson(body, ContentCountryList.class);
		countryList.set(list);

		// A non-empty Facebook locale takes priority. If it matches no code, the device locale is
		// not tried.
		if (!TextUtils.isEmpty(facebookLocale)) {
			matchCountryFromText(facebookLocale);
		} else {
			selectCountryByLocale();
		}
	}

	final void onLoadFinished(Promise.State state, String info, Throwable throwable) {
		hideLoadingDialog();
	}

	private void advanceStep() {
		step++;
		updateStepView();
	}

	/**
	 * Both pages are hidden first, and then the one for the current step is shown. Any step above
	 * 1 would leave neither visible.
	 */
	private void updateStepView() {
		pageOne.setVisibility(View.GONE);
		pageTwo.setVisibility(View.GONE);
		switch (step) {
			case 0:
				pageOne.setVisibility(View.VISIBLE);
				break;
			case 1:
				pageTwo.setVisibility(View.VISIBLE);
				// In variant 1 the submit button is hidden, leaving the two get buttons. In
				// variant 0 the submit button is relabeled and becomes the only get action, the
				// get buttons are hidden, and the check layout is shown.
				if (variant == 1) {
					submitButton.setVisibility(View.GONE);
				} else {
					submitButton.setText(getString(R.string.second_message_2));
					findViewById(R.id.bt_get_first).setVisibility(View.GONE);
					findViewById(R.id.bt_get_second).setVisibility(View.GONE);
					findViewById(R.id.layout_apollo_check).setVisibility(View.VISIBLE);
				}
				MyApplication.hideKeyboard(nameInput);
				AppPrefs.trackEvent("entry", "show_page3");
				break;
		}
	}

	private void onGetWallpaperRequested() {
		// A logged-out user gets a two-button dialog. The left button does nothing, and the right
		// button opens EntryActivity so the user can sign in with an existing account.
		if (!UserPrefs.isLoggedIn()) {
			showDoubleButtonDialog(
					getString(R.string.label_confirm),
					getString(R.string.ccplay_not_logged_in),
					getString(R.string.button_ok),
					getString(R.string.already_had_account),
					new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
						@Override
						public void onClickLeftButton() {
						}

						@Override
						public void onClickRightButton() {
							Intent intent = new Intent(EntryInfoActivity.this, EntryActivity.class);
							startActivity(intent);
						}
					})
			);
		} else {
			// If the package is already installed, the activity goes straight to the present
			// screen and closes with RESULT_OK. Otherwise the "get" dialog explains the next step.
			if (AppUtils.isPackageInstalled("com.unitedfun.prod.apollo")) {
				startActivity(new Intent(this, WallpaperPresentActivity.class));
				setResult(RESULT_OK);
				finish();
			} else {
				showGetDialog(DialogMode.GET);
			}
		}
	}
	
	enum DialogMode {
		GET, DONT_GET
	}

	protected void showGetDialog(DialogMode mode) {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.get_dialog_layout);

		TextView text = (TextView) dialog.findViewById(R.id.text);
		TextView finishButton = (TextView) dialog.findViewById(R.id.finish);
		finishButton.setOnClickListener(v -> onDialogFinishClicked(dialog, v));
		TextView getButton = (TextView) dialog.findViewById(R.id.get);

		// GET hides the finish link. DONT_GET shows it underlined, so the user can close with
		// RESULT_OK.
		switch (mode) {
			case GET:
				text.setText(getString(R.string.ca_ccpl_get_done_description));
				getButton.setText("GO!");

				finishButton.setVisibility(View.GONE);
				break;
			case DONT_GET:
				text.setText(getString(R.string.ca_ccpl_not_got_description));
				getButton.setText(getString(R.string.ca_ccpl_goto_get_description));

				finishButton.setText(Html.fromHtml("<u>" + getString(R.string.next_time) + "</u>"));
				break;
		}

		// The back button here dismisses the dialog and opens the external link, not the previous
		// screen.
		View backButton = dialog.findViewById(R.id.back_button);
		backButton.setOnClickListener(v -> onDialogLaterClicked(dialog, v));
		WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
		// The dialog takes 95% of the screen width and is centered.
		param.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
		param.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(param);
		dialog.show();
	}

	/**
	 * Closes both the dialog and this activity, reporting RESULT_OK to the caller.
	 */
	final void onDialogFinishClicked(Dialog dialog, View v) {
		dialog.dismiss();
		setResult(RESULT_OK);
		finish();
	}

	final void onDialogLaterClicked(Dialog dialog, View v) {
		dialog.dismiss();
		openAdLink();
	}
	
	/**
	 * Opens one of two fixed links in an external activity. Which one depends on the
	 * "key_regist_from_ccpl" extra, which defaults to false and so gives the first link.
	 */
	void openAdLink() {
		String url = "https://t.metaps.biz/v1/cpi/click?" +
				"append_app_conv_trk_params=1" +
				"&campaign_id=METAPS_CAMPAIGN_ID" +
				"&network_id=1599&device_id=device_id&site_id=1";
		 
		if (getIntent().getBooleanExtra("key_regist_from_ccpl", false)) {
			url = "https://t.metaps.biz/v1/cpi/click?" +
					"campaign_id=METAPS_CCPL_CAMPAIGN_ID" +
					"&network_id=1599&device_id=device_id&site_id=1";
		}
		Logger.logError(url);
		Intent intent;
		// FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task. This activity stays alive, so
		// its onResume runs when the user returns.
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
		// the wallpaper present screen opens when the user comes back
		pendingPresent = true;
	}
}
