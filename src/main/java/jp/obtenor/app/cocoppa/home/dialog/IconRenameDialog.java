/*
 * Lets the user rename a launcher item, either an icon or a folder, identified by its database id.
 * newInstance stores the id and folder flag in the fragment arguments. onCreateDialog builds a
 * transparent, untitled dialog. onActivityCreated then wires the buttons, picks the hint and title
 * from the folder flag, and pre-fills the field from the item's row. OK writes the new title
 * through the favorites content provider, raises a reload flag, dismisses and, inside a Launcher,
 * calls its onResume.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.Launcher;
import jp.obtenor.app.cocoppa.home.ItemInfo;
import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.themestore.CocoPPaEditText;

@SuppressLint("ValidFragment")
public class IconRenameDialog extends DialogFragment implements View.OnClickListener {
    private Dialog dialog;
	private CocoPPaEditText nameField;
	private int iconId;
	private Button okButton;
	private Button cancelButton;
	private ItemInfo item;

    /**
     * The argument keys written here are the ones read back in onActivityCreated.
     */
    public static IconRenameDialog newInstance(int id, boolean isFolder) {
        final IconRenameDialog f = new IconRenameDialog();
        Bundle args = new Bundle();
        args.putInt("key_icon_id", id);
        args.putBoolean("key_is_folder", isFolder);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        // no title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Content is set after the window feature is requested, since Android requires features to
        // be requested before content is added.
        dialog.setContentView(R.layout.dialog_iconrename);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // Example: a 1080-pixel-wide display gives a 972-pixel dialog, because the cast truncates
        // 0.9 times the width.
        wmlp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        wmlp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(wmlp);
        return dialog;
    }

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Falls back to the dialog built in onCreateDialog if the fragment does not return one
        // yet.
        Dialog d = getDialog();
        if (d == null) {
            d = dialog;
        }
        boolean isFolder = getArguments().getBoolean("key_is_folder");
        okButton = (Button)d.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
        cancelButton = (Button)d.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
		nameField = (CocoPPaEditText)d.findViewById(R.id.edit_iconrename);
		nameField.setImeOptions(15);
		nameField.setHint(isFolder ? R.string.txt_enter_folder_text : R.string.txt_enter_icon_text);
        TextView title = (TextView)d.findViewById(android.support.v4.R.id.title);
        title.setText(isFolder ? getString(R.string.txt_folder_title) : getString(R.string.txt_edit_icon_title));
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to -1 when the key is absent, and -1 closes the dialog without loading
            // anything.
            iconId = args.getInt("key_icon_id", -1);
            if(iconId == -1){
                dismiss();
            } else {
                item = loadItem(iconId, getActivity());
                nameField.setText(item.title);
            }
        }
	}

    @Override
	public void onPause() {
		super.onPause();
		// Closing on pause means any unsaved edit is dropped whenever the host activity pauses.
		dismiss();
	}

	@Override
	public void onClick(View v) {
        // Clicks are routed by comparing the view's identity with the two stored buttons.
        if(v == okButton) {
            saveTitle(nameField.getText().toString());
        } else if(v == cancelButton){
            dismiss();
        }
    }

	/**
	 * Loads the item and its position from the launcher database.
	 */
	private ItemInfo loadItem(int iconId, Context context) {
		// Returns null when no row matches the id.
		ItemInfo folderInfo = null;
		Cursor c = null;
		ContentResolver cr = context.getContentResolver();
		try {
			c = cr.query(
					Favorites.CONTENT_URI,
					null,
					"_id=?",
					new String[] { "" + iconId }, null);
			// The column lookups throw if a column is missing, and they run before the row count
			// is checked.
			final int indexCellX = c.getColumnIndexOrThrow("cellX");
			final int indexCellY = c.getColumnIndexOrThrow("cellY");
			final int indexContainer = c
					.getColumnIndexOrThrow("container");
			final int indexScreen = c.getColumnIndexOrThrow("screen");
			final int indexSpanX = c.getColumnIndexOrThrow("spanX");
			final int indexSpanY = c.getColumnIndexOrThrow("spanY");
			if (c.getCount() > 0) {
				c.moveToFirst();
				try {
					folderInfo = new ItemInfo(c);
					folderInfo.cellX = c.getInt(indexCellX);
					folderInfo.cellY = c.getInt(indexCellY);
					folderInfo.container = c.getInt(indexContainer);
					folderInfo.screen = c.getInt(indexScreen);
					folderInfo.spanX = c.getInt(indexSpanX);
					folderInfo.spanY = c.getInt(indexSpanY);
				} catch (Exception e) {
					// If the constructor throws, null is returned. If a later read throws, the
					// item comes back with only the fields set before the failure.
					AppLog.error("IconRename", "", e);
				}
			}
		} finally {
			// The cursor is closed even when a lookup or the query throws.
			if (c != null)
				c.close();
		}
		return folderInfo;
	}

	private void saveTitle(String title) {
		final ContentValues values = new ContentValues();
		final ContentResolver resolver = getActivity().getContentResolver();
		final Uri uri = Favorites.getContentUri(iconId, false);
		values.put("title", title);
		// A null selection means the URI alone picks the row to update.
		resolver.update(uri, values, null, null);
		// The flag is set before onResume runs, so anything that method reads from ThemerPrefs
		// already sees it as true.
		ThemerPrefs.setDrawerReloadWorkspace(true);
		dismiss();
		if (getActivity() instanceof Launcher) {
			((Launcher) getActivity()).onResume();
		}

	}

}
