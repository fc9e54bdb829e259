/*
 * Binds a list of ShortcutInfo2 to grid cells that are built in code, each a vertical LinearLayout
 * holding an icon and a one-line title. The selectionMode flag is set from outside and read only
 * when a cell is tapped. A tap either flips the item's isHidden flag and redraws the grid, or
 * passes the position and item to the listener.
 */
package jp.obtenor.app.cocoppa.home.themestore;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.obtenor.app.cocoppa.home.ShortcutInfo2;

/**
 * Grid of a theme's shortcuts: icon and title. In selection mode a tap hides or shows the
 * shortcut (hidden ones are drawn faded and are not saved); otherwise the tap goes to the
 * listener.
 */
public class ItemAdapter extends BaseAdapter {

	public interface OnItemActionListener {
		void onItemClick(int position, ShortcutInfo2 item);
	}

	private final Context context;
	private final List<ShortcutInfo2> items;
	private final OnItemActionListener listener;
	private boolean selectionMode;

	public ItemAdapter(Context context, LayoutInflater inflater, List<ShortcutInfo2> items,
			OnItemActionListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ShortcutInfo2 getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only cells made below come back as convertView, so the cast holds. Their children are
		// later read by index (0 image, 1 title), so the order of the addView calls must stay the
		// same.
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			// 48 dp in pixels: at density 2.0 the icon box is 96 × 96 px, and the cast drops any
			// fraction.
			int size = (int) (48 * context.getResources().getDisplayMetrics().density);
			cell.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
			TextView title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setSingleLine(true);
			cell.addView(title);
		}
		final ShortcutInfo2 item = items.get(position);
		((ImageView) cell.getChildAt(0)).setImageBitmap(item.getIcon());
		((TextView) cell.getChildAt(1)).setText(item.getTitle());
		// The alpha is set on every bind, so a recycled cell never keeps the fading of the item it
		// showed before.
		cell.setAlpha(item.isHidden ? 0.3f : 1f);
		// A new listener is set on each bind so that it captures this position and item, not those
		// of the item the recycled cell showed earlier.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode is checked at tap time, so switching modes takes effect without
				// rebinding the grid.
				if (selectionMode) {
					item.isHidden = !item.isHidden;
					// Rebinding redraws the cell with the alpha that matches the flipped flag.
					notifyDataSetChanged();
				} else if (listener != null) {
					listener.onItemClick(position, item);
				}
			}
		});
		return cell;
	}
}
