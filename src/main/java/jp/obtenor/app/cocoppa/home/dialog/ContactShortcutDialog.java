/*
 * Lets the user pick a contact and returns a home-screen shortcut for calling, mailing or viewing
 * it. newInstance puts a title, a scale pivot and a kind string in the arguments. onCreateDialog
 * reads them and loads contacts that have a phone number, have an email address, or all contacts.
 * Tapping a contact builds an icon from its photo plus a kind badge. For tel or mail it then uses
 * the only number or address, or opens a second list to choose one. The intent from
 * createShortcutIntent goes to the ShortcutListener, and each dialog here closes on pause.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.R;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactShortcutDialog extends DialogFragment {
	private String title;
	private LayoutInflater inflater;
	/**
	 * Set only by the two-argument constructor, as are resources, inflater and listener;
	 * newInstance always goes through it, and the adapters and setupDialogWindow depend on these.
	 */
	private Activity activity;
	/**
	 * The Dialog made in onCreateDialog; the second-level pickers reach it through this field to
	 * close the contact list together with themselves.
	 */
	private Dialog dialog;
	private Resources resources;
	private ShortcutListener listener;
	private float pivotX = 0;
	private float pivotY = 0;
	/**
	 * Built in onCreateDialog by one of the load methods and read again by the click handler to
	 * find the tapped contact.
	 */
	private ContactAdapter adapter;

	/**
	 * Each method receives the intent from createShortcutIntent for one kind of shortcut.
	 */
	public interface ShortcutListener {
		public void onTelShortcut(Intent data);
		public void onMailShortcut(Intent data);
		public void onContactShortcut(Intent data);
	}

	public ContactShortcutDialog() {
	}

	@SuppressLint("ValidFragment")
	public ContactShortcutDialog(Activity activity, ShortcutListener listener) {
		this.activity = activity;
		this.resources = activity.getResources();
		this.inflater = activity.getLayoutInflater();
		this.listener = listener;
	}

	/**
	 * The kind string decides the list: "tel", "mail", "bookmark", or any other value for all
	 * contacts.
	 */
	public static ContactShortcutDialog newInstance(Activity activity,
			String title, String witch,
			float pivotX, float pivotY, ShortcutListener listener) {
		ContactShortcutDialog f = new ContactShortcutDialog(activity, listener);
		Bundle args = new Bundle();
		args.putString("key_title", title);
		args.putFloat("key_pivot_x", pivotX);
		args.putFloat("key_pivot_y", pivotY);
		args.putString("key_witch", witch);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(activity);
		Bundle args = getArguments();
		if (args != null) {
			// Absent values fall back to an empty title and a pivot of 0, the top-left corner of
			// the layout.
			title = args.getString("key_title", "");
			pivotX = args.getFloat("key_pivot_x", 0);
			pivotY = args.getFloat("key_pivot_y", 0);

			String witch = args.getString("key_witch");
			// Picks the contact list by kind; "bookmark" loads none, and any value other than the
			// three named ones loads every contact.
			if (witch.equals("tel")) {
				adapter = loadPhoneContacts();
			} else if (witch.equals("mail")) {
				adapter = loadEmailContacts();
			} else if (witch.equals("bookmark")) {
				;
			} else {
				adapter = loadContacts(activity);
			}

		}
		// setupDialogWindow sets the layout, so the title and list views can only be looked up
		// after it.
		setupDialogWindow(dialog);
		((TextView)dialog.findViewById(R.id.title)).setText(title);
		ListView list = (ListView)dialog.findViewById(R.id.list_view);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ValidFragment")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ContactInfo info = adapter.getItem(position);

				Bitmap photo = null;
				// With a stored photo URI the photo is read from the contact's record; otherwise a
				// bundled placeholder image is used.
				if (!TextUtils.isEmpty(info.photoUri)) {
		            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, info.id);
		            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ContactShortcutDialog.this.getActivity().getContentResolver(), person);
		            photo = BitmapFactory.decodeStream(input);
				} else {
					photo = BitmapFactory.decodeResource(resources, R.drawable.contact_shortcut_dialog_bitmap2);
				}

				// Icons are scaled to the platform's launcher icon size.
				int size = (int) getResources().getDimension(android.R.dimen.app_icon_size);

				// If scaling throws, for example when decoding yielded no bitmap, the placeholder
				// is scaled instead.
				try {
					photo = Bitmap.createScaledBitmap(photo, size, size, false);
				} catch (Exception e) {
					photo = BitmapFactory.decodeResource(resources, R.drawable.contact_shortcut_dialog_bitmap2);
					photo = Bitmap.createScaledBitmap(photo, size, size, false);
				}
				Bitmap badge;
				if (info.kind.equals("contact")) {
					badge = BitmapFactory.decodeResource(resources, R.drawable.contact_shortcut_dialog_bitmap3);
				} else if (info.kind.equals("tel")) {
					badge = BitmapFactory.decodeResource(resources, R.drawable.contact_shortcut_dialog_bitmap3_3);
				} else {
					badge = BitmapFactory.decodeResource(resources, R.drawable.contact_shortcut_dialog_bitmap3_2);
				}
				// The badge is a third of the icon and sits in its lower-left corner: with size 48
				// it is 16 pixels wide and drawn at x 2, y 48 / 3 * 2 - 2 = 30, so it ends two
				// pixels above the bottom edge.
				int badgeSize = size / 3;
				badge = Bitmap.createScaledBitmap(badge, badgeSize, badgeSize, false);

				// ARGB_8888 keeps the transparency of the photo and badge in the combined icon.
				final Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(icon);
				canvas.drawBitmap(photo, 0, 0, null);
				canvas.drawBitmap(badge, 2, (size / 3 * 2) - 2, null);


				if (info.kind.equals("tel")) {
					final List<String> numbers = queryPhoneNumbers(info.id);
					// One number becomes the shortcut at once; zero or several numbers open a
					// second list to choose from.
					if (numbers.size() == 1) {
						dismiss();
						listener.onTelShortcut(createShortcutIntent(info.name, icon,
								"tel", numbers.get(0),
								new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
										+ numbers.get(0)))));
					} else {
						// An anonymous fragment, so it reaches the info, icon, numbers and
						// listener of this click directly.
						DialogFragment f = new DialogFragment() {
							@Override
							public Dialog onCreateDialog(Bundle savedInstanceState) {
								Dialog dialog = new Dialog(getActivity());
								setupDialogWindow(dialog);
								((TextView)dialog.findViewById(R.id.title)).setText(getString(R.string.contact_shortcut_dialog_2));
								ListView list = (ListView)dialog.findViewById(R.id.list_view);
								final NumberAdapter numberAdapter = new NumberAdapter(getActivity(), numbers);
								list.setAdapter(numberAdapter);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										String number = numberAdapter.getItem(position);
										dismiss();
										// Closes both the number list and the contact list's
										// Dialog before handing the shortcut on.
										ContactShortcutDialog.this.dialog.dismiss();
										listener.onTelShortcut(createShortcutIntent(info.name, icon,
												"tel", number,
												new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number))));

									}
								});

								return dialog;
							}

							// Closed on every pause, as this dialog is, so that it is never kept for the
							// system to make again: it holds the contact, icon and listener only here.
							@Override
							public void onPause() {
								super.onPause();
								dismiss();
							}
						};
						f.show(activity.getFragmentManager(), "dialog");
					}
				} else if (info.kind.equals("mail")) {
					final List<String> numbers = queryEmailAddresses(info.id);
					// Same rule as for numbers: a single address is used directly, otherwise a
					// list of addresses opens.
					if (numbers.size() == 1) {
						String email = numbers.get(0);;
						dismiss();
						dialog.dismiss();
						listener.onMailShortcut(createShortcutIntent(info.name, icon,
							"mail", email,
							new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))));
					} else {
						DialogFragment f = new DialogFragment() {
								@Override
								public Dialog onCreateDialog(Bundle savedInstanceState) {
									Dialog dialog = new Dialog(getActivity());
									setupDialogWindow(dialog);
									((TextView)dialog.findViewById(R.id.title)).setText(getString(R.string.contact_shortcut_dialog));
									ListView list = (ListView)dialog.findViewById(R.id.list_view);
									final NumberAdapter numberAdapter = new NumberAdapter(getActivity(), numbers);
									list.setAdapter(numberAdapter);
									list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
											String email = numberAdapter.getItem(position);
											dismiss();
											ContactShortcutDialog.this.dialog.dismiss();
											listener.onMailShortcut(createShortcutIntent(info.name, icon,
												"mail", email,
												new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))));
										}
									});
									return dialog;
								}

								// Closed on every pause, like the picker of numbers.
								@Override
								public void onPause() {
									super.onPause();
									dismiss();
								}
							};
							f.show(activity.getFragmentManager(), "dialog");
					}
				} else if (info.kind.equals("contact")) {
					// Viewing a contact needs no choice, so the shortcut opens the contact's entry
					// by its id and carries an empty content string.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(info.id)));
					dismiss();
					listener.onContactShortcut(createShortcutIntent(info.name, icon,
							"contact", "", intent));
				}

			}
		});

		LinearLayout mainLayout = (LinearLayout) dialog.findViewById(jp.obtenor.app.ccplcommon.R.id.layout_main);
		Animation anim = new ScaleAnimation(0.0f, 1.0f,
				0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, pivotX,
				Animation.RELATIVE_TO_SELF, pivotY);
		anim.setDuration(300);
		mainLayout.startAnimation(anim);
		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closing here keeps the system from restoring this fragment through the no-argument
		// constructor, which would leave activity, resources and listener null.
		dismiss();
	}

	/**
	 * Builds the dialog through newInstance and shows it at once under the tag "dialog".
	 */
	public static void showShortcutDialog(final Activity activity,
			final String title, String witch, float pivotX,
			float pivotY, ShortcutListener listener) {

		DialogFragment f = newInstance(activity, title, witch, pivotX, pivotY, listener);
		f.show(activity.getFragmentManager(), "dialog");
	}

	/**
	 * Lists plain strings, the phone numbers or email addresses of one contact, with the icon
	 * hidden.
	 */
	class NumberAdapter extends ArrayAdapter<String> {
		public NumberAdapter (Context context, List<String> items) {
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NumberViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_shortcut, null);
				holder = new NumberViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (NumberViewHolder) convertView.getTag();
			}

			String item = getItem(position);
			holder.label.setText(item);
			holder.icon.setVisibility(View.GONE);

			return convertView;
		}

		class NumberViewHolder {
			TextView label;
			ImageView icon;
		}
	}

	/**
	 * Shows each contact's name and, where it has a photo URI, its photo.
	 */
	class ContactAdapter extends ArrayAdapter<ContactInfo> {
		private ContentResolver resolver;
		public ContactAdapter(Context context, List<ContactInfo> objects) {
			super(context, 0, objects);
			resolver = context.getContentResolver();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_shortcut, null);
				holder = new ContactViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}

			ContactInfo item = getItem(position);
			holder.label.setText(item.name);
			// Clearing the image when there is no photo keeps a recycled row from showing another
			// contact's picture.
			if (!TextUtils.isEmpty(item.photoUri)) {
				holder.icon.setImageURI(Uri.parse(item.photoUri));
			} else {
				holder.icon.setImageDrawable(null);
			}

			return convertView;
		}

		class ContactViewHolder {
			TextView label;
			ImageView icon;
		}
	}

	/**
	 * Must run before any view lookup because it sets the layout; requestFeature has to come
	 * before setContentView or the platform throws.
	 */
	private void setupDialogWindow(Dialog dialog) {
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.app_chooser_dialog);
		// A transparent window background lets the layout draw its own shape; the width is 90
		// percent of the screen, so 1080 pixels give 972.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
		layout.width = (int) (resources.getDisplayMetrics().widthPixels * .9);
		dialog.getWindow().setAttributes(layout);
	}

	private List<String> queryPhoneNumbers(long contactId) {
		ContentResolver phone = activity.getContentResolver();
		// Every phone row of the contact is collected in provider order; duplicates are kept.
		Cursor c = phone.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",
				new String[]{Long.toString(contactId)}, null);
		c.moveToFirst();
		List<String> numbers = new ArrayList<String>();
		// The count check guards the empty case, where moveToFirst finds no row and reading a
		// column would fail.
		if (c.getCount() > 0) {
			while (true) {
				String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				numbers.add(number);
				if (!c.moveToNext()) {
					break;
				}
			}
		}
		c.close();
		return numbers;
	}

	private List<String> queryEmailAddresses(long contactId) {
		ContentResolver phone = activity.getContentResolver();
		// Only the address column is requested, so it is read at index 0.
		Cursor c = phone.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",
				new String[]{Long.toString(contactId)}, null);
		c.moveToFirst();
		List<String> numbers = new ArrayList<String>();
		if (c.getCount() > 0) {
			while (true) {
				String number = c.getString(0);
				numbers.add(number);
				if (!c.moveToNext()) {
					break;
				}
			}
		}
		c.close();
		return numbers;
	}

	/**
	 * Packs a shortcut as intent extras: its name, its icon, the intent it launches, and its kind
	 * under key_shortcut_type. Under key_shortcut_content it stores the fourth argument, which
	 * callers here pass as the number, the address or an empty string.
	 */
	public static Intent createShortcutIntent(String title, Bitmap icon, String type, String contactId, Intent shortcutIntent) {

		Intent addIntent = new Intent();
		addIntent.putExtra("key_shortcut_type", type);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra("key_shortcut_content", contactId);
		return addIntent;
	}

	/**
	 * Reads every contact's id, name and photo URI in that column order and returns an adapter
	 * over them sorted by name.
	 */
	public ContactAdapter loadContacts(Activity activity) {

		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		// The adapter wraps this list itself, so the rows added and the sort below are what it
		// shows.
		ContactAdapter adapter = new ContactAdapter(activity, contacts);
		ContentResolver phone = activity.getContentResolver();
		String[] PROJECTION = new String[] { ContactsContract.Contacts._ID,
		        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI};
		Cursor c = phone.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION,
				null, null, null);
		c.moveToFirst();
		// The loop runs getCount times and advances the cursor once each pass, so every row is
		// read once; with no rows it does not run.
		for (int i = 0; i < c.getCount(); i++) {
			ContactInfo contactInfo = new ContactInfo();
			long id = c.getLong(0);
			String name = c.getString(1);
			contactInfo.id = id;
			contactInfo.name = name;
			contactInfo.photoUri = c.getString(2);
			contactInfo.kind = "contact";
			contacts.add(contactInfo);
			c.moveToNext();
		}
		c.close();
		Collections.sort(contacts, contactComparator);
		return adapter;
	}

	/**
	 * Orders by display name. Empty names sort after all others and compare as equal to each other.
	 */
	Comparator contactComparator = new Comparator() {
		@Override
		public int compare(Object lhs, Object rhs) {
			String nameA = ((ContactInfo)lhs).name;
			String nameB = ((ContactInfo)rhs).name;

			// Two non-empty names use String.compareTo, which is case-sensitive and goes by
			// character code, so "Zoe" sorts before "adam".
			if (!TextUtils.isEmpty(nameA) && !TextUtils.isEmpty(nameB)) {
				int compare = nameA.compareTo(nameB);
				if (compare == 0) {
					compare = ((ContactInfo)lhs).name.compareTo(((ContactInfo)rhs).name);
				}
				return compare;
			}

			// Gives 1 when only the left name is empty, -1 when only the right one is, and 0 when
			// both are.
			return (TextUtils.isEmpty(nameA) ? 1 : 0) - (TextUtils.isEmpty(nameB) ? 1 : 0);
		}
	};

	/**
	 * Like loadContacts, but keeps only contacts whose HAS_PHONE_NUMBER column, at index 2 here,
	 * is above zero; this moves the photo URI to index 3.
	 */
	private ContactAdapter loadPhoneContacts() {

		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		ContactAdapter adapter = new ContactAdapter(getActivity(), contacts);
		ContentResolver phone = getActivity().getContentResolver();
		String[] PROJECTION = new String[] { ContactsContract.Contacts._ID,
		        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER,
		        ContactsContract.Contacts.PHOTO_URI};
		Cursor c = phone.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION,
				null, null, null);
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			if (c.getInt(2) > 0) {
				ContactInfo contactInfo = new ContactInfo();
				long id = c.getLong(0);
				String name = c.getString(1);
				contactInfo.id = id;
				contactInfo.name = name;
				contactInfo.photoUri = c.getString(3);
				contactInfo.kind = "tel";
				contacts.add(contactInfo);
			}
			c.moveToNext();
		}
		c.close();
		Collections.sort(contacts, contactComparator);
		return adapter;
	}
			// TODO カーソル一回でどうにかしろ

	private ContactAdapter loadEmailContacts() {
		// Uses two queries: first all email data rows, mapped by contact id, then all contacts,
		// keeping only those found in the map.
		ContentResolver phone = getActivity().getContentResolver();
		Cursor emailCursor = phone.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.MIMETYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, null);
		HashMap<Long, String> contactIdMap = new HashMap<Long, String>();
		// A contact with several addresses keeps only the last one the cursor returns, since put
		// replaces the value; the click handler queries all addresses again.
		while (emailCursor.moveToNext()) {
			contactIdMap.put(emailCursor.getLong(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)),
					emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
		}
		emailCursor.close();

		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		ContactAdapter adapter = new ContactAdapter(getActivity(), contacts);
		String[] PROJECTION = new String[] { ContactsContract.Contacts._ID,
		        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI};
		Cursor c = phone.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION,
				null, null, null);
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			ContactInfo contactInfo = new ContactInfo();
			long id = c.getLong(0);
			String name = c.getString(1);
			if (contactIdMap.containsKey(id)) {
				contactInfo.id = id;
				contactInfo.name = name;
				contactInfo.photoUri = c.getString(2);
				contactInfo.emails = new String[]{contactIdMap.get(id)};
				contactInfo.kind = "mail";
				contacts.add(contactInfo);
			}
			c.moveToNext();
		}
		c.close();
		Collections.sort(contacts, contactComparator);
		return adapter;
	}

	/**
	 * One row of the contact list; kind is "contact", "tel" or "mail" and decides the badge and
	 * the shortcut built on a tap.
	 */
	static class ContactInfo {
		String name;
		long id;
		String photoUri;
		String[] emails;
		String kind;
	}

}
