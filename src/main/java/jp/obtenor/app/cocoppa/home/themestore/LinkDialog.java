/*
 * Builds a confirmation dialog for the URI passed in the "key_uri" argument. OK records the
 * agreement in ThemerPrefs and then opens the URI with an ACTION_VIEW intent; Cancel only closes
 * the dialog.
 */
package jp.obtenor.app.cocoppa.home.themestore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;

/**
 * Asks once before the store links to the member's CocoPPa page (key_uri); agreeing is kept, so
 * later links open at once.
 */
public class LinkDialog extends BaseDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The arguments must hold key_uri; it is read once, when the dialog is created.
		final String uri = getArguments().getString("key_uri");
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.store_link_mypage_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The agreement is stored before the intent starts, so it stays stored
						// even when opening the link fails.
						ThemerPrefs.setCocoppaMypageAgreed(true);
						// Any exception from startActivity, for example when no app handles the
						// URI, is printed and the dialog simply closes.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
