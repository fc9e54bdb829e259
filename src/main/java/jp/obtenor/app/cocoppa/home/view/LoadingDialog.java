package jp.obtenor.app.cocoppa.home.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message, which the user cannot cancel.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context, String message) {
		super(context);
		setMessage(message);
		setCancelable(false);
	}
}
