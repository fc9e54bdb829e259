/*
 * Binds App items into grid cells that show an image and a name. It recycles views through a
 * ViewHolder kept in the view's tag and reports image taps to the OnClickImage callback given at
 * construction.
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
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class AppAdapter extends ArrayAdapter<App> {
	private final LayoutInflater mInflater;
	private OnClickImage onClickImage;
	private Context mContext;

	static class ViewHolder {
		ScaleImageView imageview;
		TextView textView;
	}
	
	public AppAdapter(Context context, ArrayList<App> items, OnClickImage callback) {
		super(context, 0, items);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		onClickImage = callback;
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final App item = getItem(position);
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_item, null);
			
			ScaleImageView imageView = (ScaleImageView)convertView.findViewById(R.id.image);
			TextView textView = (TextView)convertView.findViewById(R.id.text);
			
			
			holder.imageview = imageView;
			holder.textView = textView;
			
			// Storing the holder as the tag lets a recycled convertView skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// A negative id marks the placeholder entry, which AppDialogFragment inserts with id -1.
		// That entry shows the no_select drawable instead of loading an image URL.
		if (item.id < 0) {
			holder.imageview.setImageResource(R.drawable.no_select);
		} else {
			BitmapUtil.loadImage(mContext, R.drawable.ic_launcher, item.image, holder.imageview);
		}
		holder.textView.setText(item.name);
		
		// A fresh listener is set on every bind, so a recycled view reports the item now at its
		// position rather than the one it first showed.
		holder.imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickImage.onClickItem(item);
			}
		});
		
		return convertView;
	}

	public interface OnClickImage {
		public void onClickItem(App app);
	}
}
