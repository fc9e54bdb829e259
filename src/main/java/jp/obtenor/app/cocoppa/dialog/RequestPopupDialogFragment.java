/*
 * Reuses the request dialog to show the auto-request checkboxes for icons and wallpapers, seeded
 * from the arguments given to showPopup. A preference flag, true until this dialog is first built,
 * lets callers check shouldShow before showing it again. Checkbox changes go to
 * CheckedChangeListener, and the terms link comes from the inherited bindTerms.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.page.request.CheckedChangeListener;

public class RequestPopupDialogFragment extends RequestAboutDialogFragment {
	
    /**
     * フラグ取得
     */
	public static boolean shouldShow() {
		return MyApplication.getPrefs().getBoolean("-request-popup-dialogfragment-flag-", true);
	}
	
    /**
     * フラグ記録
     */
	private static void saveShowFlag(boolean show) {
		MyApplication.getPrefs().edit().putBoolean("-request-popup-dialogfragment-flag-", show).commit();
	}
	
	/**
	 * ダイアログを表示
	 */
	public static void showPopup(FragmentManager fm, boolean iconRequesting, boolean wpRequesting) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_icon_requesting", iconRequesting);
		bundle.putBoolean("is_wp_requesting", wpRequesting);
		RequestPopupDialogFragment dialog = new RequestPopupDialogFragment();
		dialog.setArguments(bundle);
		try {
			dialog.show(fm, "RequestPopupDialogFragment");
		} catch (Exception e) { }
	}

	@Override
	public void onCreateDialogMain(final Dialog dialog) {
		// Overrides the parent without calling super, so the checkboxes stay visible; only the
		// about views are hidden, and they keep their space.
		dialog.findViewById(R.id.about).setVisibility(View.INVISIBLE);
		dialog.findViewById(R.id.about_icon).setVisibility(View.INVISIBLE);
		boolean iconRequesting = false;
		boolean wpRequesting = false;
		if (getArguments() != null) {
			iconRequesting = getArguments().getBoolean("is_icon_requesting");
			wpRequesting = getArguments().getBoolean("is_wp_requesting");
		}
		CheckBox iconBox = (CheckBox) dialog.findViewById(R.id.chk_auto_icon);
		// The checked state is set before the listener is attached, so seeding the box does not
		// fire a change.
		iconBox.setChecked(iconRequesting);
		iconBox.setOnCheckedChangeListener(new CheckedChangeListener(getActivity(), "icon", null));
		CheckBox wpBox = (CheckBox) dialog.findViewById(R.id.chk_auto_wp);
		wpBox.setChecked(wpRequesting);
		wpBox.setOnCheckedChangeListener(new CheckedChangeListener(getActivity(), "wp", null));
		dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		bindTerms(dialog);
		// The flag is recorded once the dialog is built, so shouldShow returns false from then on.
		saveShowFlag(false);
	}
}
