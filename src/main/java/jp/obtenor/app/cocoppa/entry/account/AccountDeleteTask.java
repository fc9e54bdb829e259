/*
 * Wraps a user deletion request as an ApiTask: the constructor keeps the user id, reason id and
 * free-text reason, and doInBackground forwards them to ApiClient2.deleteUser, whose string
 * becomes the task's result.
 */
package jp.obtenor.app.cocoppa.entry.account;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Passes userId, withdrawalReasonId and reason unchanged to ApiClient2.deleteUser, with no range
 * check on withdrawalReasonId or userId.
 */
public class AccountDeleteTask extends ApiTask {

	private long userId;
	private int withdrawalReasonId;
	private String reason;

	public AccountDeleteTask(Context context, ApiCallback callback, boolean isProgress, String method, long userId, int withdrawalReasonId, String reason) {
		super(context, callback, method, isProgress);
		this.userId = userId;
		this.withdrawalReasonId = withdrawalReasonId;
		this.reason = reason;
	}

	@Override
	protected String doInBackground(Void... params) {
		// These fields are only assigned in the constructor, so every run of this task sends the
		// same three values.
		return ApiClient2.deleteUser(userId, withdrawalReasonId, reason);
	}
}
