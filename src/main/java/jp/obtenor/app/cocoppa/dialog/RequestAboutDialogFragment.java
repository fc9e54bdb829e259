/*
 * Shows the request explanation dialog with its checkbox row hidden and the terms phrase inside
 * the description turned into a link. showAbout creates and shows it, ignoring any exception from
 * show. bindTerms is protected so that RequestPopupDialogFragment can reuse it.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.search.SearchReqeustUserFragment;

public class RequestAboutDialogFragment extends BaseDialogFragment {
	
	/**
	 * 「リクエストとは」ダイアログを表示
	 */
	public static void showAbout(FragmentManager fm) {
		RequestAboutDialogFragment dialog = new RequestAboutDialogFragment();
		try {
			dialog.show(fm, "RequestAboutDialogFragment");
		} catch (Exception e) { }
	}
	
	@Override
	public int setLayoutFile() {
		return R.layout.request_popup_dialog_fragment;
	}

	@Override
	public void onCreateDialogMain(final Dialog dialog) {
		// The same layout serves the popup subclass, which keeps these checkboxes; this dialog
		// hides them.
		dialog.findViewById(R.id.checks).setVisibility(View.GONE);
		dialog.findViewById(R.id.check_label).setVisibility(View.GONE);
		dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		bindTerms(dialog);
	}

	/**
	 * 説明文中の規約部分をリンクにする
	 */
	protected void bindTerms(final Dialog dialog) {
		final String message = getActivity().getString(R.string.request_desc);
		final String terms = getActivity().getString(R.string.sidemenu_reques_terms);
		// Only the first occurrence of terms becomes a link. When the phrase is absent, desc_2
		// keeps its layout text.
		final int idx = message.indexOf(terms);
		if (idx != -1) {
			SpannableString ss = new SpannableString(message);
			ClickableSpan cs = new ClickableSpan() {
		        @Override
		        public void updateDrawState(TextPaint ds) {
		            ds.setColor(getResources().getColor(R.color.text_link));
		            ds.setUnderlineText(true);
		        }
		        @Override
		        public void onClick(View widget) {
					// The dialog closes even when the host is not a BaseActivity and no navigation
					// happens.
					if (getActivity() instanceof BaseActivity)
						((BaseActivity)getActivity()).nextFragment(
								new SearchReqeustUserFragment());
		        	dismiss();
		        }
		    };
	        // Example: the message "Read the terms" with terms "terms" gives idx 9 and a span over
	        // 9 to 14.
	        ss.setSpan(cs, idx, idx + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    TextView desc = (TextView) dialog.findViewById(R.id.desc_2);
		    // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
		    desc.setMovementMethod(LinkMovementMethod.getInstance());
		    desc.setText(ss);
	    }
	}
}
