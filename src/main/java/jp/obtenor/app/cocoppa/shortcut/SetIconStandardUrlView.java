/*
 * Edits a URL and lets the user fill it from the browser's bookmarks. The bookmark button opens a
 * dialog that lists bookmarks read from the browser content provider through BookmarkAdapter.
 * Picking one writes its URL into the field and stores its title, which getName returns. getName
 * changes only on a pick, so a typed URL keeps the last picked title or the empty starting value.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class SetIconStandardUrlView extends LinearLayout implements View.OnClickListener {
	private Button pickButton;
	private ClearableEditText addressEdit;
	public static final Uri bookmarksUri = Uri.parse("content://browser/bookmarks");
	private String selectedName = "";

	public SetIconStandardUrlView(Context context, AttributeSet attr) {
		super(context, attr);
		inflate(getContext(), R.layout.view_icon_setting_standard_url, this);
		pickButton = (Button) findViewById(R.id.bookmark);
		pickButton.setOnClickListener(this);
		addressEdit = (ClearableEditText) findViewById(R.id.url);
	}

	@Override
	public void onClick(View v) {
		// Only the pick button is wired to this listener; clicks from any other view are ignored.
		if (v == pickButton) {
			showBookmarkPicker(getContext());
		}
	}

	public String getAddress() {
		return addressEdit.getText().toString();
	}

	public String getName() {
		// Returns the title of the last picked bookmark, not text the user typed.
		return selectedName;
	}

	public boolean isAddressEmpty() {
		return addressEdit.getText().toString().isEmpty();
	}

	public void showBookmarkPicker(Context context) {
		final ArrayList<ShortcutInfo2> bookmarks = new ArrayList<ShortcutInfo2>();

		// Asks for the url, title and favicon of rows with bookmark=1. A null cursor leaves the
		// list empty, and the dialog still opens.
		Cursor cursor = context.getContentResolver().query(bookmarksUri,
		        new String[] { "url", "title", "favicon" }, "bookmark=1", null, null);

		if (cursor != null) {
			final int urlIndex = cursor.getColumnIndex("url");
			final int titleIndex = cursor.getColumnIndex("title");
			final int bookicon_index = cursor.getColumnIndex("favicon");
			if (cursor.moveToFirst()) {
				do {
					ShortcutInfo2 info = new ShortcutInfo2();
					info.setName(cursor.getString(titleIndex));
					// The URL is kept in the package name slot, which BookmarkAdapter shows as the
					// subtitle and the click listener below reads back.
					info.setPackageName(cursor.getString(urlIndex));
					// A null favicon blob leaves the icon unset, so that row shows no image.
					if (cursor.getBlob(bookicon_index) != null) {
						info.setIcon(BitmapFactory.decodeByteArray(cursor.getBlob(bookicon_index), 0, cursor.getBlob(
						        bookicon_index).length));
					}
					bookmarks.add(info);
				} while (cursor.moveToNext());
			}
			// Closing is done after every row has been copied into the list, which holds only
			// copied values and decoded bitmaps.
			cursor.close();
		}

		final Dialog dialog = new Dialog(context, R.style.NobackTheme);
		dialog.setContentView(R.layout.dialog_bookmark_picker);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		title.setText(context.getString(R.string.bookmark_selection));
		ListView listView = (ListView) dialog.findViewById(R.id.list_view);
		BookmarkAdapter adapter = new BookmarkAdapter(context, bookmarks);
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes bookmarks directly because the adapter was built on this
				// same list.
				addressEdit.setText(bookmarks.get(position).getPackageName());
				selectedName = bookmarks.get(position).getName();
				dialog.dismiss();
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling leaves the field and the stored name as they were.
				dialog.cancel();
			};
		});

		// Widens the dialog to the full parent width once the content is set and before it is
		// shown.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

}
