/*
 * Wraps the telephone settings layout in a LinearLayout. It exposes the name and number text, a
 * check for an empty number, and a hook for the phone book button. The child views are found once,
 * right after inflation in the constructor.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class SetIconStandardTelView extends LinearLayout {
	private Button phoneBookButton;
	private ClearableEditText nameEdit;
	private ClearableEditText numberEdit;

	public SetIconStandardTelView(Context context, AttributeSet attr) {
		super(context, attr);
		inflate(getContext(), R.layout.view_icon_setting_standard_tel, this);
		phoneBookButton = (Button) findViewById(R.id.phone_book);
		nameEdit = (ClearableEditText) findViewById(R.id.name);
		numberEdit = (ClearableEditText) findViewById(R.id.number);
	}

	public void setData(String name, String number) {
		nameEdit.setText(name);
		numberEdit.setText(number);
	}

	public String getName() {
		return nameEdit.getText().toString();
	}

	public String getNumber() {
		// Lowercases with the default locale, so letters come back in lower case and digits stay
		// unchanged; for example "*123#ABC" becomes "*123#abc".
		return numberEdit.getText().toString().toLowerCase();
	}

	public boolean isNumberEmpty() {
		// Tests the raw text, and whitespace-only input counts as filled.
		return numberEdit.getText().toString().isEmpty();
	}

	public void setPhoneBookClickListener(View.OnClickListener listener) {
		phoneBookButton.setOnClickListener(listener);
	}
}
