/*
 * Renders each Color in a grid as a square swatch and reports taps to the OnClickImage callback
 * given at construction. getView inflates or reuses a cell, picks its background from the item's
 * color string, and attaches a listener that passes the item back, or null for an entry whose
 * color is null.
 */
package jp.obtenor.app.cocoppa.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.widget.SquareLayout;

public class ColorAdapter extends ArrayAdapter<Color> {

	private final LayoutInflater inflater;

	private OnClickImage onClickImage;
	public static final String COLOR_CODE_COLORFUL = "colorful";
	public static final String COLOR_CODE_WHITE = "white";

	public interface OnClickImage {
		void onClickItem(Color color);
	}

	public ColorAdapter(Context context, ArrayList<Color> dataList,
			OnClickImage onClickImage) {
		super(context, 0, dataList);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.onClickImage = onClickImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Color item = getItem(position);
		// This fresh holder is kept only when a new cell is inflated; a reused cell swaps it for
		// the holder stored in its tag.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_color_block, null);
			holder.layout = (SquareLayout) convertView
					.findViewById(R.id.color_block);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item.color != null) {
			if (item.color.equals(COLOR_CODE_COLORFUL)) {
				holder.layout
						.setBackgroundResource(R.drawable.bg_search_color_colorful);
			} else if (item.color.equals(COLOR_CODE_WHITE)) {
				holder.layout
						.setBackgroundResource(R.drawable.bg_search_color_white);
			} else {
				// Any other string is read as hex digits without the leading hash, so "FF8800"
				// becomes "#FF8800"; strings of five characters or fewer leave the background as
				// it was.
				if (item.color.length() > 5) {
					holder.layout.setBackgroundColor(android.graphics.Color
							.parseColor("#" + item.color));
				}
			}
		} else {
			// A null color marks the add entry, which is drawn with the plus image.
			holder.layout.setBackgroundResource(R.drawable.bt_color_plus);
		}
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.color != null) {
					onClickImage.onClickItem(item);
				} else {
					onClickImage.onClickItem(null);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		SquareLayout layout;
	}
}
