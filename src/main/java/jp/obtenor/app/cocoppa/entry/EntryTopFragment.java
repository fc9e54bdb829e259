/*
 * Entry top screen that lets the user sign up by mail, Facebook, Twitter or Google, open the terms
 * page, or switch to login. Each SNS route starts another activity or SDK flow, copies the
 * returned type, name, id and tokens into the shared fields in onActivityResult, then calls
 * checkSnsAccount with "Account/Check". The mail route validates the dialog input and runs
 * AccountCheckTask with "Account/Checkmail". On success, postSuccessExecute opens
 * EntryInfoActivity under request 525. A registration error makes postFailedExcute offer login
 * instead. For Google, the fields are written on a background thread and read back in a runnable
 * posted to the main thread.
 */
package jp.obtenor.app.cocoppa.entry;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.entry.account.AccountCheckTask;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;
import jp.obtenor.app.cocoppa.widget.PasswordDialogFragment;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryTopFragment extends SnsEntryFragment implements ApiCallback {

    private View rootView;

    @InjectView(R.id.login_button)
    TextView mLoginButton;

    @InjectView(R.id.agreement)
    TextView mAgreement;
    @InjectView(R.id.google_button)
    Button mGoogleButton;

    /**
     * Prefilled with the first non-empty Google account name on the device. It is shown as the
     * mail dialog title and is later passed to EntryInfoActivity or LoginActivity.
     */
    private String mailAddress = "";
    /**
     * Holds the last password that passed validation, so EntryInfoActivity receives it and a
     * reopened dialog shows it again.
     */
    private String password = "";
    /**
     * These provider fields are overwritten by each result branch before checkSnsAccount. The
     * Google branch writes them from a worker thread.
     */
    private String accountType;
    private String snsName;
    private String snsId;
    private String accessToken;
    private String tokenKey;
    private String tokenSecret;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUpActionBar(getString(R.string.entry_title), true);

        rootView = inflater.inflate(R.layout.entry_top_fragment_root_view, container, false);
        // Injection must happen before mLoginButton and mAgreement are used below.
        ButterKnife.inject(this, rootView);
        AppPrefs.trackEvent("entry", "show_page1");

        // Underline the login label.
        mLoginButton.setText(Html.fromHtml("<u>" + mLoginButton.getText() + "</u>"));
        SpannableString ss = new SpannableString(getString(R.string.entry_agreement));
        // The link text is used as a regular expression and searched inside the full agreement
        // text. If it is not found, start and end stay 0 and the span covers nothing, so no part
        // of the text is clickable.
        Matcher matcher = Pattern.compile(getString(R.string.entry_agreement_link)).matcher(
                getString(R.string.entry_agreement));
        int start = 0, end = 0;
        if (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        }
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                nextFragment(WebViewFragment.newInstance("https://www.app.example/v2/pages/AboutUs/terms"));
            }
        };

        ss.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mAgreement.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        mAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        AccountManager accountManager = AccountManager.get(getActivity());
        // If there are no Google accounts, or all of their names are empty, mailAddress stays "".
        Account[] accounts = accountManager.getAccountsByType("com.google");
        for (Account account : accounts) {
            if (!TextUtils.isEmpty(account.name)) {
                mailAddress = account.name;
                break;
            }
        }
        return rootView;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 123:
                // A result of RESULT_OK with a null intent falls to the else-if, and because OK is
                // not CANCELED, it shows the error dialog. A plain cancel shows nothing. Twitter
                // supplies a token key and secret, with an empty access token.
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    accountType = "twitter";
                    snsName = intent.getStringExtra("key_twitter_name");
                    snsId = intent.getStringExtra("key_twitter_id");
                    accessToken = "";
                    tokenKey = intent.getStringExtra("key_twitter_token");
                    tokenSecret = intent.getStringExtra("key_twitter_token_secret");
                    checkSnsAccount("Account/Check", "twitter", snsId, accessToken, tokenKey, tokenSecret,
                            snsName);
                    Logger.logError("[twitter]mAccountType:" + accountType);
                    Logger.logError("[twitter]mSnsName:" + snsName);
                    Logger.logError("[twitter]mSnsId:" + snsId);
                    Logger.logError("[twitter]mAccessToken:" + maskSecret(accessToken));
                    Logger.logError("[twitter]mTokenKey:" + maskSecret(tokenKey));
                    Logger.logError("[twitter]mTokenSecret:" + maskSecret(tokenSecret));

                } else if (resultCode != Activity.RESULT_CANCELED) {
                    // 何かの理由でうまくいかなかった場合
                    showSingleButtonDialog(getString(R.string.delete_account_activity_3),
                            getString(R.string.entry_error_sns), "OK", new MessageDialogFragment(null));
                }
                break;

            case 456:
                Logger.logError("resultCode:" + resultCode);
                // This branch ignores resultCode and reads the name, id and token from the Tencent
                // SDK's stored values.
                accountType = "tencent";
                snsName = Util.getSharePersistent(getActivity(), "NAME");
                snsId = Util.getSharePersistent(getActivity(), "OPEN_ID");
                accessToken = Util.getSharePersistent(getActivity(), "ACCESS_TOKEN");
                tokenKey = "";
                tokenSecret = "";
                Logger.logError("[tencent]mAccountType:" + accountType);
                Logger.logError("[tencent]mSnsName:" + snsName);
                Logger.logError("[tencent]mSnsId:" + snsId);
                Logger.logError("[tencent]mAccessToken:" + maskSecret(accessToken));
                Logger.logError("[tencent]mTokenKey:" + maskSecret(tokenKey));
                Logger.logError("[tencent]mTokenSecret:" + maskSecret(tokenSecret));
                // Account/Check is only sent when the token, id and name all differ from the empty
                // string.
                if(!"".equals(accessToken) && !"".equals(snsId) && !"".equals(snsName)) {
                	checkSnsAccount("Account/Check", "tencent", snsId, accessToken, tokenKey, tokenSecret,
                            snsName);
                }
                break;

            case 654:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // The Handler is created on the main thread, where onActivityResult runs, so
                    // the runnable posted below runs there too. The token and HTTP calls block, so
                    // they run on a separate thread.
                    final Handler mainHandler = new Handler();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                snsName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                                accessToken = GoogleAuthUtil.getToken(MyApplication.getContext(), snsName,
                                        "oauth2:https://www.googleapis.com/auth/userinfo.profile");
                                URL scopeUrl = new URL("https://www.googleapis.com/oauth2/v1/userinfo?access_token="
                                        + accessToken);
                                // The first connection only reads the status code and is
                                // disconnected at once. The body is fetched afterwards by a
                                // separate HttpClient request to the same URL.
                                HttpURLConnection con = (HttpURLConnection) scopeUrl.openConnection();
                                int responseCode;
                                try {
                                    responseCode = con.getResponseCode();
                                } finally {
                                    con.disconnect();
                                }
                                if (responseCode == 200) {
                                    accountType = "google";
                                    HttpGet httpRequest = new HttpGet(String.valueOf(scopeUrl));
                                    HttpClient httpclient = new DefaultHttpClient();
                                    String dataString;
                                    try {
                                        HttpResponse response = httpclient.execute(httpRequest);
                                        dataString = EntityUtils.toString(response.getEntity());
                                    } finally {
                                        // Shutting down the connection manager releases the
                                        // connection even when reading the response fails.
                                        httpclient.getConnectionManager().shutdown();
                                    }
                                    JSONObject jresult = new JSONObject(dataString);
                                    if (jresult == null) {
                                        accountType = "";
                                    } else {
                                        try {
                                            accountType = "google";
                                            // A missing "name" or "id" key throws JSONException,
                                            // which clears accountType and leads to the error
                                            // dialog.
                                            snsName = jresult.getString("name");
                                            snsId = jresult.getString("id");
                                            tokenKey = "";
                                            tokenSecret = "";
                                        } catch (JSONException e) {
                                            Logger.logWarning(e);
                                            accountType = "";
                                        }
                                    }
                                } else {
                                    accountType = "";
                                }
                            } catch (UserRecoverableAuthException userRecoverableException) {
                                // When user consent is needed, the recovery intent is started
                                // under the same code 654, so its result re-enters this case. The
                                // thread returns without posting anything, and the getActivity
                                // check skips the launch when the fragment is detached.
                                if (getActivity() != null) {
                                    startActivityForResult(userRecoverableException.getIntent(), 654);

                                }
                                Logger.logWarning(userRecoverableException);
                                return;
                            } catch (IOException ioEx) {
                                Logger.logWarning(ioEx);
                                accountType = "";
                            } catch (GoogleAuthException authEx) {
                                // accountType is not reset here, so whatever value it already had
                                // decides the outcome below. If it is still null, the posted block
                                // shows nothing.
                                Logger.logWarning(authEx);
                            } catch (JSONException jsonEx) {
                                accountType = "";
                            }
                            // This is posted even after a failure, but not after the consent
                            // request. The field check below then chooses between Account/Check
                            // and the error dialog.
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Logger.logError("[google+]mAccountType:" + accountType);
                                    Logger.logError("[google+]mSnsName:" + snsName);
                                    Logger.logError("[google+]mSnsId:" + snsId);
                                    Logger.logError("[google+]mAccessToken:" + maskSecret(accessToken));
                                    Logger.logError("[google+]mTokenKey:" + maskSecret(tokenKey));
                                    Logger.logError("[google+]mTokenSecret:" + maskSecret(tokenSecret));

                                    // A null accountType, one never set by any branch, skips both
                                    // Account/Check and the error dialog.
                                    if (accountType != null) {
                                        // Account/Check needs a successful userinfo lookup, a token,
                                        // an id and a name. Otherwise the error dialog is shown instead.
                                        if ("google".equals(accountType)
                                                && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(snsId)
                                                && !TextUtils.isEmpty(snsName)) {
                                            checkSnsAccount("Account/Check", "google", snsId, accessToken,
                                                    tokenKey, tokenSecret, snsName);
                                        } else {
                                            showSingleButtonDialog(getString(R.string.delete_account_activity_3),
                                                    getString(R.string.entry_error_sns), "OK",
                                                    new MessageDialogFragment(null));
                                        }
                                    }

                                }

                            });
                        }
                    }).start();
                }
                break;

            default:
                // A missing active session throws here, and the exception is only logged.
                try {
                    // facebook login
                    Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, intent);
                } catch (Exception e) {
                    Logger.logWarning(e);
                }
                break;
        }

        Logger.logError("facebook session get active session");
    }

    // ---- Event listeners ----

    @SuppressLint("ValidFragment")
    @OnClick(R.id.entry_top_fragment_3)
    void signInCc() {
        // The dialog opens with the stored address as title and the stored password as message. A
        // retry therefore shows the last accepted values.
        PasswordDialogFragment dialog = new PasswordDialogFragment();
        dialog.setTitle(mailAddress);
        dialog.setMessage(password);
        dialog.setPositiveListener(view -> validateAndSubmit(dialog, view));
        dialog.show(getActivity().getFragmentManager(), "dialog");
    }

    private void validateAndSubmit(PasswordDialogFragment dialog, View view) {
        // Validate mail address and password.
        String mail = dialog.getInputField().getText();
        String password = dialog.getPasswordEdit().getText().toString();

        if (mail.length() == 0 || password.length() == 0) {
            showSingleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.entry_error_empty), "OK",
                    new MessageDialogFragment(null));
        } else if (!isValidPassword(password)) {
            showSingleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.entry_error_password_length),
                    "OK", new MessageDialogFragment(null));
        } else if (!isValidEmail(mail)) {
            showSingleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.entry_error_mail_format),
                    "OK", new MessageDialogFragment(null));
        } else {
            // The values are stored only after all checks pass, because postSuccessExecute later
            // hands them to EntryInfoActivity.
            dialog.closeDialog();
            mailAddress = mail;
            this.password = password;
            AppPrefs.trackEventWithLabel("entry", "entry_sns", "mail");

            checkMailAccount("Account/Checkmail", mail);
        }
    }

    @OnClick(R.id.entry_top_fragment)
    void signInFb() {
        AppPrefs.trackEventWithLabel("entry", "entry_sns", "facebook");

        // The Facebook result comes back through the default branch of onActivityResult.
        loginWithFacebook(1);
    }

    @OnClick(R.id.entry_top_fragment_2)
    void signInTw() {
        AppPrefs.trackEventWithLabel("entry", "entry_sns", "twitter");

        Intent intent = new Intent(getActivity(), TwitterSetActivity.class);
        // 123 is the request code the Twitter branch of onActivityResult handles.
        startActivityForResult(intent, 123);
    }

    @OnClick(R.id.google_button)
    void signInGg() {
        AppPrefs.trackEventWithLabel("entry", "entry_sns", "google");
        loginWithGoogle();
    }

    @OnClick(R.id.login_button)
    void login() {
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(loginIntent, REQUEST_LOGIN);
        // The host activity is finished right after LoginActivity starts, so the user does not
        // return to this entry screen.
        getActivity().finish();
    }


    // ---- Utilities ----

    private static String maskSecret(String value) {
        // A null or empty value is returned as is, so logs still show whether a value was present.
        // Any other value becomes "****" whatever its length.
        return TextUtils.isEmpty(value) ? value : "****";
    }

    private boolean isValidEmail(String mailAddress) {
        Pattern p = Pattern.compile("^[a-zA-Z0-9\\._\\-\\+]+@[a-zA-Z0-9_\\-]+\\.[a-zA-Z\\.]+[a-zA-Z]$");
        Matcher m = p.matcher(mailAddress);
        return m.matches();
    }

    private boolean isValidPassword(String password) {
        int limitCount = password.length();
        // The bounds are inclusive and count UTF-16 units, so 5 characters fail, while 6 and 15
        // pass.
        return 6 <= limitCount && limitCount <= 15;
    }

    private void checkMailAccount(String action, String mailAddress) {
        // This fragment is passed as the callback, so the outcome arrives in postSuccessExecute or
        // postFailedExcute with the same action string. The task is started by excute().
        AccountCheckTask act = new AccountCheckTask(getActivity(), this, true, action, "cocoppa", mailAddress, "");
        act.excute();
    }


    @Override
    public void postSuccessExecute(final String jsonStr, final String action) {
        // After a successful mail check, EntryInfoActivity is started from the host activity
        // rather than the fragment, so its 525 result reaches EntryActivity. The
        // key_regist_from_ccpl flag is copied from the host's intent and defaults to false. Any
        // other action is handled by SnsEntryFragment.
        if (action.contains("Account/Checkmail")) {
            if (isAdded()) {
                Logger.logError("result:\n" + jsonStr);
                Intent infoIntent =
                        EntryInfoActivity.createIntent(getActivity(), "cocoppa", mailAddress, password);

                infoIntent.putExtra("key_regist_from_ccpl",
                        getActivity().getIntent().getBooleanExtra("key_regist_from_ccpl", false));
                getActivity().startActivityForResult(infoIntent, 525);
            }

        } else {
            super.postSuccessExecute(jsonStr, action);
        }
    }

    @Override
    public void postFailedExcute(final String jsonStr, final String action, final int way) {
        // When the fragment is not added, the failure is dropped entirely, and not even the
        // superclass sees it.
        if (isAdded()) {
            // The account already exists
            if (way == ApiTask.ERROR_MAIL_REGISTRATION) {
                showDoubleButtonDialog(getString(R.string.delete_account_activity_3),
                        getString(R.string.entry_error_registered) + " " + getString(R.string.entry_error_registered_login),
                        getString(R.string.common_log_in), getString(R.string.common_cancel_right),
                        new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {

                            @Override
                            public void onClickRightButton() {
                                // The login button opens LoginActivity with the address prefilled,
                                // then finishes the entry activity with RESULT_OK. The cancel
                                // button only closes the dialog.
                                Intent loginIntent =
                                        new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                                loginIntent.putExtra("args_mailaddress", mailAddress);
                                startActivity(loginIntent);
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();

                            }

                            @Override
                            public void onClickLeftButton() {

                            }
                        }));
            } else {
                super.postFailedExcute(jsonStr, action, way);
            }
        }
    }

}
