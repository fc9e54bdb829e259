/*
 * Asks the user to accept or decline terms in a dialog that back presses and outside touches
 * cannot dismiss. Clicks bound through ButterKnife close the dialog and then report onConfirm or
 * onCancel to an optional Listener. The url link opens a fixed terms page in WebViewActivity.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.webview.WebViewActivity;

public class GdprPopupDialogFragment extends BaseDialogFragment {

	public interface Listener {
		void onConfirm();
		void onCancel();
	}
	/**
	 * Only the one-argument constructor sets this. A fragment that the system recreates through
	 * the no-argument constructor has no listener, so its buttons just dismiss.
	 */
	protected Listener listener = null;
	
	public GdprPopupDialogFragment() {
		super();
	}
	
	@SuppressLint("ValidFragment")
	public GdprPopupDialogFragment(Listener l) {
		listener = l;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayoutFile() {
		return R.layout.dialog_gdpr_popup;
	}

	@Override
	public void onCreateDialogMain(final Dialog dialog) {
		ButterKnife.inject(this, dialog);
		// Not cancelable, so the dialog can only close through ok or cancel, each of which reports
		// to the listener when one is set.
		setCancelable(false);
	}
	
	@OnClick(R.id.ok)
	void ok() {
		dismiss();
		if (listener != null) {
			listener.onConfirm();
		}
	}

	@OnClick(R.id.cancel)
	void cancel() {
		dismiss();
		if (listener != null) {
			listener.onCancel();
		}
	}
	
	@OnClick(R.id.url)
	void onClickURL() {
		String url = "https://www.app.example/v2/pages/AboutUs/terms";
		startActivity(WebViewActivity.newIntent(
				getActivity(),
				url, getString(R.string.label_license), ""
		));
	}
	
}
