/*
 * Collects six bank-account fields, checks that each is filled in, and opens a mail app with the
 * answers written into the body. onCreate must run first, because onClick walks the fields array
 * that it fills.
 */
package jp.obtenor.app.cocoppa;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.obtenor.app.cocoppa.analytics.UserPrefs;

/**
 * Shown instead of the app once its service has ended: the member fills in the bank account to
 * be paid back to, and the form goes to support by mail. Every field is required.
 */
public class BankFormActivity extends BaseActivity implements View.OnClickListener {

	private EditText[] fields;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_form);
		// The order of this array is the order in which the fields are checked and written into
		// the mail.
		fields = new EditText[] {
				(EditText) findViewById(R.id.bank_form_name),
				(EditText) findViewById(R.id.bank_form_bank),
				(EditText) findViewById(R.id.bank_form_branch),
				(EditText) findViewById(R.id.bank_form_account_type),
				(EditText) findViewById(R.id.bank_form_account_number),
				(EditText) findViewById(R.id.bank_form_holder) };
		findViewById(R.id.bank_form_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		StringBuilder message = new StringBuilder();
		for (EditText field : fields) {
			String value = field.getText().toString().trim();
			// Values are trimmed, so spaces alone count as blank. Checking stops at the first
			// blank field, which gets the error and the focus, and nothing is sent.
			if (TextUtils.isEmpty(value)) {
				field.setError(getString(R.string.bank_form_required));
				field.requestFocus();
				Toast.makeText(this, R.string.bank_form_required, Toast.LENGTH_SHORT).show();
				return;
			}
			// Each field adds its hint as a label; for example, hint Bank with value X adds
			// "Bank:", a newline, X and a blank line.
			message.append(field.getHint()).append(":\n").append(value).append("\n\n");
		}
		message.append("UserID:\n").append(UserPrefs.getUserId());
		String body = "";
		try {
			// URLEncoder encodes spaces as +, which a mailto body would show as is. A literal plus
			// is already %2B, so only spaces turn into %20; for example, "a b+c" becomes
			// a%20b%2Bc.
			body = URLEncoder.encode(message.toString(), "UTF-8").replaceAll("\\+", "\\%20");
		} catch (UnsupportedEncodingException e) {
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:support%2Bandroid@support.example" + "?body=" + body));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bank_form_title));
		startActivity(intent);
	}
}
