/*
 * Turns TagItem rows into list rows that show each tag's name with a left-side icon. It inflates
 * alt_tag_adapter_v only for a new row and reuses it through a TagViewHolder stored in the view's
 * tag.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.themestore.model.TagItem;

public class AltTagAdapter extends ArrayAdapter<TagItem> {

	private LayoutInflater inflater;
	private Context context;
	
	public AltTagAdapter(Context context, ArrayList<TagItem> items) {
		super(context, 0, items);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		final TagItem item = getItem(position);
		TagViewHolder holder = new TagViewHolder();
		
		if(v == null){
			v = inflater.inflate(R.layout.alt_tag_adapter_v, null);
			
			holder.label = (TextView) v.findViewById(R.id.tag);
			
			v.setTag(holder);
		}else{
			holder = (TagViewHolder) v.getTag();
		}
		
		// Text and icon are both set on every call, which replaces whatever a recycled row showed
		// before. An image id of zero or below falls back to the shared default drawable.
		holder.label.setText(item.name);
		
		// set the tag's icon, or the default one
		if(item.imageResourceId > 0){
			holder.label.setCompoundDrawablesWithIntrinsicBounds(item.imageResourceId, 0, 0, 0);
		}else{
			holder.label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alt_tag_adapter, 0, 0, 0);
		}
		
		return v;
	}
	
	static class TagViewHolder {
		TextView label;
	}


}
