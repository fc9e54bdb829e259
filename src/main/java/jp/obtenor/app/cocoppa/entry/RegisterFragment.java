/*
 * Collects an email address and a password typed twice, validates them locally in a fixed order
 * and, once they pass, asks the Account/Check API whether the address can be used. On success it
 * starts EntryInfoActivity for a result with the typed credentials; on the already-registered
 * error it offers to jump to LoginActivity with the address prefilled, and other errors go to the
 * base fragment. The last accepted email and password are kept in fields and written back into the
 * inputs on every resume.
 */
package jp.obtenor.app.cocoppa.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.entry.account.AccountCheckTask;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

/**
 * 新規Entryフラグメント
 */
public class RegisterFragment extends BaseNavigationFragment implements View.OnClickListener, ApiTask.ApiCallback {

	// 主要ボタン
	private Button submitButton;

	// 入力フィールド
	private ClearableEditText emailField;
	private ClearableEditText passwordField;
	private ClearableEditText confirmField;

	private View rootView;

	/**
	 * Set only after a submission passes every check, so a rejected attempt never overwrites what
	 * onResume restores; they start empty, so the first resume leaves the inputs blank.
	 */
	private String savedEmail = "";
	private String savedPassword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 確認ダイアログを単一にしているAPIの登録
		singleDialogApis.add("Account/Check");
		// ActionBarメニューは親Acticityのものを使う
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ActionBarのタイトルを設定
		setUpActionBar(getString(R.string.entry_register), true);

		rootView = inflater.inflate(R.layout.registration, container, false);

		emailField = (ClearableEditText) rootView.findViewById(R.id.email_1);
		passwordField = (ClearableEditText) rootView.findViewById(R.id.password_1);
		confirmField = (ClearableEditText) rootView.findViewById(R.id.password_2);

		// ボタンリスナの設定
		submitButton = (Button) rootView.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		emailField.setText(savedEmail);
		passwordField.setText(savedPassword);
		// The confirm field is filled with savedPassword as well, since a value is only saved once
		// both password fields matched.
		confirmField.setText(savedPassword);
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			String email = emailField.getText();
			String password = passwordField.getText();
			String passwordConfirm = confirmField.getText();

			// Checks run in order and only the first failing one shows a dialog: empty field,
			// mismatch, length, then email format; an empty email with mismatched passwords
			// reports only the empty form.
			if (email.length() == 0 || password.length() == 0 || passwordConfirm.length() == 0) {
				//--------------
				// フィールドが空欄であるときのアラートの表示
				//--------------
				showSingleButtonDialog(
						getString(R.string.message_info),
						getString(R.string.message_empty_form),
						"OK",
						new MessageDialogFragment(null)
						);

			} else if (!password.equals(passwordConfirm)) {
				//--------------
				// パスワードが一致しないときのアラート
				//--------------
				showSingleButtonDialog(
						getString(R.string.message_info),
						getString(R.string.message_match_passwords),
						"OK",
						new MessageDialogFragment(null)
						);

			} else if (!isValidPassword(password, passwordConfirm)) {
				//--------------
				// パスワードが有効値でないときのアラート
				//--------------
				showSingleButtonDialog(
						getString(R.string.message_info),
						getString(R.string.sign_up_password_limit_message),
						"OK",
						new MessageDialogFragment(null)
						);

			} else if (!isValidEmail(email)) {
				//--------------
				// メールアドレスが有効値でないときのアラート
				//--------------
				showSingleButtonDialog(
						getString(R.string.message_info),
						getString(R.string.sign_up_mail_address_limit),
						"OK",
						new MessageDialogFragment(null)
						);

			} else {
				savedEmail = email;
				savedPassword = password;
				// アカウントチェックAPIを実行する
				checkAccount("Account/Check", email);
			}
		}

	}

	/**
	 * メールアドレスの正当性をチェックし、不当であればfalseを返す
	 */
	private boolean isValidEmail(String email) {
		// The whole string must match: letters, digits or . _ - + before the @, one domain label
		// of letters, digits, _ or -, a dot, then letters and dots ending in a letter. The part
		// after that dot needs at least two characters, so a one-letter ending fails while two
		// letters pass, and a digit after the dot fails.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9\\._\\-\\+]+@[a-zA-Z0-9_\\-]+\\.[a-zA-Z\\.]+[a-zA-Z]$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * パスワードの正当性をチェックし、不当であればfalseを返す
	 */
	private boolean isValidPassword(String password, String passwordConfirm) {
		int passwordLength = password.length();
		int passwordConfirmLength = passwordConfirm.length();

		// Both lengths must lie in 6 to 15 inclusive; the caller has already made sure the strings
		// are equal, so both pairs give the same answer: 5 characters fail, 15 pass, 16 fail.
		return 6 <= passwordLength
				&& passwordLength <= 15
				&& 6 <= passwordConfirmLength
				&& passwordConfirmLength <= 15;
	}

	/**
	 * アカウント確認APIへのタスクを実行する
	 */
	private void checkAccount(String path, String email) {
		AccountCheckTask task = new AccountCheckTask(
				getActivity(), this, true, path, "cocoppa", email, ""
				);
		task.excute();
	}

	@Override
	public void postSuccessExecute(String response, String path) {
		// 成功
		if (path.contains("Account/Check") && isAdded()) {
			// The isAdded guard keeps getActivity and the fields usable if the fragment was
			// detached while the request ran.
			Logger.logError("result:\n" + response);
			// Credentials are read again from the fields rather than from savedEmail and
			// savedPassword, so edits made while the check ran are what get sent on.
			Intent intent = EntryInfoActivity.createIntent(
					getActivity(),
					"cocoppa",
					emailField.getText(),
					confirmField.getText());
			// Forwards the host activity's key_regist_from_ccpl flag, defaulting to false when
			// absent.
			intent.putExtra(
					"key_regist_from_ccpl",
					getActivity().getIntent().getBooleanExtra(
							"key_regist_from_ccpl", false
							)
					);
			// Started on the activity rather than the fragment, so the result for request code 525
			// arrives at the activity's onActivityResult.
			getActivity().startActivityForResult(intent, 525);
		}
	}

	@Override
	public void postFailedExcute(String response, String path, int errorCode) {
		// 失敗
		if (isAdded()) {
			// Only ERROR_MAIL_REGISTRATION gets its own dialog; every other code goes to the base
			// class, and nothing is shown once the fragment is no longer added.
			switch (errorCode) {
			case ApiTask.ERROR_MAIL_REGISTRATION:
				// 登録済みエラーの場合はログイン画面に誘導する
				showDoubleButtonDialog(
						getString(R.string.message_info),
						getString(R.string.message_sns_entryied) + " "
								+ getString(R.string.message_to_login_directly),
								getString(R.string.common_yes),
								getString(R.string.common_no),
								new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
									@Override
									public void onClickLeftButton() {
										// 何もしない
									}

									@Override
									public void onClickRightButton() {
										// ログイン画面に遷移する.
										Intent intent = new Intent(
												getActivity().getApplicationContext(),
												LoginActivity.class);
										// The login screen receives the typed address under
										// args_mailaddress, and this activity then returns
										// RESULT_OK and closes so the user lands on the login
										// screen.
										intent.putExtra(
												"args_mailaddress", emailField.getText().toString());

										startActivity(intent);
										getActivity().setResult(Activity.RESULT_OK);
										getActivity().finish();
									}
								})
								);
				break;
			default:
				super.postFailedExcute(response, path, errorCode);
			}
		}
	}
}
