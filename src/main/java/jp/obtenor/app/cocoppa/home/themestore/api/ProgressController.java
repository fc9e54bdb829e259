package jp.obtenor.app.cocoppa.home.themestore.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.obtenor.app.cocoppa.home.dialog.DownloadProgressDialog;

/**
 * Drives a download progress dialog from a worker thread: the worker sends the percent as the
 * message's what to handler, and reads loading to learn that the user stopped the work.
 */
public class ProgressController {

	public DownloadProgressDialog dialog;

	public volatile boolean loading;

	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.setProgress(msg.what);
			}
		}
	};

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
