/*
 * Shows which linked social login the account uses and, once the user confirms, signs out of every
 * service that has a stored token, clears the local user session, then reports completion and
 * finishes with RESULT_OK. onCreate wires the single clickable view and fills the status text.
 * onClick asks for confirmation through Alert and, on a true result, calls clearSnsSessions before
 * UserPrefs.clearSession. Each service is signed out on its own background thread, and nothing
 * waits for those threads before the session is cleared or the dialog is shown.
 */
package jp.obtenor.app.cocoppa.entry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.shared.APIListener;
import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.tencent.weibo.sdk.android.api.util.Util;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.SnsLoginPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.extra.alert.Alert;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.util.Logger;

public class DeleteAccountActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    /**
     * Static, so one instance is shared across every DeleteAccountActivity. It is only assigned on
     * the Amazon sign-out thread, and if the constructor throws, it keeps whatever an earlier call
     * left.
     */
    private static AmazonAuthorizationManager amazonAuthManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_account_activity);
        // The view with id delete_account_activity acts as the delete button, and onClick reacts
        // only to that id.
        findViewById(R.id.delete_account_activity).setOnClickListener(this);
        TextView status = (TextView) findViewById(R.id.status);
        showLinkedAccounts(status);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.delete_account_activity) {
            // The confirmation outcome arrives asynchronously in onResult, and only true
            // continues. The Boolean is unboxed, so the listener must receive a non-null value.
            new Alert(this, "User/Delete", 0L, true, new Alert.ResultListener() {

                @Override
                public void onResult(final Boolean result) {
                    if (result) {
                        // SNS sign-out runs first because each branch decides whether to act by
                        // reading its token from SnsLoginPrefs.
                        clearSnsSessions();
                        UserPrefs.clearSession();
                        showSingleButtonDialog(getString(R.string.delete_account_activity_3),
                                getString(R.string.delete_account_activity_4), "OK", new MessageDialogFragment(
                                        new MessageDialogFragment.ButtonListener() {

                                            @Override
                                            public void onClickButton() {
                                                // The result is set before finish so that the
                                                // caller's onActivityResult sees RESULT_OK.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }));
                    }
                }
            });
        }
    }

    /**
     * Each check overwrites the prefix, so the last linked service in the order Amazon, Tencent,
     * Twitter, Facebook, Google wins. For example, with both Facebook and Google tokens stored,
     * the Google prefix is shown. With no token at all, the status keeps its layout text.
     */
    private void showLinkedAccounts(final TextView status) {
    	int prefix = 0;
    	int target = 0;
        if (!TextUtils.isEmpty(SnsLoginPrefs.getAmazonToken())) {
            prefix = R.string.delete_account_activity_prefix;
            target = 1;
        }
    	if (!TextUtils.isEmpty(SnsLoginPrefs.getTencentToken())) {
    		prefix = R.string.delete_account_activity_prefix_4;
    		target = 1;
    	}
        if (!TextUtils.isEmpty(SnsLoginPrefs.getTwitterToken())) {
            prefix = R.string.delete_account_activity_prefix_5;
            target = 1;
        }
        if (!TextUtils.isEmpty(SnsLoginPrefs.getFacebookToken())) {
            prefix = R.string.delete_account_activity_prefix_2;
            target = 1;
        }
        if (!TextUtils.isEmpty(SnsLoginPrefs.getGoogleToken())) {
            prefix = R.string.delete_account_activity_prefix_3;
            target = 1;
        }

        if (prefix != 0) {
        	// target is set to 1 whenever prefix is, so this branch always picks
        	// delete_account_activity_2.
        	int str = (target != 0) ? R.string.delete_account_activity_2 : R.string.delete_account_activity;
        	// The service name string is passed as the format argument of the chosen message.
        	status.setText(getString(str, getString(prefix)));
        }
    }

    private void clearSnsSessions() {
        if (!TextUtils.isEmpty(SnsLoginPrefs.getFacebookToken())) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The session is only closed when one exists and is still open, and closing it
                    // also wipes the cached Facebook token.
                    Session session = Session.getActiveSession();
                    if (session != null && !session.isClosed()) {
                        session.closeAndClearTokenInformation();
                        Logger.logError("-------session.closeAndClearTokenInformation();");
                    }
                }
            }).start();
        }

        if (!TextUtils.isEmpty(SnsLoginPrefs.getGoogleToken())) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The token is cleared off the main thread, and any failure is only
                        // logged.
                        GoogleAuthUtil.clearToken(DeleteAccountActivity.this, SnsLoginPrefs.getGoogleToken());
                    } catch (Exception e) {
                        Logger.logWarning(e);
                    }

                }
            }).start();
        }

    	if (!TextUtils.isEmpty(SnsLoginPrefs.getTencentToken())) {
    		new Thread(new Runnable() {

    			@Override
    			public void run() {
    				/**
    				 * 腾讯微博
    				 */
    				Util.clearSharePersistent(DeleteAccountActivity.this);
    			}

    		}).start();
    	}

        if (!TextUtils.isEmpty(SnsLoginPrefs.getAmazonToken())) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The manager is built with an empty Bundle. An IllegalArgumentException
                        // is logged and leaves the field as it was.
                        amazonAuthManager = new AmazonAuthorizationManager(DeleteAccountActivity.this, Bundle.EMPTY);
                    } catch (IllegalArgumentException e) {
                        Logger.logWarning(e);
                    }
                    if (amazonAuthManager != null) {
                        // Both callbacks are empty, so the outcome of the Amazon sign-out is
                        // ignored.
                        amazonAuthManager.clearAuthorizationState(new APIListener() {

                            @Override
                            public void onSuccess(Bundle bundle) {
                            }

                            @Override
                            public void onError(AuthError error) {
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
