/*
 * Sends an open or close request for one target id each time a compound button is toggled, and
 * flips the button back when the request fails. Each change builds a ToggleCallable that calls
 * back into requestToggle inside an ApiTask. On success, the optional ToggleListener gets the
 * button's current state.
 */
package jp.obtenor.app.cocoppa.page.request;

import android.content.Context;
import android.widget.CompoundButton;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

  private Context context;
  private String targetId = "";
  ToggleListener listener;
  // Skips the change caused by reverting the button after a failed request
  private boolean suppressChange = false;
  public interface ToggleListener {
    void onToggled(boolean isChecked);
  }
  public CheckedChangeListener(Context context, String targetId, ToggleListener listener) {
    this.context = context;
    this.targetId = targetId;
    this.listener = listener;
  }

  @Override
  public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
    if (suppressChange) {
      suppressChange = false;
      return;
    }
    new ApiTask(this.context, ToggleCallable.create(this, isChecked), new ApiTask.ApiCallback() {

      @Override
      public void postSuccessExecute(String html, String method) {
        // Reports the button's live state rather than the captured isChecked, and only when a
        // listener was supplied, since it may be null.
        if (listener != null)
          listener.onToggled(button.isChecked());

      }

      @Override
      public void postFailedExcute(String message, String errorCode, int id) {
        suppressChange = true;
        // setChecked calls onCheckedChanged again before it returns; the flag set just above makes
        // that call exit without sending another request.
        button.setChecked(!isChecked);
        suppressChange = false;
      }
    }, "").excute();
  }

  final String requestToggle(boolean enable) throws Exception {
    // true maps to openRequest and false to closeRequest, both for the id fixed at construction;
    // any exception propagates to the ApiTask's failure path.
    return enable ? ApiClient2.openRequest(targetId) : ApiClient2.closeRequest(targetId);
  }
}
