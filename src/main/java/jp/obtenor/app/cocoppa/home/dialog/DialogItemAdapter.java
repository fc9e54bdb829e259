/*
 * Binds DialogItem rows into a list. It inflates one row layout for each new view and caches that
 * view's child views in a ViewHolder stored as the view's tag. Each bind sets the title text, the
 * icon bitmap and a fixed title color from resources.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.content.Context;
import android.support.v4.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DialogItemAdapter extends ArrayAdapter<DialogItem> {

	LayoutInflater inflater;
	Context context;
	
	public DialogItemAdapter(Context context, LayoutInflater inflater,
			List<DialogItem> objects) {
		// Resource id 0 is passed because getView inflates the rows itself.
		super(context, 0, objects);
		this.inflater = inflater;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		ViewHolder holder = null;
		
		// Only fresh views are inflated; recycled views reuse the holder from their tag.
		if (view == null) {
			view = inflater.inflate(R.layout.dialog_item_adapter_view, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.url = (TextView) view.findViewById(com.google.android.gms.R.id.url);
			holder.icon = (ImageView) view.findViewById(R.id.img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		DialogItem item = getItem(position);
		
		holder.title.setText(item.title);
		holder.icon.setImageBitmap(item.icon);
		holder.title.setTextColor(context.getResources().getColor(jp.obtenor.app.ccplcommon.R.color.float_menu_text));
		return view;
	}
	
	class ViewHolder {
		TextView title, url;
		ImageView icon;
	}
}
