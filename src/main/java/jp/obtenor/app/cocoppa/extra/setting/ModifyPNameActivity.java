/*
 * Lets the user change their nickname. onClick rejects an empty input with a dialog and otherwise
 * sends a User/Edit request through AccountEditTask, with this activity as the callback. When the
 * request succeeds, postSuccessExecute shows a dialog whose button closes the activity.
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

public class ModifyPNameActivity extends BaseActivity implements
        View.OnClickListener, ApiCallback {
    private ClearableEditText nameInput;
    private Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // User/Edit is added to singleDialogApis before super.onCreate runs, so the entry is
        // already present while the base activity sets itself up.
        singleDialogApis.add("User/Edit");

        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen first opens, even though the input field
        // is present.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_modify_name);


        // アクションバーにタイトルとつまみ表示
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.modify_nickname_title));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        nameInput = (ClearableEditText) findViewById(R.id.name_input);
        saveButton = (Button) findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            String nickName = nameInput.getText();
            // Only the empty string is rejected. A name of three spaces has length 3 and is sent
            // to the server as is.
            if (nickName.length() == 0) {
                showSingleButtonDialog(getString(R.string.app_name),
                        getString(R.string.modify_nickname_failed), "OK",
                        new MessageDialogFragment(null));
            } else {
                // This AccountEditTask constructor takes the nickname as its only edit value, with
                // the dialog flag on.
                new AccountEditTask(this, this, true, "User/Edit", nickName)
                        .excute();
            }
        }
    }

    @Override
    public void postSuccessExecute(String json, String apiName) {
        Logger.logError("[" + apiName + "]result:\n" + json);
        // Only responses whose API name contains User/Edit get the success dialog; finish runs
        // only after its button is pressed, not when the response arrives.
        if (apiName.contains("User/Edit")) {
            showSingleButtonDialog(getString(R.string.app_name),
                    getString(R.string.setting_modifiy_name_success), "OK",
                    new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {

                        @Override
                        public void onClickButton() {
                            finish();
                        }
                    }));
        }
    }
}
