/*
 * Binds CopyHs entries to list rows that show an image, a name and the relative modified time,
 * along with edit, share and menu buttons. Clicks are not handled here. Every clickable view gets
 * its row position as its tag and the parent list view as its click listener, so the list can tell
 * which row and which button was tapped.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.CopyHs;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.DateUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class HsItemAdapter extends ArrayAdapter<CopyHs>{

	private final LayoutInflater inflater;
	Context context;

	public HsItemAdapter(Context context, List<CopyHs> objects) {
		super(context, 0, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CopyHs item = getItem(position);
		View rootView = convertView;
		ViewHolder holder = null;
		MultiButtonListView listview=null;
		try {
			// If the parent is not a MultiButtonListView, the cast fails, the exception is
			// swallowed, and the views below get a null click listener.
			listview = (MultiButtonListView) parent;
		}catch(Exception e) {
		}

		// A row's holder is built only once, when the row is inflated, and is kept in a keyed tag for
		// later reuse.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.row_post_hs_list, null);
			holder = new ViewHolder(rootView);
			// The holder uses a keyed tag because the plain tag of root is overwritten with the
			// position below. root is found by R.id.parent and can be the row view itself when
			// that view carries the id.
			rootView.setTag(R.id.parent, holder);
		} else {
			holder = (ViewHolder) rootView.getTag(R.id.parent);
		}


		BitmapUtil.loadImage(getContext(), R.drawable.noimage_s, item.image, holder.image);
		holder.title.setText(item.name);
		holder.date.setText(DateUtil.formatRelativeTime(item.modified));

		// Tags are reset on every call because a recycled row may now show a different position.
		holder.root.setTag(position);

		holder.image.setTag(position);
		holder.editButton.setTag(position);
		holder.shareButton.setTag(position);
		holder.menuButton.setTag(position);

		// ボタン設定
		holder.root.setOnClickListener(listview);

		holder.image.setOnClickListener(listview);

		holder.editButton.setOnClickListener(listview);

		holder.shareButton.setOnClickListener(listview);

		holder.menuButton.setOnClickListener(listview);

		return rootView;
	}

	private static class ViewHolder {
		View root;
		ScaleImageView image;
		TextView title;
		TextView date;
		ImageView editButton;
		ImageView shareButton;
		ImageView menuButton;

		public ViewHolder(View row) {
			root = row.findViewById(R.id.parent);
			image = (ScaleImageView)row.findViewById(R.id.image);
			title = (TextView) row.findViewById(R.id.title);
			date = (TextView) row.findViewById(R.id.date);
			editButton = (ImageView) row.findViewById(R.id.edit_button);
			shareButton = (ImageView) row.findViewById(R.id.share_button);
			menuButton = (ImageView) row.findViewById(R.id.menu_button);
		}
	}

}
