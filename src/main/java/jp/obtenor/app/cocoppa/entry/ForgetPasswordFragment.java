/*
 * Collects an e-mail address for a password reset, rejects it if empty or not matching the address
 * pattern, and otherwise sends it through ForgetPasswordTask under the tag "Account/Forget". The
 * task reports to postSuccessExecute on this fragment, which matches that tag and shows a
 * completion dialog whose button calls backFragment. The two small text links each open a
 * WebViewFragment.
 */
package jp.obtenor.app.cocoppa.entry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.entry.api.ForgetPasswordTask;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class ForgetPasswordFragment extends SnsEntryFragment implements View.OnClickListener, ApiTask.ApiCallback {

	private View rootView;
	private ClearableEditText emailField;
	private Button submitButton;
	private TextView termsLink;
	private TextView privacyLink;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this request tag in the inherited singleDialogApis collection; the same string
		// is also the task tag at submit and the match key in postSuccessExecute, so all three
		// must stay equal.
		singleDialogApis.add("Account/Forget");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setUpActionBar(getString(R.string.label_forgot_your_password), false);
		
		rootView = inflater.inflate(R.layout.entry_forget_password, container, false);
		emailField = (ClearableEditText) rootView.findViewById(R.id.login_id);
		
		submitButton = (Button) rootView.findViewById(R.id.request_button);
		submitButton.setOnClickListener(this);
		
		termsLink = (TextView) rootView.findViewById(R.id.terms_privacy_small);
		termsLink.setOnClickListener(this);
		privacyLink = (TextView) rootView.findViewById(R.id.privacy_small);
		privacyLink.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v == termsLink) {
			nextFragment(WebViewFragment.newInstance("https://www.service.example/v2/pages/AboutUs/terms"));
		} else if (v == privacyLink) {
			nextFragment(WebViewFragment.newInstance("https://www.service.example/v2/pages/AboutUs/terms"));
		} else if (v == submitButton) {
			String email = emailField.getText();
			// Checks run in order: an empty field gets the missing-address message, a non-matching
			// one gets the format message, and only a value passing both reaches the task.
			if (TextUtils.isEmpty(email)) {
				showSingleButtonDialog(getString(R.string.error_login_to_api),
						getString(R.string.error_validation_miss_e_mail), "OK", new MessageDialogFragment(null));
			} else if (!parseLoginResponse(email)) {
				showSingleButtonDialog(getString(R.string.error_login_to_api),
						getString(R.string.error_entrycode_invalid_format_e_mail), "OK", new MessageDialogFragment(null));
			} else {
				ForgetPasswordTask task = new ForgetPasswordTask(getActivity(), this, true, "Account/Forget", email);
				task.excute();
			}
		}
	}
	
	// checks that the input looks like an e-mail address
	private boolean parseLoginResponse(String email) {
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9\\._\\-\\+]+@[a-zA-Z0-9_\\-]+\\.[a-zA-Z\\.]+[a-zA-Z]$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
	}

    @Override
	public void postSuccessExecute(String result, String requestUrl) {
        if(requestUrl.contains("Account/Forget")){
			Logger.logError("result:\n" + result);
			showSingleButtonDialog(getString(R.string.error_login_to_api),
					getString(R.string.msg_completed_request), "OK", new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
						@Override
						public void onClickButton() {
							backFragment();
						}
					}));
		}
	}
	
}
