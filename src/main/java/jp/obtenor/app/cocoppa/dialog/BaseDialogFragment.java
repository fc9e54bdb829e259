package jp.obtenor.app.cocoppa.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the app's dialogs: a dialog without a title and with a transparent window, showing the
 * layout that setLayoutFile names; the subclass binds its views in onCreateDialogMain.
 */
public class BaseDialogFragment extends DialogFragment {

	/** The dialog's width as a share of the screen's; 0 keeps the layout's own width. */
	protected double mRatio = 0;

	/** The layout of the dialog, or 0 for none. */
	public int setLayoutFile() {
		return 0;
	}

	/** Called with the dialog once its layout is set. */
	public void onCreateDialogMain(Dialog dialog) {
	}

	/** Called after onCreateDialogMain. */
	public void onCreateDialogSecondHalf(Dialog dialog) {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		int layout = setLayoutFile();
		if (layout != 0) {
			dialog.setContentView(layout);
		}
		if (mRatio > 0) {
			int width = (int) (getResources().getDisplayMetrics().widthPixels * mRatio);
			dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		onCreateDialogMain(dialog);
		onCreateDialogSecondHalf(dialog);
		return dialog;
	}
}
