/*
 * Wraps the SMS settings layout in a LinearLayout. It exposes the name and address text, a check
 * for an empty address, a static send-to code, and a hook for the phone book button's click
 * listener. The child views are found once, right after inflation in the constructor.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class SetIconStandardSmsView extends LinearLayout {
	private Button phoneBookButton;
	private ClearableEditText nameEdit;
	private ClearableEditText addressEdit;
	/**
	 * Private and static, and assigned nowhere in this class, so getSendToCode returns Java's
	 * default of 0.
	 */
	private static int sendToCode;

	public SetIconStandardSmsView(Context context, AttributeSet attr) {
		super(context, attr);
		inflate(getContext(), R.layout.view_icon_setting_standard_sms, this);
		phoneBookButton = (Button) findViewById(R.id.phone_book);
		nameEdit = (ClearableEditText) findViewById(R.id.name);
		addressEdit = (ClearableEditText) findViewById(R.id.address);
	}

	public void setData(String name, String address) {
		nameEdit.setText(name);
		addressEdit.setText(address);
	}

	public String getName() {
		return nameEdit.getText().toString();
	}

	public String getAddress() {
		return addressEdit.getText().toString();
	}

	public boolean isAddressEmpty() {
		// Only zero-length text counts as empty; spaces count as content.
		return addressEdit.getText().toString().isEmpty();
	}

	public static int getSendToCode() {
		return sendToCode;
	}

	public void setPhoneBookClickListener(View.OnClickListener listener) {
		// The host supplies the button's behaviour; the view sets none itself.
		phoneBookButton.setOnClickListener(listener);
	}
}
