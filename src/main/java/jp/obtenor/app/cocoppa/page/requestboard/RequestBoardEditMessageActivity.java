/*
 * Lets the user edit their request-board header message and send it to the server. onCreate fills
 * the editor from the MESSAGE extra and shows the user's image and name, while the TextWatcher
 * keeps the text to five lines and enables the send button only for non-blank text. A tap sends
 * the text through an ApiTask, and on success the activity returns RESULT_OK with the new text
 * under the same MESSAGE key.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.concurrent.Callable;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class RequestBoardEditMessageActivity extends BaseActivity implements TextWatcher {
  private String message;

  @InjectView(R.id.image) CCUserImageView mImageView;
  @InjectView(R.id.text) TextView mTextView;
  @InjectView(R.id.edittext) EditText mEditText;
  @InjectView(R.id.btn) Button mBtn;

  public static Intent createIntent(Context context, String message) {
    final Intent intent = new Intent(context, RequestBoardEditMessageActivity.class);
    intent.putExtra(ExtraKey.MESSAGE.toString(), message);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.request_edit_message_activity);
    ButterKnife.inject(this);
    // Set first so that leaving before a successful send reports RESULT_CANCELED.
    setResult(RESULT_CANCELED);
    setTitle(R.string.request_board_edit_header_title);
    getActionBar().setHomeButtonEnabled(true);
    getActionBar().setDisplayHomeAsUpEnabled(true);

    message = getIntent().getStringExtra(ExtraKey.MESSAGE.toString());

    mEditText.setMinLines(5);
    mEditText.setMaxLines(5);
    mEditText.addTextChangedListener(this);
    // Set after the watcher is added, so afterTextChanged runs at once and sets the button state
    // for the starting text; a missing extra leaves the field empty and the button disabled.
    mEditText.setText(message);

    mImageView.setBuilder(new CCUserImageView.Builder(UserPrefs.getUserImage()));
    // Removes the touch handling on the avatar image for this screen.
    mImageView.mImage.setOnTouchListener(null);
    mTextView.setText(UserPrefs.getUserName());

  }

  @OnClick(R.id.btn)
  void onClick() {
    final String message = mEditText.getText().toString();
    // Text that StringUtil.isBlank rejects is dropped silently, with no request made.
    if (!StringUtil.isBlank(message)) sendMessage(message);
  }

  private void sendMessage(final String message) {
    new ApiTask(this, new Callable() {
          @Override
          public Object call() throws Exception {
            return editHeader();
          }

          public String editHeader() throws Exception {
            return ApiClient2.editRequestHeader(message);
          }
        }, new ApiTask.ApiCallback() {
          @Override
          public void postSuccessExecute(String apiName, String data) {
            Intent intent = new Intent();
            intent.putExtra(ExtraKey.MESSAGE.toString(), message);
            setResult(RESULT_OK, intent);
            finish();
          }

          @Override
          public void postFailedExcute(String apiName, String message, int errorCode) {
          }

        }
        , "", true).excute();

  }


  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

  }

  @Override
  public void afterTextChanged(Editable editable) {
    StringUtil.limitLines(mEditText, editable.toString(), 5);
    // The button enables only for text with at least one non-blank character, matching the check
    // onClick makes before sending.
    mBtn.setEnabled(editable.length() > 0 && !StringUtil.isBlank(editable.toString()));
  }

  public enum ExtraKey {
    MESSAGE
  }
}
