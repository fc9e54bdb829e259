/*
 * Lets a signed-in user log out: the logout button opens a yes/no dialog, its right button sets
 * loggingOut and sends the User/Logout request, and the ApiCallback methods then clear the
 * session, return RESULT_OK and show a closing message, or hand the failure to the base class.
 * While the request runs, loggingOut makes onKeyDown swallow the back key so the screen cannot
 * close mid-request.
 */
package jp.obtenor.app.cocoppa.entry;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.entry.task.LogoutRequestTask;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * ログアウト画面用アクティビティクラス
 */
public class LogoutActivity extends BaseActivity implements View.OnClickListener, ApiTask.ApiCallback {

	// 主要ボタン
	private Button logoutButton;

	/** ログアウト実行中フラグ(画面終了させないように) */
	private boolean loggingOut = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logout);

		// 確認ダイアログを単一にしているAPIの登録
		singleDialogApis.add("User/Logout");

		// ボタンリスナの設定
		logoutButton = (Button) findViewById(R.id.logout_button);
		logoutButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the logout button is given this listener in onCreate, so clicks from other views
		// fall through without effect.
		if (v == logoutButton) {
			// 主要ボタンをクリック. ログアウトするかの確認ダイアログを出す
			showDoubleButtonDialog(
					getString(R.string.message_info),
					getString(R.string.message_logout_ask),
					getString(R.string.common_yes),
					getString(R.string.common_no),
					new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
						@Override
						public void onClickLeftButton() {
							// 何もしない
						}

						@Override
						public void onClickRightButton() {
							// 「YES」が押されたときの処理. ログアウトAPIにリクエストする
							loggingOut = true;
							// The flag is raised before the task starts so a back press during the
							// request is already blocked; the path string must match the one
							// registered in onCreate and checked in postSuccessExecute.
							new LogoutRequestTask(
									LogoutActivity.this,
									LogoutActivity.this,
									true,
									"User/Logout").excute();
						}
					}
					)
					);
		}
	}

	@Override
	public void postSuccessExecute(String response, String path) {
		// Responses for other paths skip the session clearing and dialog but still lower the flag
		// below.
		if (path.contains("User/Logout")) {
			// ログアウトAPIへのリクエストが成功した

			// ユーザ情報をクリア
			UserPrefs.clearSession();

			// 親Activityに結果を返す
			setResult(RESULT_OK);

			// ログアウト完了のメッセージ
			showSingleButtonDialog(
					getString(R.string.message_info),
					getString(R.string.message_logout_success),
					"OK",
					new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
						@Override
						public void onClickButton() {
							// OKが押されたら終了
							finish();
						}
					}
					)
					);

		}

		// ログアウト中フラグを下ろす
		loggingOut = false;
	}

	@Override
	public void postFailedExcute(String response, String path, int errorCode) {
		// ログアウト中フラグを下ろす
		loggingOut = false;

		super.postFailedExcute(response, path, errorCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning false without calling super keeps the back press from finishing the activity
		// while loggingOut is true; other keys and the idle case go to the base class.
		case KeyEvent.KEYCODE_BACK:
			// 戻るボタンの処理
			if (loggingOut == true) {
				// ログアウト中は何もさせない
				return false;
			}
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

}
