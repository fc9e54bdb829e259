/*
 * Shows ShortcutInfo2 entries as list rows with an icon, a title and package name text, reusing
 * recycled rows through a ViewHolder kept in each row's tag. ArrayAdapter gets resource id 0, so
 * getView inflates list_item_bookmark itself instead of relying on a base layout.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;

public class BookmarkAdapter extends ArrayAdapter<ShortcutInfo2> {

	private LayoutInflater inflater;
	/**
	 * Caches the three child views so that a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView subtitle;
	}

	public BookmarkAdapter(Context context, List<ShortcutInfo2> objects) {
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			// With a null root, the layout params declared on the row's XML root are not applied
			// against the parent.
			view = inflater.inflate(R.layout.list_item_bookmark, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			view.setTag(holder);
		}
		else {
			// A recycled row already carries the holder that was set when the row was first
			// inflated.
			holder = (ViewHolder) view.getTag();
		}
		final ShortcutInfo2 item = getItem(position);
		if (item != null) {
			// Title and icon are cleared when absent, so a reused row does not keep the previous
			// item's title or icon for an entry lacking them.
			if (!TextUtils.isEmpty(item.getName())) {
				holder.title.setText(item.getName());
			} else {
				holder.title.setText("");
			}
			// For bookmarks built by SetIconStandardUrlView, this field holds the page URL.
			holder.subtitle.setText(item.getPackageName());
			if (item.getIcon() != null) {
				holder.icon.setImageBitmap(item.getIcon());
			} else {
				holder.icon.setImageBitmap(null);
			}

		}
		return view;
	}
}
