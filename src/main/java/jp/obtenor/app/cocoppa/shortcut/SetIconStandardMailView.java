/*
 * Wraps the mail settings layout in a LinearLayout. It exposes the name and address text, a check
 * for an empty address, and a hook for the phone book button's click listener. The views are
 * inflated into this layout and looked up once in the constructor.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class SetIconStandardMailView extends LinearLayout {
	private Button phoneBookButton;
	private ClearableEditText nameEdit;
	private ClearableEditText addressEdit;

	public SetIconStandardMailView(Context context, AttributeSet attr) {
		super(context, attr);
		inflate(getContext(), R.layout.view_icon_setting_standard_mail, this);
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
		// Empty means zero characters, so whitespace-only text counts as filled.
		return addressEdit.getText().toString().isEmpty();
	}

	/**
	 * The view sets no listener of its own; the host decides what the phone book button does.
	 */
	public void setPhoneBookClickListener(View.OnClickListener listener) {
		phoneBookButton.setOnClickListener(listener);
	}
}
