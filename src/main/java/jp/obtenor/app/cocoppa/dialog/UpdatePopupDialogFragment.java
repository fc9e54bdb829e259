/*
 * Shows an update notice whose title, description and button label come from the fragment's
 * arguments. onCreate copies the three strings out, and onCreateDialogMain injects the views and
 * sets the texts. Either button closes the dialog.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import jp.obtenor.app.cocoppa.R;

public class UpdatePopupDialogFragment extends BaseDialogFragment {
	
	@InjectView(R.id.btn_ok)
	Button mDecideButton;
	@InjectView(R.id.title)
	TextView mTitleText;
	@InjectView(R.id.tv_description)
	TextView mDescriptionText;
	private String title;
	private String description;
	private String buttonText;
	
	@OnClick({R.id.btn_ok, R.id.close})
	void close() {
		dismiss();
	}
	
	public enum ArgumentKey {
		TITLE,
		DESCRIPTION,
		BUTTON_TEXT
	}
	
	public UpdatePopupDialogFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before onCreate. Their keys are the enum names, such as "TITLE",
		// and a missing key yields null text.
		Bundle args = getArguments();
		title = args.getString(ArgumentKey.TITLE.toString());
		description =  args.getString(ArgumentKey.DESCRIPTION.toString());
		buttonText =  args.getString(ArgumentKey.BUTTON_TEXT.toString());
	}

	@Override
	public int setLayoutFile() {
		return R.layout.dialog_update_popup;
	}

	@Override
	public void onCreateDialogMain(final Dialog dialog) {
		// Injection must come first, since the three view fields are null until it runs.
		ButterKnife.inject(this, dialog);
		mTitleText.setText(title);
		mDescriptionText.setText(description);
		mDecideButton.setText(buttonText);
	}
}
