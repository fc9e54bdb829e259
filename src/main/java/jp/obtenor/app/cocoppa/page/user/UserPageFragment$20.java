/*
 * Shows a user's items as image tiles in one of three layouts picked by viewType: 1 uses the icon
 * layout with a ribbon, and 0 and 2 use the wallpaper layout. Each new row stores a ViewHolder in
 * its tag, and recycled rows read it back. Null items hide their image, and their ribbon in the
 * icon layout. Tapping a tile opens the hs, icon or wallpaper page for that item, again chosen by
 * viewType.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.DetailUser;
import jp.obtenor.app.customviews.ScaleImageView;

final class UserPageFragment$20 extends ArrayAdapter<DetailUser.Item> {
	final UserPageFragment fragment;
	final int viewType;

	UserPageFragment$20(UserPageFragment userPageFragment, Context context,
			int resource, List<DetailUser.Item> items, int viewType) {
		// The resource argument is not passed on; 0 goes to ArrayAdapter because getView inflates
		// its own layouts.
		super(context, 0, items);
		this.fragment = userPageFragment;
		this.viewType = viewType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final UserPageFragment.ViewHolder holder;
		if (convertView == null) {
			holder = new UserPageFragment.ViewHolder();
			// viewType is fixed for the adapter's lifetime, so every recycled view carries the
			// same holder layout that this branch builds.
			if (this.viewType == 1) {
				LinearLayout layout = (LinearLayout) this.fragment
						.getActivity().getLayoutInflater()
						.inflate(R.layout.view_hs_icon, null);
				holder.imageView = ((ScaleImageView) layout
						.findViewById(R.id.image));
				layout.setTag(holder);
				view = layout;
			} else if (this.viewType == 2 || this.viewType == 0) {
				view = (LinearLayout) this.fragment.getActivity()
						.getLayoutInflater()
						.inflate(R.layout.view_wallpaper_item, null);
				holder.imageView = ((ScaleImageView) view
						.findViewById(R.id.wallpaper));
				view.setTag(holder);
			}
		} else {
			holder = (UserPageFragment.ViewHolder) convertView.getTag();
		}
		final DetailUser.Item item = (DetailUser.Item) getItem(position);
		// INVISIBLE rather than GONE keeps the empty cell's space in the row.
		if (item == null) {
			holder.imageView.setVisibility(View.INVISIBLE);
			if (this.viewType == 1) {
				view.findViewById(R.id.ribbon).setVisibility(View.INVISIBLE);
			}
		} else {
			holder.imageView.setVisibility(View.VISIBLE);
			if (this.viewType == 1) {
				view.findViewById(R.id.ribbon).setVisibility(View.VISIBLE);
			}
			// The clear drawable stands in while the URL loads and if it fails, and loading uses
			// the app's shared image loader.
			holder.imageView.setDefaultImageResId(R.drawable.clear);
			holder.imageView.setErrorImageResId(R.drawable.clear);
			holder.imageView.setImageUrl(item.image, MyApplication.getImageLoader());
			holder.imageView.setBackgroundResource(R.drawable.user_page_fragment_image_view);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					// The listener captures the final item, so a tap acts on the item bound at
					// this position. Only the icon and wallpaper pages receive kisekaeFlg.
					switch (viewType) {
						case 0:
							fragment.openHsPage(item.id);
							break;
						case 1:
							fragment.openIconDetailPage(item.id, item.kisekaeFlg);
							break;
						case 2:
							fragment.openWallpaperPage(item.id, item.kisekaeFlg);
							break;
						}
					}
				});
			// For wallpaper and hs tiles the width is fixed to the grid width dimension and the
			// height is wrap-content (-2). Gravity 17, Gravity.CENTER, centres the tile in its
			// row.
			if (this.viewType == 2 || this.viewType == 0) {
				holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(this.fragment
						.getResources().getDimensionPixelSize(
								R.dimen.w_widget_grid_width), -2));
				((LinearLayout) view).setGravity(17);
			}
		}
		return view;
	}
}
