/*
 * Screen for changing the account's mail address and for re-sending a mail. The save button
 * validates the new address and sends it through a User/Edit task; on success the address is
 * stored in UserPrefs and a notice closes the screen. The send-mail button starts an
 * Account/Sendmail task and stays disabled until that request succeeds or fails. The launching
 * intent decides whether the confirm layout is shown and supplies the address text.
 */
package jp.obtenor.app.cocoppa.extra.setting;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.request.AccountEditTask;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class ModifyMailActivity extends BaseActivity implements View.OnClickListener,
        ApiTask.ApiCallback {

    private ClearableEditText mailField;
    private LinearLayout confirmLayout;
    private TextView mailAddressText;
    private Button saveButton;
    private Button sendMailButton;
    /**
     * Set when a valid address is submitted. postSuccessExecute saves this value, not the field's
     * current text.
     */
    private String savedMail = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleDialogApis.add("User/Edit");
        singleDialogApis.add("Account/Sendmail");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_modify_mail);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_setting_edit_mail));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mailField = (ClearableEditText) findViewById(R.id.edit_text);
        mailField.setText(savedMail);
        mailAddressText = (TextView) findViewById(R.id.mail_address);
        confirmLayout = (LinearLayout) findViewById(R.id.layout_confirm);
        saveButton = (Button) findViewById(R.id.button_update);
        saveButton.setOnClickListener(this);
        sendMailButton = (Button) findViewById(R.id.button_send_mail);
        sendMailButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to true, so the confirm layout is hidden unless the caller
            // passes false.
            boolean isConfirm = intent.getBooleanExtra("key_confirm_flg", true);
            if (isConfirm) {
                confirmLayout.setVisibility(View.GONE);
            } else {
                confirmLayout.setVisibility(View.VISIBLE);
            }
            // A missing key_mailaddress gives null, which the TextView shows as empty text.
            mailAddressText.setText(intent.getStringExtra("key_mailaddress"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            final String email = mailField.getText();
            // Empty input gets its own prompt for a new address, while non-empty invalid input
            // gets the format error.
            if (email.length() == 0) {
                showSingleButtonDialog(getString(R.string.common_dialog_notice), getString(R
                        .string.dialog_setting_account_new_mailaddress), "OK", new MessageDialogFragment(null));
                return;
            } else if (!isValidEmail(email)) {
                showSingleButtonDialog(getString(R.string.common_dialog_notice), getString(R
                        .string.dialog_entry_account_mailaddress_illegalcharacter), "OK", new MessageDialogFragment
                        (null));
                return;
            }

            savedMail = email;
            // Only the mail argument carries data. The other arguments are empty strings, zeros or
            // -1, passed alongside it to the User/Edit request.
            new AccountEditTask(this, this, true, "User/Edit", "", "", "", -1,
                    "", "", 0, 0, -1, savedMail, "", "").excute();
        } else if (v == sendMailButton) {
            new AccountMailTask(this, this, true, "Account/Sendmail").excute();
            // The button is disabled right after the send starts, so repeated taps can't start
            // more requests. postSuccessExecute and postFailedExcute turn it back on.
            sendMailButton.setEnabled(false);
        }
    }

    private boolean isValidEmail(final String email) {
        return Pattern.compile("^[a-zA-Z0-9\\._\\-\\+]+@[a-zA-Z0-9_\\-]+\\.[a-zA-Z\\.]+[a-zA-Z]$")
                .matcher(email).matches();
    }

    @Override
    public void postSuccessExecute(String data, String apiName) {
        Logger.logError("[" + apiName + "]result:\n" + data);
        // Names are matched with contains. On User/Edit success the new address is saved before
        // the closing dialog is shown.
        if (apiName.contains("User/Edit")) {
            UserPrefs.setMailAddress(savedMail);
            showSingleButtonDialog(getString(R.string.common_dialog_notice),
                    getString(R.string.setting_account_complete_mail),
                    "OK", new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
                        @Override
                        public void onClickButton() {
                            finish();
                        }
                    }));
        } else if (apiName.contains("Account/Sendmail")) {
            // The button is re-enabled before the dialog appears, and OK here also finishes the
            // screen.
            sendMailButton.setEnabled(true);
            showSingleButtonDialog(getString(R.string.common_dialog_notice),
                    getString(R.string.setting_account_send_mail_complete_message),
                    "OK", new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
                        @Override
                        public void onClickButton() {
                            finish();
                        }
                    }));
        }
    }

    @Override
    public void postFailedExcute(String json, String apiName, int statusCode) {
        // The base class handles the failure first. The button is then re-enabled only when the
        // name equals "Account/Sendmail" exactly.
        super.postFailedExcute(json, apiName, statusCode);
        if (apiName.equals("Account/Sendmail")) {
            sendMailButton.setEnabled(true);
        }
    }
}
