/*
 * Screen for creating an account from an email and a password. Tapping submit checks the three
 * fields locally, then runs an Account/Check task for the email. When that succeeds,
 * postSuccessExecute starts Account/Create with the saved email and password; on its success both
 * are stored in UserPrefs and a notice is shown whose OK closes the screen. savedEmail and
 * savedPassword carry the values between the two requests, so the check has to succeed before
 * create runs.
 */
package jp.obtenor.app.cocoppa.extra.setting;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.regex.Pattern;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.entry.account.AccountCheckTask;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class EntryCcActivity extends BaseActivity implements View.OnClickListener,
        ApiTask.ApiCallback {

    private ClearableEditText emailField;
    private ClearableEditText passwordField;
    private ClearableEditText passwordConfirmField;
    private Button submitButton;
    /**
     * Both start empty and are set only after validation passes. onCreate copies them into the
     * fields, where they are still empty on a new instance.
     */
    private String savedEmail = "";
    private String savedPassword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noDialogApis.add("Account/Check");
        singleDialogApis.add("Account/Create");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_entry_cocoppa);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_setting_account_entry_cocoppa));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        emailField = (ClearableEditText) findViewById(R.id.edit_text);
        emailField.setText(savedEmail);
        passwordField = (ClearableEditText) findViewById(R.id.edit_text_2);
        passwordField.setText(savedPassword);
        passwordConfirmField = (ClearableEditText) findViewById(R.id.edit_text_3);
        // The confirm field is prefilled with the same value as the password field.
        passwordConfirmField.setText(savedPassword);
        submitButton = (Button) findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            final String email = emailField.getText();
            String password = passwordField.getText();
            String passwordConfirm = passwordConfirmField.getText();
            // Any empty field stops here with one generic error dialog, before the finer checks
            // run.
            if (email.length() == 0 || password.length() == 0 || passwordConfirm.length() == 0) {
                showSingleButtonDialog(getString(R.string.common_dialog_notice), getString(R
                        .string.dialog_entry_apply_error), "OK", new MessageDialogFragment(null));
                return;
            }
            // The checks run in order: mismatch, then length, then email format. Only the first
            // failing check shows its dialog.
            if (!password.equals(passwordConfirm)) {
                showSingleButtonDialog(getString(R.string.common_dialog_notice), getString(R
                        .string.dialog_entry_account_discord_password), "OK", new
                        MessageDialogFragment(null));
                return;
            } else if (!isValidPasswordLength(password, passwordConfirm)) {
                showSingleButtonDialog(getString(R.string.common_dialog_notice), getString(R
                        .string.dialog_entry_account_password_illegalcharacter), "OK", new
                        MessageDialogFragment(null));
                return;
            } else if (!isValidEmail(email)) {
                showSingleButtonDialog(getString(R.string.common_dialog_notice), getString(R
                        .string.dialog_entry_account_mailaddress_illegalcharacter), "OK", new
                        MessageDialogFragment(null));
                return;
            }

            // Stored only after every check passes, because postSuccessExecute reads these for the
            // create request and for UserPrefs.
            savedEmail = email;
            savedPassword = password;
            requestApi("Account/Check", email);
        }
    }

    private boolean isValidEmail(final String mailaddress) {
        return Pattern.compile("^[a-zA-Z0-9\\._\\-\\+]+@[a-zA-Z0-9_\\-]+\\.[a-zA-Z\\.]+[a-zA-Z]$")
                .matcher(mailaddress).matches();
    }

    /**
     * Both lengths must lie between 6 and 15 inclusive, so 6 or 15 characters pass and 5 or 16
     * fail. The caller has already checked that the two strings are equal, so the second test
     * repeats the first there.
     */
    private boolean isValidPasswordLength(final String password, final String passwordConfirm) {
        int minLimit = 6;
        int maxLimit = 15;
        int passwordLen = password.length();
        int passwordConfirmLen = passwordConfirm.length();
        if (minLimit <= passwordLen && passwordLen <= maxLimit && minLimit <= passwordConfirmLen &&
                passwordConfirmLen <= maxLimit) {
            return true;
        }
        return false;
    }

    private void requestApi(String apiName, String email) {
        // Passes "cocoppa" and an empty string alongside the email. This activity is the callback,
        // so the next step happens in postSuccessExecute.
        new AccountCheckTask(this, this, true, apiName, "cocoppa", email, "").excute();
    }

    @Override
    public void postSuccessExecute(String data, String apiName) {
        // Every successful response is logged at error level with its API name.
        Logger.logError("[" + apiName + "]result:\n" + data);
        // Names are matched with contains. A check success starts the create request with the
        // values saved at submit time.
        if (apiName.contains("Account/Check")) {
            new AccountCreateTask(this, this, true, "Account/Create", "cocoppa",
                    savedEmail, savedPassword, "", "", "", "").excute();
        } else if (apiName.contains("Account/Create")) {
            // Credentials reach UserPrefs only after Account/Create succeeds, and the dialog's OK
            // button finishes the activity.
            UserPrefs.setMailAddress(savedEmail);
            UserPrefs.setPassword(savedPassword);
            showSingleButtonDialog(getString(R.string.common_dialog_notice),
                    getString(R.string.setting_account_complete_mail),
                    "OK", new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
                        @Override
                        public void onClickButton() {
                            finish();
                        }
                    }));
        }
    }

}
