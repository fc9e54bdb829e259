/*
 * Shows each Category's label in a single TextView per row. It inflates icon_style_item only when
 * no view can be recycled and keeps the TextView in a ViewHolder tag.
 */
package jp.obtenor.app.cocoppa.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;

public class CategoryAdapter extends ArrayAdapter<Category> {
	private final LayoutInflater mInflater;

	static class ViewHolder {
		TextView textView;
	}
	
	public CategoryAdapter(Context context, ArrayList<Category> items) {
		super(context, 0, items);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Category item = getItem(position);
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.icon_style_item, null);
			
			TextView textView = (TextView)convertView.findViewById(R.id.item_image);
			
			holder.textView = textView;
			
			convertView.setTag(holder);
		} else {
			// A recycled view gives back its holder from the tag instead of searching the layout
			// again.
			holder = (ViewHolder)convertView.getTag();
		}
		// Only the label is bound; the id is never shown.
		holder.textView.setText(item.category);
		
		return convertView;
	}

}
