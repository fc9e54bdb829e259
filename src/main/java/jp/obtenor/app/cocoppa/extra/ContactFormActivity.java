/*
 * Contact form screen that shows the device model, OS release, app name and app version, and lets
 * the user pick one of five subject labels from a dialog. The send menu item opens a mail composer
 * whose body is the typed message followed by the same device details and the user id. The dialog
 * writes selectedIndex and the send handler reads it, so the subject sent is whichever label was
 * picked last.
 */
package jp.obtenor.app.cocoppa.extra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.obtenor.app.ccpldataprovider.R;
import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.util.Logger;

public class ContactFormActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout contactButton;
	private TextView typeText;
	private TextView deviceModelText;
	private TextView versionText;
	private TextView osVersionText;
	private TextView appNameText;
	private EditText messageInput;
	/**
	 * Filled in onCreate; selectedIndex starts at 0, so the first label is the subject when the
	 * dialog is never opened.
	 */
	private final CharSequence[] subjectLabels = new CharSequence[5];
	private int selectedIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extra_contact_form);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		contactButton = (LinearLayout) findViewById(R.id.button_contact);
		contactButton.setOnClickListener(this);
		typeText = (TextView) findViewById(R.id.text_type);
		deviceModelText = (TextView) findViewById(R.id.text_device_model);
		osVersionText = (TextView) findViewById(R.id.text_os_version);
		appNameText = (TextView) findViewById(R.id.text_app_name);
		versionText = (TextView) findViewById(R.id.text_app_version);
		messageInput = (EditText) findViewById(R.id.input_message);

		deviceModelText.setText("" + android.os.Build.MODEL);
		osVersionText.setText("" + android.os.Build.VERSION.RELEASE);
		appNameText.setText(getString(R.string.app_name));

		// If the package lookup fails, the version stays an empty string and the screen still
		// loads.
		String ver = "";
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			ver = packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText(ver);

		subjectLabels[0] = getString(R.string.settings_contact32);
		subjectLabels[1] = getString(R.string.settings_contact28);
		subjectLabels[2] = getString(R.string.settings_contact29);
		subjectLabels[3] = getString(R.string.settings_contact30);
		subjectLabels[4] = getString(R.string.settings_contact5);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the case that onOptionsItemSelected treats as send.
		menu.add(0, 1, 0, getString(R.string.action_send)).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logError("itemid:" + item.getItemId());
		switch (item.getItemId()) {
		case 1: {
			// eメール送信
			Intent intent = new Intent();

			String ver = "";
			PackageManager pm = getPackageManager();
			try {
				PackageInfo packageinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
				ver = packageinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// The typed text comes first, then three newlines, then Device, Android, App with
			// version, and UserID blocks, each label on its own line.
			String message = messageInput.getText().toString() + "\n\n\n" + "Device:" + "\n" + android.os.Build.MODEL + "\n\n" + "Android:" + "\n" + android.os.Build.VERSION.RELEASE + "\n\n" + "App:" + "\n" + getString(R.string.app_name) + " "
					+ ver + "\n\n" + "UserID:" + "\n" + UserPrefs.getUserId();
			intent.setAction(Intent.ACTION_SENDTO);
			String body = "";
			try {
				// URLEncoder turns spaces into '+', which a mailto URI does not read as a space,
				// so each '+' becomes %20: "hi there" becomes "hi+there" and then "hi%20there". If
				// encoding throws, body stays empty and the mail opens without text.
				body = URLEncoder.encode(message, "UTF-8").replaceAll("\\+", "\\%20");
			} catch (UnsupportedEncodingException e) {
			}
			intent.setData(Uri.parse("mailto:support%2Bandroid@support.example" + "?body=" + body));
			// The subject is the fixed prefix plus the label at selectedIndex.
			intent.putExtra(Intent.EXTRA_SUBJECT, "CocoPPa: " + subjectLabels[selectedIndex]);
			startActivity(intent);
			return true;

		}

		// The action bar home button closes this screen.
		case android.R.id.home: {
			finish();
			return true;
		}
		default:
		}

		// Any item not handled above falls through to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Only the contact button is given this listener, so other clicks are ignored.
		if (v == contactButton) {
			showSubjectDialog();
		}
	}

	private void showSubjectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(subjectLabels, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row of subjectLabels, so selectedIndex stays within 0 to 4.
				selectedIndex = which;

				typeText.setText(subjectLabels[selectedIndex]);
				dialog.cancel();
			}
		});

		builder.create().show();
	}
}
