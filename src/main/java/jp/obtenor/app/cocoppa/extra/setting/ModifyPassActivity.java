/*
 * Lets the user change their password. onClick checks the three inputs in a fixed order: all
 * filled, all 6 to 15 characters, new different from current, new equal to confirmation. It shows
 * one dialog for the first check that fails. Only when every check passes does it send User/Edit
 * through AccountEditTask with the new and current passwords. On success, postSuccessExecute shows
 * a dialog whose button closes the activity.
 */
package jp.obtenor.app.cocoppa.extra.setting;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.request.AccountEditTask;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class ModifyPassActivity extends BaseActivity implements
        View.OnClickListener, ApiCallback {
    private ClearableEditText currentPasswordInput, newPasswordInput,
            confirmPasswordInput;
    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike the nickname screen, this activity adds nothing to singleDialogApis.
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_modify_pass);

        // アクションバーにタイトルとつまみ表示
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.more_menu_change_pass));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        currentPasswordInput = (ClearableEditText) findViewById(R.id.current_password_input);
        newPasswordInput = (ClearableEditText) findViewById(R.id.new_password_input);
        confirmPasswordInput = (ClearableEditText) findViewById(R.id.confirm_password_input);
        submitButton = (Button) findViewById(R.id.save_btn);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            String currentPass = currentPasswordInput.getText();
            String newPass = newPasswordInput.getText();
            String confirmationPass = confirmPasswordInput.getText();

            // The emptiness check comes first, so an empty field shows the insufficient message
            // rather than the too-short message.
            if (currentPass.length() == 0 || newPass.length() == 0
                    || confirmationPass.length() == 0) {
                showSingleButtonDialog(getString(R.string.app_name),
                        getString(R.string.modify_password_insufficient),
                        "OK", new MessageDialogFragment(null));
            } else if (!isPasswordLengthValid(newPass, confirmationPass,
                    currentPass)) {
                // The current password's length is checked too. For example, a new password and
                // confirmation of 7 characters with a 3-character current password shows the
                // too-short message, and nothing is sent.
                showSingleButtonDialog(getString(R.string.app_name),
                        getString(R.string.modify_password_message_short),
                        "OK", new MessageDialogFragment(null));
            } else if (newPass.equals(currentPass)) {
                // This check runs before the mismatch check. A new password "abcdef" equal to the
                // current one, with confirmation "abcdeg", shows the same-password message, not
                // the mismatch one.
                showSingleButtonDialog(getString(R.string.app_name),
                        getString(R.string.modify_password_same), "OK",
                        new MessageDialogFragment(null));
            } else if (!newPass.equals(confirmationPass)) {
                showSingleButtonDialog(getString(R.string.app_name),
                        getString(R.string.modify_password_mismatch),
                        "OK", new MessageDialogFragment(null));
            } else {
                // The last two arguments are the new password and then the current password; both
                // are Strings, so swapping them would still compile. The other values fill the
                // remaining positions of this AccountEditTask constructor.
                new AccountEditTask(this, this, true, "User/Edit", "", "", "",
                        -1, "", "", 0, 0, -1, "", newPass, currentPass)
                        .excute();
            }
        }
    }

    @Override
    public void postSuccessExecute(String json, String apiName) {
        Logger.logError("[" + apiName + "]result:\n" + json);
        // As on the nickname screen, finish runs only after the success dialog's button is
        // pressed.
        if (apiName.contains("User/Edit")) {
            showSingleButtonDialog(getString(R.string.app_name),
                    getString(R.string.modify_password_success), "OK",
                    new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {

                        @Override
                        public void onClickButton() {
                            finish();
                        }
                    }));
        }
    }

    // every password must be 6 to 15 characters long
    private boolean isPasswordLengthValid(String newPass,
                                          String confirmationPass, String currentPass) {
        int newPassLength = newPass.length();
        int confirmationPassLength = confirmationPass.length();
        int currentPassLength = currentPass.length();

        // Both bounds are inclusive, so lengths 6 and 15 pass while 5 and 16 fail. Length is
        // String.length, which counts UTF-16 code units.
        return 6 <= newPassLength && newPassLength <= 15
                && 6 <= confirmationPassLength && confirmationPassLength <= 15
                && 6 <= currentPassLength && currentPassLength <= 15;
    }
}
