/*
 * Binds cursor rows of shortcuts into a drag-sortable list through SimpleDragSortCursorAdapter. On
 * top of the superclass's column-to-view binding, it picks each row's icon from the shortcut_type
 * column. It also shows or hides the delete button and the edit icon according to the editMode
 * flag. A tap on the delete button is passed, with the row's position, to the
 * OnRemoveClickListener given to the constructor. setEditMode only changes the flag, so rows
 * already on screen keep their old state until they are bound again.
 */
package jp.obtenor.app.cocoppa.extra.mylist;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

import java.util.EventListener;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.MyListDb;
import jp.obtenor.app.cocoppa.util.Logger;

public class ShortcutDragAdapter extends SimpleDragSortCursorAdapter {
    private boolean editMode;
    private OnRemoveClickListener removeListener;

    /**
     * Receives the adapter position, captured when the row was bound, of the row whose delete
     * button was tapped.
     */
    public static interface OnRemoveClickListener extends EventListener {
        public void onRemoveClick(int i);
    }

    public ShortcutDragAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, OnRemoveClickListener removeListener) {
        super(context, layout, c, from, to, flags);

        // mContext is the field inherited from the cursor adapter; getView reads it to scale the
        // padding.
        this.mContext = context;
        this.removeListener = removeListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Cursor cursor = getCursor();
        // The cursor is placed on this row so that every column read below refers to it.
        cursor.moveToPosition(position);

        View row = super.getView(position, convertView, parent);
        LinearLayout layout = (LinearLayout)row.findViewById(R.id.layout);
        ImageView shortcutIcon = (ImageView)row.findViewById(R.id.shortcut_icon);
        Button deleteButton = (Button)row.findViewById(R.id.delete_button);
        ImageView editIcon = (ImageView)row.findViewById(R.id.edit_icon);

        // A new holder is built and stored on every call, so the view lookups run on each bind,
        // not only on first inflation.
        ViewHolder holder = new ViewHolder();
        holder.layout = layout;
        holder.shortcutIcon = shortcutIcon;
        holder.deleteButton = deleteButton;
        holder.editIcon =editIcon;

        row.setTag(holder);

        // -- set shortcut icon
        if(holder.shortcutIcon != null) {
            // from shortcut_type
            switch(cursor.getInt(cursor.getColumnIndex("shortcut_type"))) {
                // Type 101 loads a bitmap from the file path stored in the image column, or a
                // fallback drawable when that column is null. Types 102 to 105 each use a fixed
                // drawable. Any other type leaves the image view unchanged, so a recycled row
                // keeps its previous icon.
                case 101:
                    if(cursor.getString(cursor.getColumnIndex("image")) != null) {
                        holder.shortcutIcon.setImageBitmap(MyListDb.loadBitmapFromPath(cursor.getString(cursor.getColumnIndex("image"))));
                    }else {
                        holder.shortcutIcon.setImageResource(R.drawable.sample_new_banner);
                    }
                    break;
                case 102:
                    holder.shortcutIcon.setImageResource(R.drawable.icon_new_shortcut);
                    break;
                case 103:
                    holder.shortcutIcon.setImageResource(R.drawable.icon_hot_shortcut);
                    break;
                case 104:
                    holder.shortcutIcon.setImageResource(R.drawable.icon_theme_shortcut);
                    break;
                case 105:
                    holder.shortcutIcon.setImageResource(R.drawable.icon_wallpaper_shortcut);
                    break;
                default:
                    break;
            }
        }

        //---- set delete button ----
        if(holder.deleteButton != null) {
            // In edit mode a new listener is attached on each bind, capturing this call's
            // position.
            if (editMode) {
                // show "minus" button
                holder.deleteButton.setVisibility(LinearLayout.VISIBLE);
                // button click event
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, taps are ignored.
                        if(removeListener != null) {
                            removeListener.onRemoveClick(position);
                        }
                    }
                });
            }else {
                // GONE rather than INVISIBLE, so the button takes no room in the row.
                holder.deleteButton.setVisibility(LinearLayout.GONE);
            }
        }
        //---- set edit icon ----
        if(holder.editIcon != null) {
            if(editMode) {
                holder.editIcon.setVisibility(ImageView.VISIBLE);
            }else {
                holder.editIcon.setVisibility(ImageView.GONE);
            }
        }

        holder.deleteButton.setTag(position);
        holder.layout.setTag(position);

        Logger.logError("id:" + cursor.getString(cursor.getColumnIndex("_id")));
        Logger.logError("name:" + cursor.getString(cursor.getColumnIndex("name")));

        // set adapter padding
        row.setPadding(
                (int) (12 * MyApplication.getScaledDensity(mContext)),
                0,
                (int) (12 * MyApplication.getScaledDensity(mContext)),
                0);
        // The padding set above is 12 times MyApplication.getScaledDensity, cut to an int, on the
        // left and right only; for example, a value of 1.5 gives 18 pixels on each side.
        return row;
    }

    /**
     * Holds the row's child views; it is rebuilt on every bind rather than read back from the tag.
     */
    static class ViewHolder {
        LinearLayout layout;
        ImageView shortcutIcon;
        Button deleteButton;
        ImageView editIcon;
    }
}
