/*
 * Sends one report in the background: the target type, target id, reason number and comment go to
 * ApiClient2.createAlert, and ApiTask passes the response string to the callback. The progress
 * flag passed to ApiTask is always true.
 */
package jp.obtenor.app.cocoppa.extra.alert;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class CreateAlertTask extends ApiTask {

  private String mTargetType;
  private long mTargetId;
  private int mReasonNo;
  private String mComment;

  public CreateAlertTask(Context context, String targetUrl, String targetType, long targetId, int reasonNo, String comment,
      ApiCallback callback) {
    super(context, callback, targetUrl, true);

    mTargetType = targetType;
    mTargetId = targetId;
    mReasonNo = reasonNo;
    mComment = comment;
  }

  @Override
  protected String doInBackground(Void... params) {
    return ApiClient2.createAlert(mTargetType, mTargetId, mReasonNo, mComment);
  }
}
